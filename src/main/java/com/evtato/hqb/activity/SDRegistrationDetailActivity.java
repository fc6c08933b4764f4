/*
 * Shows one student's registration details handed over through the launching Intent and lets an
 * operator confirm that student's check-in with a remote server. On creation it reads the extras
 * and the stored Uface device number, then posts a request setting that device's discernStatus to
 * 0, and then binds and fills the views. The confirm button follows reportType: 0 first posts a
 * received-confirmation for deviceKeyStr and id and, on return code 000000, inserts the report
 * record; 1 inserts directly. All network calls are asynchronous OkHttp calls whose callbacks go
 * back to the UI thread through runOnUiThread before showing a dialog or starting another
 * activity. The result dialogs lead to MainActivity or KDLogin, in most cases by first closing the
 * device again.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDAddRegistrationItemBean;
import com.evtato.hqb.entity.SDOpenUfaceDeviceBean;
import com.evtato.hqb.entity.SDUfaceEnsureReceivedBean;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Holds the extras as plain String fields for the life of the screen; every label and request body
 * is built from them, so onCreate must fill them before any click handler runs.
 */
public class SDRegistrationDetailActivity extends AppCompatActivity {
    // 获取intent对象携带的info
    private String realnameStr = "";
    private String phoneStr;
    /**
     * These empty-string initial values are overwritten in onCreate by getStringExtra, which
     * returns null for a missing extra, so the fields can still be null afterwards.
     */
    private String collegeNameStr = "";
    private String numberStr = "";
    private String cardIdStr = "";
    private String classNameStr = "";
    private String flatIdStr = "";
    private String roomStr = "";
    private String reportWayStr;
    private String headImgUrlStr;
    private String idStr;
    /**
     * Decides which status panel initData shows: null, empty or the literal text "null" all count
     * as not yet reported.
     */
    private String reportTimeStr;

    // id
    private String schoolIdStr;
    private String userIdStr;
    /**
     * Loaded from SharedPreferences before closeUfaceDevice first runs; it is the empty string
     * when nothing was stored.
     */
    private String ufaceNumberString;//设备的编号，用于传给服务器参数
    /**
     * Comes from the Intent, not from preferences, and gates sendForEnsureReceived: when it is
     * empty that method sends nothing.
     */
    private String deviceKeyStr;

    // 控件
    private ImageView avator_iv;
    private TextView realName_tv;
    private TextView collegeName_tv;
    private TextView className_tv;
    private TextView number_tv;
    private TextView tel_tv;
    private TextView idCard_tv;
    private TextView room_tv;
    private LinearLayout hasRegised_ll;
    private LinearLayout notRegised_ll;
    private Button hasRegisedButton_btn;

    /**
     * Selects the confirm path in onClick and the back behaviour in onClickForBack; a missing
     * extra gives 0, and the value is also posted as reportWay.
     */
    private int reportType;

    private boolean isUfaceClosed = false;

    /**
     * 页面创建完后用于从bundle中获取上个页面的info
     *
     * @param savedInstanceState:bundle信息
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdregistration_detail);
        // 获得intent携带过来的info
        Intent intent = getIntent();
        realnameStr = intent.getStringExtra("realName");
        collegeNameStr = intent.getStringExtra("collegeName");
        classNameStr = intent.getStringExtra("className");
        numberStr = intent.getStringExtra("number");
        phoneStr = intent.getStringExtra("phone");
        cardIdStr = intent.getStringExtra("cardId");
        roomStr = intent.getStringExtra("room");
        headImgUrlStr = intent.getStringExtra("headImgUrl");
        flatIdStr = intent.getStringExtra("flatId");
        idStr = intent.getStringExtra("id");
        schoolIdStr = intent.getStringExtra("schoolId");
        userIdStr = intent.getStringExtra("userId");

        reportWayStr = intent.getStringExtra("reportWay");
        reportTimeStr = intent.getStringExtra("reportTime");

        deviceKeyStr = intent.getStringExtra("deviceKey");

        reportType = intent.getIntExtra("reportType", 0);

        // Must run before closeUfaceDevice, because that request body is built from
        // ufaceNumberString.
        getLocalUfaceDeviceNumber();

        // Type 0 matches neither case in the success switch, so a successful close here changes
        // nothing on screen; only a network failure or an unparseable reply shows a dialog.
        closeUfaceDevice(0);

        // initView binds the widget fields that initData writes to, so these two calls must stay
        // in this order or initData would call setText on null views.
        initView();

        initData();
    }

    /**
     * 显示数据
     */

