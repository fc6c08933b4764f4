/*
 * Shows a gesture-pattern unlock screen and routes the user onward when the pattern matches. The
 * expected pattern comes from the "gesturepwd" entry of the "Account" map extra, or from the
 * stored gesture password when that entry is absent or empty. On a match with an account map
 * present, the map is saved with its token set, the gesture password is stored, and
 * "AccountChanged" is posted on RxBus. The user then goes to NetDataActivity or MainActivity. Five
 * misses, or the forget link, open LoginActivity. Back exits the app.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.utils.AppUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.wheel.views.LockPatternView;

import java.util.Map;

public class UnlockActivity extends BaseActivity {
    private LockPatternView mLockPatternView;
    private TextView tv_forget_pwd;
    /**
     * Null when the screen is opened without an "Account" extra. Every account-specific step below
     * checks for null and falls back to stored preferences.
     */
    private Map<String,Object> account;
    private String mPasswordStr;
    private String gesturepwd;
    /**
     * Counts failed attempts for the life of this activity. It is never reset, so after the fifth
     * miss every later miss goes straight back to login.
     */
    private int time = 0;
    private String comefrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        mLockPatternView = (LockPatternView) findViewById(R.id.lockView);
        tv_forget_pwd = (TextView)findview(R.id.tv_forget_pwd);

        comefrom = getIntent().getStringExtra("comefrom");
        account = (Map<String, Object>) getIntent().getSerializableExtra("Account");
        // The value is concatenated with "" to get a String. The null check comes first because a
        // null entry would otherwise become the literal text "null" rather than fall back to the
        // stored password.
        gesturepwd = account != null && account.get("gesturepwd") != null && !TextUtils.isEmpty(account.get("gesturepwd") + "") ? account.get("gesturepwd") + "" : SharePreUtils.getGesturePassword(this);
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wrongPwd();
            }
        });
        mLockPatternView.setLockListener(new LockPatternView.OnLockListener() {
            @Override
            public void getStringPassword(String passwordStr) {
                // Only caches the drawn pattern. The comparison happens in isPassword, which reads
                // this field.
                mPasswordStr = passwordStr;
            }

            @Override
            public boolean isPassword() {
                // Returns true only on an exact string match with gesturepwd; every miss returns
                // false from the else branch.
                if (mPasswordStr.equals(gesturepwd)) {
                    ShowToast(UnlockActivity.this, "密码正确");
                    if (account != null) {
                        account.put("token", "000");
                        SharePreUtils.save(account, UnlockActivity.this);
                        SharePreUtils.setGesturePassword(UnlockActivity.this, gesturepwd);
                        RxBus.getInstance().post("AccountChanged");
                    }
                    Intent intent = null;
                    // Coming from login always leads to NetDataActivity. Otherwise MainActivity is
                    // chosen only when the app's version name equals the stored "localVerName" and
                    // "DataIntegrity" is true; any other case goes to NetDataActivity.
                    if ("login".equals(comefrom)) {
                            intent = new Intent(UnlockActivity.this, NetDataActivity.class);
                    } else {
                        if(!AppUtils.getVerName(UnlockActivity.this).equals(SharePreUtils.read(UnlockActivity.this,"localVerName"))) {
                            intent = new Intent(UnlockActivity.this, NetDataActivity.class);
                        }else if(SharePreUtils.readBoolean(UnlockActivity.this,"DataIntegrity")) {
                            intent = new Intent(UnlockActivity.this, MainActivity.class);
                        } else{
                            intent = new Intent(UnlockActivity.this, NetDataActivity.class);
                        }
                    }
                    startActivity(intent);
                    finish();
                } else {
                    time++;
                    // For example, the third miss leaves time at 3 and the toast offers 5 - 3 = 2
                    // more tries. The fifth miss opens login instead.
                    if (time >= 5) {
                        ShowToast(UnlockActivity.this, "密码错误,请重新登录");
                        wrongPwd();
                    } else {
                        ShowToast(UnlockActivity.this, "密码不正确,你还有" + (5 - time) + "次机会!!");
                    }
                    return false;
                }
                return true;
            }
        });
        // Without an account map the toolbar title is hidden. With one, it is shown with fixed
        // text and the right icon is removed.
        if (null == account) {
            findview(R.id.toolbar_title).setVisibility(View.GONE);
        } else {
            findview(R.id.toolbar_title).setVisibility(View.VISIBLE);
            findview(R.id.right_iv).setVisibility(View.GONE);
            ((TextView)findview(R.id.mid_tv)).setText("账号切换");
        }
    }


    private void wrongPwd() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("comefrom","UnlcokActivity");
        // The login screen gets the account name from the map's "userAccount" when present, else
        // from the stored "userAccount" preference.
        intent.putExtra("account",account != null && account.get("userAccount") != null ? account.get("userAccount").toString() : SharePreUtils.read(this,"userAccount"));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
            // Back never returns to the previous screen; it calls breakApp instead.
            activityUtils.breakApp();
    }

}
