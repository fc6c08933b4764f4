/*
 * Shows a QR code that encodes this device's push-service device id, then waits for broadcasts
 * with action "android.intent.action.socket". A broadcast whose "finish" extra equals "finish"
 * closes the screen with RESULT_OK; any other broadcast opens InformationActivity for its "stuno"
 * with request code 11. The image is written to a jpg on a background thread and decoded on the UI
 * thread. The receiver is registered in onCreate and unregistered in onDestroy, so it listens for
 * the activity's whole life.
 */
package com.evtato.hqb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.evtato.hqb.R;
import com.evtato.hqb.utils.QRCodeUtil;
import com.evtato.hqb.utils.constants.FlieUtils;

import java.io.File;

/**
 * 借钥匙二维码
 */
public class CoderActivity extends BaseActivity {
    private ImageView iv;
    private String Codeinfo;
    private String ip;
    private String BROADCAST_ACTION = "android.intent.action.socket";
    private MyReceiver mBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coder);
        iv = (ImageView) findViewById(R.id.iv_coder);
        findViewById(R.id.right_iv).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.mid_tv)).setText("借钥匙二维码");
        getCoder();
        mBroadcastReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_ACTION);
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Each call writes a new 800×800 file whose name includes the current time in milliseconds, so
     * earlier codes are never overwritten; if createQRImage reports failure, the image view stays
     * empty.
     */
    public void getCoder() {
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        final String DeviceId = pushService.getDeviceId();
        final String filePath = FlieUtils.getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = QRCodeUtil.createQRImage(DeviceId, 800, 800,
                        null, filePath);
                if (success) {

                    // The bitmap is decoded from the file just written and set on the UI thread,
                    // since views may only be changed there.
                    CoderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            iv.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    });

                }
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context content, Intent data) {
            // Only the exact value "finish" closes the screen; a missing extra takes the else
            // branch.
            if ("finish".equals(data.getStringExtra("finish"))) {
                CoderActivity.this.setResult(RESULT_OK);
                finish();
            } else {
                // The scanned student number travels on as "stuno" to the next screen.
                Intent intent = new Intent(CoderActivity.this, InformationActivity.class);
                intent.putExtra("stuno", data.getStringExtra("stuno"));
                startActivityForResult(intent, 11);
            }
        }
    }
}