    private void initData() {
        // 更改对应学生的信息
        realName_tv.setText("姓名：" + setData(realnameStr));
        collegeName_tv.setText("学院：" + setData(collegeNameStr));
        className_tv.setText("班级：" + setData(classNameStr));
        number_tv.setText("学号：" + setData(numberStr));
        tel_tv.setText("联系电话：" + setData(phoneStr));
        idCard_tv.setText("身份证：" + setData(cardIdStr));
        room_tv.setText("住宿信息：" + setData(roomStr));

        // 没有报到时间的学生视为未报到
        if (reportTimeStr == null || "".equals(reportTimeStr) || "null".equals(reportTimeStr)) {
            // 更改控件显示的内容
            hasRegised_ll.setVisibility(View.GONE);
            notRegised_ll.setVisibility(View.VISIBLE);
        } else {
            // 更改控件显示的内容
            hasRegised_ll.setVisibility(View.VISIBLE);
            notRegised_ll.setVisibility(View.GONE);
        }

        // 有头像地址时加载头像，否则显示默认头像
        if (!TextUtils.isEmpty(headImgUrlStr)) {
            // Glide ties the load to this activity's lifecycle, so a pending image request stops
            // when the screen is destroyed.
            Glide.with(this).load(headImgUrlStr).into(avator_iv);
        } else {
            Glide.with(this).load(R.drawable.default_avator).into(avator_iv);
        }
    }

    /**
     * 设置Data
     *
     * @param str 数据
     */
    private String setData(String str) {
        // The placeholder replaces only "" and the literal text "null"; a real null is returned as
        // is, and the concatenation in initData then prints it as null.
        if ("".equals(str) || "null".equals(str)) {
            return "暂时没有录入";
        }
        return str;
    }

    /**
     * 构造控件
     */
    private void initView() {
        // Each lookup expects the id to exist in activity_sdregistration_detail; findViewById
        // returns null for an id it cannot find.
        avator_iv = (ImageView) findViewById(R.id.sd_detail_avator_iv);//头像
        realName_tv = (TextView) findViewById(R.id.sd_detail_name_tv);//姓名
        collegeName_tv = (TextView) findViewById(R.id.sd_detail_academy_tv);//学院
        className_tv = (TextView) findViewById(R.id.sd_detail_class_tv);//班级
        number_tv = (TextView) findViewById(R.id.sd_detail_studentId_tv);//学号
        tel_tv = (TextView) findViewById(R.id.sd_detail_tel_tv);//电话
        idCard_tv = (TextView) findViewById(R.id.sd_detail_idCard_tv);//身份证
        room_tv = (TextView) findViewById(R.id.sd_detail_domitory_tv);//住宿
        hasRegised_ll = (LinearLayout) findViewById(R.id.sd_regisDetail_hasRegised_ll);//已经报到
        notRegised_ll = (LinearLayout) findViewById(R.id.sd_regisDetail_notRegised_ll);//未报到
        // hasRegisedButton_btn is only looked up here; its clicks reach onClick through its view
        // id.
        hasRegisedButton_btn = (Button) findViewById(R.id.sd_detail_hasRegised_error_btn);//已经报到按钮

    }

    /**
     * 响应控件的点击事件，给不同的控件注册不同的onClick
     */
    public void onClick(View view) {
        // Dispatches on the clicked view id. For the confirm button, reportType 0 calls
        // sendForEnsureReceived, which calls addRegistrationItem on success, while 1 goes straight
        // to addRegistrationItem.
        switch (view.getId()) {
            case R.id.sd_detail_makeSure_btn://确定报到按钮
                if (reportType == 0) {
                    sendForEnsureReceived();
                } else if (reportType == 1) {
                    addRegistrationItem();
                } else {
                    // Any reportType other than 0 or 1 is treated as bad server data and only
                    // shows the warning dialog.
                    showServerFailResult();//服务器数据出错
                }
                break;
            case R.id.sd_detail_error_btn://修改按钮
                // Both the edit and the error button close the device with type 2, so on success
                // the user lands on KDLogin.
                closeUfaceDevice(2);
                break;
            case R.id.sd_detail_hasRegised_error_btn://有错按钮
                closeUfaceDevice(2);
                break;
            default:
                break;
        }
    }

