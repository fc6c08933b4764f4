/*
 * Login chooser screen: the face option goes to face login, or first to entering a face number
 * when none is stored; the manual option goes to manual login; and the header icon returns to the
 * main screen.
 */
package com.evtato.hqb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.evtato.hqb.R;

public class KDLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kdlogin);
    }

    /**
     * Public with a single View parameter, as click handlers named in a layout's onClick attribute
     * require.
     */
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.sd_sdlogin_uface_iv:
                // An empty or missing ufaceNumber in the private sd_registration preferences sends
                // the user to number entry first; any stored value goes straight to face login.
                String ufaceNumberString = getSharedPreferences("sd_registration",Context.MODE_PRIVATE)
                        .getString("ufaceNumber","");
                if (TextUtils.isEmpty(ufaceNumberString)) {
                    intent = new Intent(this, SDUfaceNumberActivity.class);
                }else {
                    intent = new Intent(this, SDUfaceActivity.class);
                }
                break;

            case R.id.sd_sdlogin_manule_iv:
                intent = new Intent(this, SDManuleActivity.class);
                break;
        }
        startActivity(intent);
    }

    public void onClickForBack(View view) {
        switch (view.getId()) {
            case R.id.sd_login_title_header_iv:
                // 跳回到主activity
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
        }
    }

}
