/*
 * Menu screen with two image entries, add repair and repair management, each opening its own
 * activity through onClick. onClickForBack closes the screen.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evtato.hqb.R;

public class RepairSystemActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_system);
    }

    /**
     * 点击添加报修、报修管理的方法
     * @param view
     */
    public void onClick(View view) {
        Intent intent = null;
        // Maps each tapped image id to its target screen, and the single startActivity after the
        // switch launches it.
        switch (view.getId()) {
            case R.id.repair_addRepair_iv:
                intent = new Intent(this, RepairAddRepairActivity.class);
                break;
            case R.id.repair_repairManager_iv:
                intent = new Intent(this, RepairManagerActivity.class);
                break;
        }
        startActivity(intent);
    }

    /**
     * 返回按键
     * @param view
     */
    public void onClickForBack(View view) {
        //关闭当前Activity
        finish();
    }
}
