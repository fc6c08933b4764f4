/*
 * Lets the user set a gesture password by drawing the same pattern twice on a LockPatternView. The
 * listener keeps the first drawing in mPassword and clears isFirst, so the second drawing is
 * compared against it. A match stores the pattern and opens NetDataActivity. A mismatch, or a tap
 * on the forget link, clears the stored first drawing and returns to the first step.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.wheel.views.LockPatternView;

public class SetLockActivity extends BaseActivity {

    private LockPatternView mLockPatternView;
    private TextView mTitleTv;
    private String mPassword;
    /**
     * True while the screen waits for the first drawing; both the mismatch branch and the forget
     * link set it back to true to restart the two-step entry.
     */
    private boolean isFirst = true;
    private TextView tv_forget_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_lock);

        initViews();
        initEvents();
    }

    private void initEvents() {
        mLockPatternView.setLockListener(new LockPatternView.OnLockListener() {
            @Override
            public void getStringPassword(String password) {
                if (isFirst) {
                    mPassword = password;
                    mTitleTv.setText("再次输入手势密码");
                    isFirst = false;
                    // Clears the drawn points so the second attempt starts on an empty grid
                    // instead of showing the first pattern.
                    mLockPatternView.resetPoint();
                    tv_forget_pwd.setVisibility(View.VISIBLE);
                } else {
                    if (password.equals(mPassword)) {
                        setPasswordToPreference(password);
                        Intent intent = new Intent(SetLockActivity.this, NetDataActivity.class);
                        // Passes the "fristLogin" extra as true to NetDataActivity together with
                        // the start request.
                        intent.putExtra("fristLogin", true);
                        startActivity(intent);

                        // Finishing removes this setup screen from the back stack, so leaving the
                        // next screen does not return here.
                        finish();
                    } else {//两次不一样
                        Toast.makeText(SetLockActivity.this, "两次密码不一致，请重新设置", Toast.LENGTH_SHORT).show();
                        mPassword = "";
                        mTitleTv.setText("设置手势密码");
                        isFirst = true;
                        mLockPatternView.resetPoint();
                        tv_forget_pwd.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public boolean isPassword() {

                return false;
            }
        });
        //忘记密码
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the first drawing and shows the first-step title again, so the next
                // pattern drawn is taken as a new first entry.
                mPassword = "";
                isFirst = true;
                mTitleTv.setText("设置手势密码");
                tv_forget_pwd.setVisibility(View.GONE);
            }
        });


    }


    private void setPasswordToPreference(String password) {
        // The pattern is written both to shared preferences and, through GradeService, to the
        // database; both writes finish before the caller starts the next screen.
        SharePreUtils.setGesturePassword(this, password);
        GradeService service = new GradeService(this);
        service.addGesturePwd(mPassword);
    }

    private void initViews() {
        mTitleTv = (TextView) findview(R.id.tv_activity_set_lock_title);
        mLockPatternView = (LockPatternView) findview(R.id.lockView);
        tv_forget_pwd = (TextView) findview(R.id.tv_forget_pwd);
    }

    @Override
    public void onBackPressed() {
        // Back is routed to activityUtils.breakApp() instead of just closing this screen.
        activityUtils.breakApp();
    }
}
