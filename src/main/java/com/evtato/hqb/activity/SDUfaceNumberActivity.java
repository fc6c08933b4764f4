/*
 * Lets the user type a Uface device serial, checks it locally, then makes two chained asynchronous
 * OkHttp form POSTs. The first looks the serial up and saves the returned flatId in the
 * "sd_registration" preferences. The second, started only when that lookup says the device is not
 * bound, binds the serial to this tablet's ANDROID_ID. Network callbacks run off the main thread,
 * so every result is posted back with runOnUiThread before any toast, dialog or further request. A
 * successful bind makes saveToLocal write the serial to the same preferences file and open
 * KDLogin; other outcomes end in a toast or one of three dialogs built from one shared layout.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDBindUfaceDeviceBean;
import com.evtato.hqb.entity.SDUfaceDeviceStateBean;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDUfaceNumberActivity extends AppCompatActivity {
    /**
     * Holds the typed serial. saveToLocal reads this field's text again after the bind succeeds,
     * so what gets stored is the field's text at that moment, not the ufaceNumber argument that
     * was sent.
     */
    private EditText ufaceNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sduface_number);
        initView();
    }

    private void initView() {
        ufaceNumberEt = (EditText) findViewById(R.id.sd_uface_manule_et);
    }

    /**
     * Input is trimmed before checking. Empty input only shows a toast, and a serial that passes
     * isFormatRight is looked up (its flatId kept) before the bind request.
     */
    public void onClick(View view) {
        // Trimming means " AB12 " is checked as "AB12", and input of only spaces counts as empty
        // and gets the prompt toast.
        String et_str = ufaceNumberEt.getText().toString().trim();
        if (!TextUtils.isEmpty(et_str)) {
            // isFormatRight shows its own toast when it rejects the text, so a failed check needs
            // no further message here.
            if (isFormatRight(et_str)) {
                ensureUfaceHasBind(et_str);
            }
        } else {
            Toast.makeText(this, "请输入Uface设备的序列号", Toast.LENGTH_SHORT).show();
        }
    }
    /*
    *确保Uface设备没有被绑定
    * */
    private void ensureUfaceHasBind(final String ufaceNumber) {
        //--------------------------------网络请求,查看uface序列号是否已经被绑定
        String urlString = "http://device-service.example/uface/device/findOne";
        // A new client is built on every lookup; the bind request builds another one with the same
        // timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        Request.Builder builder = new Request.Builder();
        // The serial goes out as the form field deviceKey, the same field name bindPad uses.
        RequestBody requestBody = new FormBody.Builder()
                .add("deviceKey", ufaceNumber)
                .build();
        Request request = builder.post(requestBody)
                .url(urlString)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and runs the callback on an OkHttp worker thread, which is why
        // every UI step below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any IOException, including a timeout, ends with the generic
                        // network-failure dialog.
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // string() reads the whole body into memory; when it is empty, none of the
                // branches below run and the user sees nothing.
                String responseText = response.body().string();
                try {
                    if (!TextUtils.isEmpty(responseText)) {
                        Gson gson = new Gson();
                        // Gson maps the JSON onto SDUfaceDeviceStateBean; the flatId and
                        // padBindStatus read below come from its param.entity object.
                        SDUfaceDeviceStateBean sdUfaceDeviceStateBean = gson.fromJson(responseText, SDUfaceDeviceStateBean.class);
                        if (sdUfaceDeviceStateBean.getReturnCode().equals("000000")) {
                            //如果请求的状态码是正确的就说明该uface序列号存在,并且拿到flatId保存到本地
                            if (sdUfaceDeviceStateBean != null) {
                                // The flatId is saved before the bound check, so it is stored even
                                // when the device turns out to be bound already.
                                String flatIdString = String.valueOf(sdUfaceDeviceStateBean.getParam().getEntity().getFlatId());
                                //把flatId保存到本地
                                saveFlatIdToLocal(flatIdString);
                                //uface序列号存在,接着查看是否被绑定
                                boolean padBindStatus = sdUfaceDeviceStateBean.getParam().getEntity().isPadBindStatus();
                                if (padBindStatus) {
                                    //uface序列号已经被绑定,那么提示用户重新输入uface序列号
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUfaceHasBindResult();
                                        }
                                    });

                                } else {
                                    //uface存在并且没有被绑定,那么执行绑定功能
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The bind request is started only from here, so a
                                            // bind is attempted only for a serial the lookup
                                            // returned as existing and not bound.
                                            isUfaceNumberRight(ufaceNumber);
                                        }
                                    });
                                }
                            }
                        } else {
                            // 如果uface序列号网络请求返回的状态码不正确,那么提示序列号不正确
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SDUfaceNumberActivity.this, "您输入的Uface序列号不正确", Toast.LENGTH_SHORT).show();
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
     * Stores the flatId under sd_flatId in sd_registration; apply writes to disk in the
     * background, unlike the commit in saveToLocal.
     */
    private void saveFlatIdToLocal(String flatIdString) {
        //本地保存flatId
        final SharedPreferences sp = getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sd_flatId", flatIdString);
        editor.apply();
    }

    /*
    * 点击返回按钮, 结束当前页面
    * */
    public void onClickForBack(View view) {
        finish();
    }

    /*
    * 判断uface序列号输入的是否符合规定
    * */
    public boolean isFormatRight(String ufaceNumber) {
        // Returns true only for exactly 16 letters or digits, e.g. "AB12CD34EF56GH78"; "AB12"
        // fails the length check and "AB12-CD" fails the character check, each with its own toast.
        boolean result = false;
        //只能由字母、数字组成
        String regex = "^[a-z0-9A-Z]+$";
        // The character check runs first, so "ab-c" gets the letters-or-digits toast even though
        // its length is also wrong.
        if (!ufaceNumber.matches(regex)) {
            Toast.makeText(this, "Uface序列号只能为数字或英文字母", Toast.LENGTH_SHORT).show();
        } else if (ufaceNumber.matches(regex) && ufaceNumber.length() != 16) {
            Toast.makeText(this, "您输入的Uface序列号长度不对", Toast.LENGTH_SHORT).show();
        } else if (ufaceNumber.matches(regex)) {
            result = ufaceNumber.matches(regex);
        } else {
            Toast.makeText(this, "输入的Uface序列号有误", Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    /*
    * 判断uface序列号
    * */
    public void isUfaceNumberRight(String ufaceNumber) {
        String urlString = "http://device-service.example/uface/device/bindPad";
        // The tablet is identified by Settings.Secure.ANDROID_ID, sent as padKey together with the
        // serial as deviceKey.
        String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)//设置连接超时时间
                .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                .build();
        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = new FormBody.Builder()
                .add("deviceKey", ufaceNumber)
                .add("padKey", android_id)
                .build();
        Request request = builder.post(requestBody)
                .url(urlString)
                .build();
        Call call = okHttpClient.newCall(request);
        // Same threading as the lookup: the callback runs off the main thread and posts each UI
        // step back.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseText = response.body().string();
                try {
                    if (!TextUtils.isEmpty(responseText)) {
                        Gson gson = new Gson();
                        SDBindUfaceDeviceBean sdBindUfaceDeviceBean = gson.fromJson(responseText, SDBindUfaceDeviceBean.class);
                        if (sdBindUfaceDeviceBean != null) {
                            // Only this return code saves the serial and moves on to login; any
                            // other code shows the serial-error dialog.
                            if (sdBindUfaceDeviceBean.getReturnCode().equals("000000")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        saveToLocal();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUfaceNotExistResult();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /*
    * 把Uface序列号保存到本地, 然后跳转到登录页面
    * */
    public void saveToLocal() {
        // Uses the same sd_registration file as saveFlatIdToLocal, so after a successful bind it
        // holds both sd_flatId and ufaceNumber.
        final SharedPreferences sp = getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("ufaceNumber", ufaceNumberEt.getText().toString().trim());
        // commit writes synchronously before KDLogin is started, so the serial is already on disk
        // when the login screen opens.
        editor.commit();

        //trip to login page
        Intent intent = new Intent(this, KDLogin.class);
        // This activity is not finished, so it stays on the back stack under KDLogin.
        startActivity(intent);
    }

    /*
    * 显示网络访问失败的结果
    * */
    public void showNetFailResult() {
        // All three dialogs inflate success_result_dialog. This one shows the layout unchanged,
        // while the other two swap in the warning icon and their own message.
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.success_result_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        // The dialog has to exist before the listener is set, because the confirm button's click
        // dismisses it.
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }
    /*
    * 该Uface序列号已经被绑定了
    * */
    public void showUfaceHasBindResult(){
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.success_result_dialog, null);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
        // Replaces the layout's default icon with the warning drawable, marking this as a refusal
        // rather than a network failure.
        iv.setImageResource(R.drawable.sd_warn);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
        tv_message.setText("该Uface序列号已经被绑定了");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }
    /*
    * 该Uface序列号不正确
    * */
    public void showUfaceNotExistResult(){
        View dialogView = LayoutInflater.from(this)
                .inflate(R.layout.success_result_dialog, null);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
        iv.setImageResource(R.drawable.sd_warn);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
        // Reached when bindPad returns a non-success code. This message differs from the toast
        // shown when the lookup rejects the serial.
        tv_message.setText("您输入的Uface序列号错误");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }
}
