/*
 * Shows a short result screen after a key is returned or lent, asks the server to push a notice to
 * the user, then closes. onCreate picks the text and push type from the "comfrom" and "code"
 * extras; without a code or a known source it skips the push. Each path ends with message 1 to
 * handler: at once without a push, otherwise from preccess when the push reply comes. The handler
 * sets RESULT_OK, broadcasts "android.intent.action.socket" with a "finish" extra, and finishes.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.Netcallback;

import java.util.Map;

public class SuccessDialogActivity extends BaseActivity implements Netcallback {
    private TextView tv_success;

    private String userid, comfrom, code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.success_dialog);
        comfrom = getIntent().getStringExtra("comfrom");
        userid = getIntent().getStringExtra("userid");
        code = getIntent().getStringExtra("code");

        tv_success = (TextView) findViewById(R.id.tv_success);

        // A push needs a non-empty code: "returnKey" sends oparateType 1 and "addBorrowKey" sends
        // 0.
        if (!TextUtils.isEmpty(code) && "returnKey".equals(comfrom)) {
            tv_success.setText("归还成功");
            push(1);
        } else if (!TextUtils.isEmpty(code) && "addBorrowKey".equals(comfrom)) {
            tv_success.setText("出借成功");
            push(0);
        } else {
            handler.obtainMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it runs the
     * closing steps on the main thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                setResult(RESULT_OK);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.socket");
                intent.putExtra("finish", "finish");
                sendBroadcast(intent);
                finish();
            }
        }
    };

    /**
     * 推送信息给用户
     */
    private void push(int oparateType) {
        NetRequestConstant nrc = new NetRequestConstant();
        nrc.setMethodname("pushInfrom");
        nrc.context = this;
        Map<String, Object> reqcontent = CallWSUtil.getParamMap();
        reqcontent.put("userId", userid);
        // The push is sent with msgType 12, plus the user id, the operation type and the code from
        // the intent.
        reqcontent.put("msgType", 12);
        reqcontent.put("oparateType", oparateType);
        reqcontent.put("code", code);
        nrc.map = reqcontent;
        getServer(this, nrc);
        Log.i("error", "oparateType:" + oparateType + ";" + comfrom);
    }

    @Override
    public void preccess(Object res, boolean flag, String methodName) {
        // The screen closes whether or not the push succeeded; the reply is only logged when flag
        // is set and JsonUtils.isOK accepts it.
        handler.obtainMessage();
        handler.sendEmptyMessage(1);
        if (flag && JsonUtils.isOK(this, res)) {
            Log.i("info", res.toString());
        }
    }
}