    /**
     * 关闭Uface设备，成功后按type跳转：1回到主页，2回到登录页
     */
    private void closeUfaceDevice(final int type) {
        String urlString = "https://api.registration.example/uface/device/updateDiscern";
        // A new client with 30-second timeouts is built on each call; no connection state is
        // shared between requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        Request.Builder mRequestBuilder = new Request.Builder();
        // deviceKey here is ufaceNumberString from preferences, not deviceKeyStr from the Intent.
        RequestBody body = new FormBody.Builder()
                .add("deviceKey", ufaceNumberString)//设备编号
                .add("discernStatus", String.valueOf(0))//关闭标识
                .build();

        final Request request = mRequestBuilder.post(body).url(urlString).build();
        Call call = client.newCall(request);
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // which is why every UI step below is posted with runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read outside the try blocks, so an IOException while reading it
                // leaves onResponse instead of reaching the catch blocks below.
                String msg = response.body().string();
                try {
                    if (!TextUtils.isEmpty(msg)) {

                        try {
                            Gson gson = new Gson();

                            SDOpenUfaceDeviceBean sdOpenUfaceDeviceBean = gson.fromJson(msg, SDOpenUfaceDeviceBean.class);
                            // Only return code 000000 leads on; any other code leaves the screen
                            // unchanged and shows no message.
                            if (sdOpenUfaceDeviceBean != null && sdOpenUfaceDeviceBean.getReturnCode().equals("000000")) {
                                SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Type 1 opens MainActivity, type 2 opens KDLogin, and any
                                        // other value, such as the 0 from onCreate, does nothing.
                                        // This activity is not finished, so it stays on the back
                                        // stack.
                                        switch (type) {
                                            case 1:
                                                Intent intent = new Intent(SDRegistrationDetailActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                break;
                                            case 2:
                                                Intent i = new Intent(SDRegistrationDetailActivity.this, KDLogin.class);
                                                startActivity(i);
                                                break;
                                        }
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // A JSON parse failure, or a null return code dereferenced above,
                            // lands here and is reported as a server fault.
                            SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showServerFailResult();
                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 向服务器传递已经报到学生确认已报到
     */
    private void sendForEnsureReceived() {
        String urlString = "https://api.registration.example/uface/backRecord/message";
        // Without a deviceKey extra the method returns at once, sending no request and showing no
        // dialog.
        if (!TextUtils.isEmpty(deviceKeyStr)) {
            // Uses 5-second timeouts, shorter than the 30 seconds of the device-close request.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();

            Request.Builder mRequestBuilder = new Request.Builder();
            // Posts the Intent's deviceKey together with the record id taken from the id extra.
            RequestBody body = new FormBody.Builder()
                    .add("deviceKey", deviceKeyStr)
                    .add("id", idStr)
                    .build();
            final Request request = mRequestBuilder.post(body).url(urlString).build();

            final Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A connection failure or timeout shows the network dialog and stops the
                    // confirm flow; the operator has to press confirm again.
                    SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetFailResult();
                        }
                    });
                }

                /*
                * 接收针对已经报到的学生返回的响应
                * */
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String msg = response.body().string();
                    try {
                        if (!TextUtils.isEmpty(msg)) {
                            Gson gson = new Gson();
                            final SDUfaceEnsureReceivedBean sdUfaceEnsureReceivedBean =
                                    gson.fromJson(msg, SDUfaceEnsureReceivedBean.class);
                            // On 000000, addRegistrationItem starts directly from this worker
                            // thread; it only builds and enqueues another request and touches no
                            // views. Other codes and parse errors end here with no feedback.
                            if (sdUfaceEnsureReceivedBean.getReturnCode().equals("000000")) {
                                addRegistrationItem();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /*
    * 添加表项
    * */
    private void addRegistrationItem() {
        String urlString = "https://api.registration.example/register/report/insert";
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();

        Request.Builder mRequestBuilder = new Request.Builder();
        // reportWay is posted as the numeric reportType, so this path sends "0" when reached after
        // a confirmation and "1" when called directly from onClick.
        RequestBody body = new FormBody.Builder()
                .add("schoolId", schoolIdStr)
                .add("userId", userIdStr)
                .add("flatId", flatIdStr)
                .add("room", roomStr)
                .add("reportWay", String.valueOf(reportType))
                .build();
        final Request request = mRequestBuilder.post(body).url(urlString).build();

        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }

            /*
            * 接收添加完表项后返回的响应
            * */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String msg = response.body().string();
                try {
                    if (!TextUtils.isEmpty(msg)) {
                        Gson gson = new Gson();
                        final SDAddRegistrationItemBean sdAddRegistrationItemBean =
                                gson.fromJson(msg, SDAddRegistrationItemBean.class);
                        //添加数据成功时
                        if (sdAddRegistrationItemBean.getReturnCode().equals("000000")) {
                            SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAddDataSuccessResult();
                                }
                            });
                        }
                        //学生已经报到过了
                        else if (sdAddRegistrationItemBean.getReturnCode().equals("120204")) {
                            SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showHasRegisedResult();
                                }
                            });
                        } else {
                            SDRegistrationDetailActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SDRegistrationDetailActivity.this,
                                            "添加数据到服务器失败，请重新点击确定报到", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 获得本地Uface设备的编号
     */
    private void getLocalUfaceDeviceNumber() {
        // Reads the private sd_registration preferences file; an absent ufaceNumber key yields the
        // empty string, which closeUfaceDevice then posts as deviceKey.
        SharedPreferences spf = getSharedPreferences("sd_registration", MODE_PRIVATE);
        ufaceNumberString = spf.getString("ufaceNumber", "");
    }

    /**
     * 添加表项成功时返回的结果对话框
     */
    public void showAddDataSuccessResult() {
        View view = LayoutInflater.from(SDRegistrationDetailActivity.this)
                .inflate(R.layout.sd_regis_success_result_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SDRegistrationDetailActivity.this);
        builder.setView(view);
        final AlertDialog addDataSuccessResultDialog = builder.create();
        // The dialog is shown before the listeners below are attached; clicks can only arrive
        // later on this same UI thread, so none are missed.
        addDataSuccessResultDialog.show();

        Button back_btn = (Button) view.findViewById(R.id.sd_regis_addDataSuccess_back_btn);
        Button next_btn = (Button) view.findViewById(R.id.sd_regis_addDataSuccess_next_btn);
        // 点击回到主页
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataSuccessResultDialog.dismiss();
                // The dialog is dismissed first, and MainActivity opens only after the close
                // request with type 1 succeeds.
                closeUfaceDevice(1);
            }
        });

        // 继续报到
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDataSuccessResultDialog.dismiss();
                // Continuing to the next student also goes through closeUfaceDevice, with type 2,
                // so it ends on KDLogin.
                closeUfaceDevice(2);
            }
        });

    }

    /**
     * 网络连接失败时对话框
     */
    public void showNetFailResult() {
        // Keeps the layout's own icon and text untouched, unlike the two warning dialogs below,
        // which reuse the same layout and replace both.
        View view = LayoutInflater.from(SDRegistrationDetailActivity.this)
                .inflate(R.layout.success_result_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(SDRegistrationDetailActivity.this);
        builder.setView(view);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    /**
     * 服务器数据返回时异常的对话框
     */
    public void showServerFailResult() {
        View view = LayoutInflater.from(SDRegistrationDetailActivity.this)
                .inflate(R.layout.success_result_dialog, null);
        ImageView resultMark_im = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        // Same layout as the network dialog, with the icon swapped for sd_warn and a server-error
        // message; these ids must therefore exist in success_result_dialog.
        resultMark_im.setImageResource(R.drawable.sd_warn);
        TextView resultMessage_tv = (TextView) view.findViewById(R.id.successResult_message_tv);
        resultMessage_tv.setText("服务器出错，请联系管理员");

        AlertDialog.Builder builder = new AlertDialog.Builder(SDRegistrationDetailActivity.this);
        builder.setView(view);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    /**
     * 学生已经报到过，弹出对话框提醒
     */
    public void showHasRegisedResult() {
        View view = LayoutInflater.from(SDRegistrationDetailActivity.this)
                .inflate(R.layout.success_result_dialog, null);
        ImageView resultMark_im = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        resultMark_im.setImageResource(R.drawable.sd_warn);
        TextView resultMessage_tv = (TextView) view.findViewById(R.id.successResult_message_tv);
        resultMessage_tv.setText("学生已经报到过了");

        AlertDialog.Builder builder = new AlertDialog.Builder(SDRegistrationDetailActivity.this);
        builder.setView(view);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                netFailResultDialog.dismiss();
                // Unlike the other dialogs, confirming here also opens KDLogin, and it does so
                // without closing the Uface device first.
                Intent intent = new Intent(SDRegistrationDetailActivity.this, KDLogin.class);
                startActivity(intent);
            }
        });
        netFailResultDialog.show();
    }

    /**
     * 返回：reportType为1时关闭页面，否则回到登录页
     */
    public void onClickForBack(View view) {
        switch (view.getId()) {
            case R.id.sd_login_title_header_iv:
                // reportType 1 just finishes, returning to the previous screen; any other value,
                // including the default 0, opens KDLogin while this activity stays beneath it.
                if (reportType == 1) {
                    finish();
                } else {
                    Intent intent = new Intent(SDRegistrationDetailActivity.this, KDLogin.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
