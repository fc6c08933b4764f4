/*
 * Changes the login password: a button tap reads three fields and checks that none is empty and
 * that both new entries match. It then posts them with the common request parameters through the
 * shared HTTP manager. The onNext override saves the new password locally, shows a success toast
 * and closes the screen.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.Map;

public class ModifyPwdActivity extends BaseActivity {
    private Button btn_modfiy;
    private EditText et_modify_oldpwd;
    private EditText et_modify_newpwd;
    private EditText et_modify_renewpwd;
    private String oldpwd;
    private String newpwd;
    private String renewpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypwd_activity);
        initView();
    }

    private void initView() {
        findview(R.id.right_iv).setVisibility(View.GONE);
        ((TextView) findview(R.id.mid_tv)).setText("修改登录密码");
        btn_modfiy = (Button) findViewById(R.id.btn_modify);
        btn_modfiy.setOnClickListener(this);
        et_modify_oldpwd = (EditText) findViewById(R.id.et_modify_oldpwd);
        et_modify_newpwd = (EditText) findViewById(R.id.et_modify_newpwd);
        et_modify_renewpwd = (EditText) findViewById(R.id.et_modify_renewpwd);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_modify:
                oldpwd = et_modify_oldpwd.getText().toString().trim();
                newpwd = et_modify_newpwd.getText().toString().trim();
                renewpwd = et_modify_renewpwd.getText().toString().trim();
                // Trimmed values are checked, so input made only of spaces counts as empty. The
                // emptiness message takes priority over the mismatch message.
                if (!TextUtils.isEmpty(oldpwd) && !TextUtils.isEmpty(newpwd) && !TextUtils.isEmpty(renewpwd)) {
                    if (newpwd.equals(renewpwd)) {
                        modifyPwd();
                    } else {
                        ShowToast(this, "两次密码不一致");
                    }
                } else {
                    ShowToast(this, "请输入完全部信息");
                }
                break;
        }

    }

    private void modifyPwd() {
        // Starts from the common parameter map that CallWSUtil builds for this activity, then adds
        // the old password and both copies of the new one.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("password", oldpwd);
        map.put("newpassword", newpwd);
        map.put("renewpassword", renewpwd);
        HttpPost post = new HttpPost("login", "https://api.example/Geese_Apartment/public/login/edit_password", map);
        manager.doHttpDeal(post);
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // The locally stored password is replaced only in this callback, so it changes after the
        // request has been answered.
        SharePreUtils.put(this, "password", newpwd);
        ShowToast(this, "修改成功");
        finish();
    }
}
