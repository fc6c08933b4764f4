/*
 * Shows the signed-in user's profile on a personal-centre screen. Each row is filled once in
 * onCreate from values already stored in shared preferences, so the screen shows what was saved
 * earlier and does not refresh while it stays open. Taps on the account row, the settings icon and
 * the logout button all arrive in one onClick. From there it opens the account-change screen or
 * the settings screen, or asks for confirmation before logging out.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.dialog.AlertDialog;

public class MyInfomationActivity extends BaseActivity {

    private KeyValueTextView my_info_userAccount, my_info_account, my_info_phone, my_info_roleName;
    private KeyValueTextView my_info_flats;
    private Button exit_login;
    private TextView my_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_infomation);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.mid_tv)).setText("个人中心");
        ((ImageView) findViewById(R.id.right_iv)).setImageResource(R.drawable.setting);

        my_name = (TextView) findViewById(R.id.my_info_name);
        my_name.setText(SharePreUtils.read(this, "userName"));

        my_info_roleName = (KeyValueTextView) findViewById(R.id.my_info_roleName);
        my_info_roleName.setValue(SharePreUtils.read(this, "roleName"));
        my_info_userAccount = (KeyValueTextView) findViewById(R.id.my_info_userAccount);
        my_info_userAccount.setValue(SharePreUtils.read(this, "flatJobNumber"));
        my_info_phone = (KeyValueTextView) findViewById(R.id.my_info_phone);
        my_info_phone.setValue(SharePreUtils.read(this, "flatPhone"));
        my_info_flats = (KeyValueTextView) findViewById(R.id.my_info_flats);
        // The stored flats entry is JSON text; it is parsed into flat data first and then
        // formatted into one display string for the row.
        my_info_flats.setValue(StringUtils.flatSting(JsonUtils.getFlat(SharePreUtils.read(this, "flats"))));

        my_info_account = (KeyValueTextView) findViewById(R.id.my_info_account);
        // The activity itself is the listener, so this click is dispatched by view id in onClick
        // below.
        my_info_account.setOnClickListener(this);

        exit_login = (Button) findViewById(R.id.exit_login);
        exit_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first, before the id switch handles this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_info_account:
                startActivity(AccountChangeActivity.class);
                break;
            case R.id.exit_login:
                new AlertDialog(this).builder()
                        .setContent("是否注销登录")
                        .setNegativeButton("否，暂不注销", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .setPositiveButton("是的，我要重新登陆", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the confirming button logs out; ReLogin receives this
                                // activity as its context.
                                ActivityUtils.ReLogin(MyInfomationActivity.this);
                            }
                        })
                        .show();
                break;
            case R.id.right_iv:
                startActivity(SettingActivity.class);
                break;

        }
    }
}
