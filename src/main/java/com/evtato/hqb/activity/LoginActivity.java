/*
 * Login screen that collects an account and password, posts them to the login endpoint, and on
 * success routes to gesture unlock or gesture setup. init() wires throttled click streams and
 * pre-fills fields depending on the "comefrom" extra; pressLogin() validates input and calls
 * login(). HttpManager reports back through onNext() or onError(). Failures are counted in a
 * static counter, and after three of them a captcha row appears that pressLogin() then checks. A
 * successful login caches the account in preferences and in the database, which feeds the history
 * popup in showPop(), then binds a push alias and finishes.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Code;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.ListPopupWindow;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 当前类注释:登陆界面  输入用户名密码之后点击登陆,
 * 缓存用户信息到本地,然后跳转到设置手势界面(还没有手势密码)
 * 或者手势解锁界面(已经有手势密码)
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, HttpOnNextListener{

    private ImageView iv_login_code;
    private Button btn_login_code;
    private EditText etusername, etpassword,et_login_code;
    private Button login;
    /**
     * code holds the captcha text from the last generated bitmap; it is set only after the failure
     * threshold is reached or the refresh button is pressed.
     */
    private String username, password,gesturepwd,code,comefrom;
    private ListPopupWindow lpw;
    /**
     * Rows read from the database by showPop(), cached with the popup, so accounts added later in
     * the same screen session are not reloaded.
     */
    private List<Map<String, Object>> list;
    private GradeService service;
    private RelativeLayout rl_login_code,toolbar_title;
    /**
     * Static, so it outlives a single instance, but onCreate() resets it to zero; three failed
     * requests switch on captcha checking in pressLogin().
     */
    private static int errortime = 0;
    private TextView tv_web;
    private Button btn_wifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        errortime = 0;
        init();
    }

    private void init() {
        service = new GradeService(this);

        toolbar_title = (RelativeLayout) findview(R.id.toolbar_title);

        rl_login_code = (RelativeLayout) findview(R.id.rl_login_code);
        iv_login_code = (ImageView) findview(R.id.iv_login_code);
        et_login_code = (EditText) findview(R.id.et_login_code);
        btn_login_code = (Button) findview(R.id.btn_login_code);

        tv_web = (TextView) findview(R.id.tv_web);
        btn_wifi = (Button) findview(R.id.fabtn_wifi);
        // throttleFirst keeps only the first click in each one-second window, so a fast double tap
        // gives one new captcha, and on the login button it avoids sending two login requests.
        RxView.clicks(btn_login_code).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                iv_login_code.setImageBitmap(Code.getInstance().createBitmap());
                code = Code.getInstance().getCode();
            }
        });

        RxView.clicks(btn_wifi).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
        });

        RxView.clicks(tv_web).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                startActivity(WebActivity.class);
            }
        });



        //账号输入框
        etusername = (EditText) findview(R.id.etusername);
        // The activity itself implements the focus listener; onFocusChange() only changes hint
        // opacity.
        etusername.setOnFocusChangeListener(this);
        //密码输入框
        etpassword = (EditText) findview(R.id.etpassword);
        etpassword.setOnFocusChangeListener(this);
        //登陆按钮
        login = (Button) findview(R.id.login);
        //登陆设置点击事件,登陆逻辑在pressLogin()
        RxView.clicks(login).throttleFirst(1,TimeUnit.SECONDS).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {
                pressLogin();
            }
        });
        //获取上个界面传过来的场景值
        comefrom = getIntent().getStringExtra("comefrom");
        //读取sharePreferences中保存的账号密码
        String account = SharePreUtils.read(this, "userAccount");
        String pwd = SharePreUtils.read(this, "password");

        etusername.setText(TextUtils.isEmpty(account) ? "" : account);
        // Three entry modes: from the unlock screen the account comes from the intent and the
        // history icon is removed; "addAccount" starts blank with its own toolbar title; any other
        // value, including none, keeps the history icon, adds the touch listener, and pre-fills
        // the saved password.
        if (!TextUtils.isEmpty(comefrom) && "UnlcokActivity".equals(comefrom)){//如果是手势解锁界面过来的
            etusername.setCompoundDrawables(null, null, null, null);//账号输入框右边 点击之后弹出列表的图标去掉(这个图标是选择历史登陆记录用的)
            etusername.setText(getIntent().getStringExtra("account"));//默认填上当前账号
        }else if (!TextUtils.isEmpty(comefrom) && "addAccount".equals(comefrom)){//如果是添加账号
            etusername.setCompoundDrawables(null, null, null, null);//账号输入框右边 点击之后弹出列表的图标去掉
            etusername.setText("");//账号和密码不需要保存之前的
            toolbar_title.setVisibility(View.VISIBLE);
            ((TextView)findview(R.id.mid_tv)).setText("添加帐号");
            findview(R.id.right_iv).setVisibility(View.GONE);
        }else {//如果是主动进入登陆界面
            etusername.setOnTouchListener(this);//账号输入框右边 点击之后弹出选择登陆过的账号历史,方便切换账号
            if (!TextUtils.isEmpty(pwd)){
                etpassword.setText(pwd);//如果之前保存的密码不为空,需要把密码也显示上
            }
        }
    }

    private void showPop() {//弹出账号选择列表的逻辑
        // The popup and its list are built once and then reused, so a later show() shows the same
        // rows.
        if (lpw == null) {//如果没有初始化弹窗,先初始化
            list = service.getAdminList();//从数据库里面拿到登录过的账号保存在list里面,在后面listview适配器适配用到的数据
            // An empty map is added so the popup has one row; clicking it gives the string "null"
            // for the name, which the check below rejects, leaving the fields unchanged.
            if (list.size()==0){//如果没有登陆过的账号,放一个空项
                list.add(new HashMap<String, Object>());
            }
            lpw = new ListPopupWindow(this, list, etusername);//初始化弹窗
            lpw.setOnChooseListener(new ListPopupWindow.OnChooseListener() {//设置弹窗里面的listview的点击事件
                @Override
                public void onClick(AdapterView<?> adapterView, View view, int i, long l) {//填充账号密码
                    String name = "" + list.get(i).get("userAccount");
                    String pwd = "" + list.get(i).get("password");
                    if (!"null".equals(name) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)) {
                        etusername.setText(name);
                        etpassword.setText(pwd);
                    }
                    lpw.dismiss();
                }
            });
        }
        lpw.show();//直接弹出账号选择列表窗口
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean flag = false;
        // Index 2 is the right-hand compound drawable, and the hit zone is twice its width
        // measured from the right edge. Example: a 600px-wide field with a 40px icon opens the
        // popup for any release at x >= 520.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= v.getWidth() - ((EditText) v).getCompoundDrawables()[2].getBounds().width()*2) {
            showPop();//点击账号输入框右边点击之后弹出选择登陆过的账号历史,方便切换账号
            flag = true;
        }
        return flag;
    }

    private void pressLogin() {
        username = etusername.getText().toString().trim();
        password = etpassword.getText().toString().trim();

        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("useraccount", username);
            map.put("password", password);
            // Once three errors have been counted, a login needs the entered captcha to match
            // code, ignoring case and outer spaces; below that threshold the captcha row is
            // ignored.
            if (errortime>=3){
                if (!TextUtils.isEmpty(et_login_code.getText().toString().trim()) && code.equalsIgnoreCase(et_login_code.getText().toString().trim())){
                    login(map);
                }else {
                    ShowToast(this, "请输入正确的验证码");
                }
            }else {
                login(map);
            }
        } else {
            ShowToast(this, "用户名和密码不能为空");
        }
    }

    @Override
    public void onBackPressed() {
        // Only the add-account flow returns to the previous screen; in every other mode back calls
        // activityUtils.breakApp() instead of the default handling.
        if ("addAccount".equals(comefrom)) {
            super.onBackPressed();
        } else {
            activityUtils.breakApp();
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v instanceof EditText) {
        // Alpha 155 makes the hint dimmer while the field is focused; it goes back to fully opaque
        // when focus leaves.
        if (hasFocus) {
            ((EditText) v).setHintTextColor(Color.argb(155, 255, 255, 255));
        } else {
            ((EditText) v).setHintTextColor(Color.argb(255, 255, 255, 255));
        }
        }
    }

    private void login(Map<String,Object> map){
        HttpPost loginPost = new HttpPost("Login","https://api.campus.example/Apartment/public/login/login/", map);
        // Passing this as the listener routes the response to onNext() or onError() below.
        HttpManager manager = new HttpManager(this, this);//初始化httpmanager,并把当前类设置为回调
        manager.doHttpDeal(loginPost);//发起登陆请求
    }

    @Override
    public void onNext(String resulte,String mothead) {
        Map<String,Object> map = JsonUtils.parseUserInfo(resulte);
        // The gesture password is looked up locally by the adminid that the server returned, not
        // by the typed account.
        gesturepwd = service.getGesturePwd(""+map.get("adminid"));
        // The first branch is the normal entry, with no comefrom; it also attaches the stored
        // flats. The second covers entry modes with a comefrom value when the typed account
        // differs from the intent's "account" extra. Every other case, including a missing gesture
        // password, goes to gesture setup.
        if (!TextUtils.isEmpty(gesturepwd) && TextUtils.isEmpty(comefrom)){//如果已经设置有手势密码,切comefrom是空的,这是正常登陆方式,其他根据场景值,comefrom都不为空
            map.put("gesturepwd",gesturepwd);
            map.put("flats",service.getFlats(""+map.get("adminid")));
            SharePreUtils.setGesturePassword(this, gesturepwd);
            Intent intent = new Intent(this, UnlockActivity.class);//直接进入解锁状态
            intent.putExtra("comefrom", "login");
            startActivity(intent);
        }else if (!TextUtils.isEmpty(gesturepwd) && !TextUtils.isEmpty(comefrom) && !username.equals(getIntent().getStringExtra("account"))){
            map.put("gesturepwd",gesturepwd);
            SharePreUtils.setGesturePassword(this, gesturepwd);
            Intent intent = new Intent(this, UnlockActivity.class);//直接进入解锁状态
            intent.putExtra("comefrom", "login");
            startActivity(intent);
        }else {
            startActivity(SetLockActivity.class);//设置手势
        }
        // The parsed server map gets the typed, trimmed password here before being stored, because
        // showPop() later reads "password" from these stored rows to fill the field.
        map.put("password", password);
        SharePreUtils.save(map, this);//缓存当前账号的信息
        service.addAccount(map);//把当前账号的信息加到数据库里面,下次正常登录时弹出列表里面显示历史登陆记录的数据来源

        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // The push alias is the school code and adminid joined by an underscore, for example
        // "S01_42".
        pushService.bindAccount(map.get("schoolCode").toString() + "_" + map.get("adminid").toString(), new CommonCallback() {
            @Override
            public void onSuccess(final String s) {
                Log.i("info",s+"bindAccount:success");
            }

            @Override
            public void onFailed(String s, final String s1) {
                Log.i("info",s+"-" + s1+"failed");
            }
        });

        // Finishing here removes the login screen from the back stack once the next screen has
        // started.
        finish();
    }

    @Override
    public void onError(Throwable e) {
        // Each failed request adds one; at the third, the captcha row is shown and a fresh bitmap
        // and code are generated, and every later failure generates another.
        errortime++;
        if (errortime>=3){
            rl_login_code.setVisibility(View.VISIBLE);
            iv_login_code.setImageBitmap(Code.getInstance().createBitmap());
            code = Code.getInstance().getCode();
        }
    }
}
