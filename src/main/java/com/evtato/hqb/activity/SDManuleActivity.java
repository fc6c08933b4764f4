/*
 * Looks up a student by student number or ID card number typed by hand, then sends the user to the
 * next screen based on how many records match. onCreate reads the device serial from
 * SharedPreferences; without it the button only shows a toast and no request is sent. A click
 * posts the keyword and device serial as a form to the registration server with OkHttp. The reply
 * is parsed with Gson. Code "000000" with zero, one or several matches leads to a no-data dialog,
 * SDRegistrationDetailActivity or SDSearchResultActivity. Network and server failures show dialogs
 * built from one shared layout. Callbacks run off the main thread, so every view change is posted
 * with runOnUiThread.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.evtato.hqb.entity.SDManuleRegisResultBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDManuleActivity extends AppCompatActivity {

    /**
     * Holds the typed student number or ID card number.
     */
    private EditText number_et;
    /**
     * Shown while a request is in flight and hidden when a server reply arrives.
     */
    private TextView querying_tv;

    // 本地 Uface 设备序列号
    private String ufaceNumberString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdmanule);
        initView();

        // Must run before any click, since getSearchedDataResult refuses to send a request while
        // the serial is empty.
        getLocalUfaceDeviceNumber();
    }

    // 初始化控件
    private void initView() {
        number_et = (EditText) findViewById(R.id.sd_manule_et);
        querying_tv = (TextView) findViewById(R.id.sd_manule_querying_tv);
    }

    /**
     * 监听点击事件
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sd_manule_makeSure_btn: // 确定按钮
                String str = number_et.getText().toString().trim();
                // 可能输入的是学号或者身份证号
                if (!TextUtils.isEmpty(str)) {  // 不为空
                    // Made visible before the request; the success and server-error paths hide it
                    // again.
                    querying_tv.setVisibility(View.VISIBLE);  // 显示查询提示
                    // 开始请求
                    getSearchedDataResult(str);
                } else {  // 为空
                    Toast.makeText(SDManuleActivity.this, "学号或身份证号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    // 判断是否存在学生信息
    private void getSearchedDataResult(String numberString) {
        String urlString = "https://api.registration.example/register/report/findByNumberAndCardId";
        // 首先判断设备序列号是否存在
        if (!TextUtils.isEmpty(ufaceNumberString)) {
            // A new client is built per request, with connect, read and write each capped at 5
            // seconds.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .build();
            Request.Builder builder = new Request.Builder();
            // The server receives the typed text as keyword and the stored serial as deviceKey.
            RequestBody requestBody = new FormBody.Builder()
                    .add("keyword", numberString)
                    .add("deviceKey", ufaceNumberString)
                    .build();
            Request request = builder
                    .post(requestBody)
                    .url(urlString)
                    .build();
            final Call call = okHttpClient.newCall(request);
            // enqueue returns at once; both callbacks run on an OkHttp worker thread, which is why
            // UI work inside them goes through runOnUiThread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Covers connection errors and timeouts; the network-failure dialog has to be
                    // shown on the main thread.
                    SDManuleActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetFailResult();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for parsing.
                    String result = response.body().string();
                    try {
                        // An empty body leads to no dialog or navigation.
                        if (!TextUtils.isEmpty(result)) {
                            Gson gson = new Gson();
                            SDManuleRegisResultBean sdManuleRegisResultBean = gson.fromJson(result, SDManuleRegisResultBean.class);
                            // "000000" is the only return code treated as success; any other code
                            // shows the server-error dialog.
                            if (sdManuleRegisResultBean.getReturnCode().equals("000000")) {
                                SDManuleActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        querying_tv.setVisibility(View.GONE);  // 隐藏查询提示
                                    }
                                });

                                ArrayList<SDManuleRegisResultBean.ParamBean.ListBean> list = new ArrayList<>();
                                // The list from the parsed reply replaces the empty one created
                                // above; its size picks one of three branches.
                                list = sdManuleRegisResultBean.getParam().getList();
                                // Zero matches show the no-data dialog.
                                if (list.size() == 0) {  // 没有信息
                                    SDManuleActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showNotDataResult();
                                        }
                                    });

                                } else if (list.size() == 1) {  // 找到且为1位人员信息
                                    // 进行跳转
                                    Intent intent = new Intent(SDManuleActivity.this, SDRegistrationDetailActivity.class);
                                    // Each field of the single match is copied into its own extra
                                    // for the detail screen.
                                    intent.putExtra("realName", sdManuleRegisResultBean.getParam().getList().get(0).getRealName());
                                    intent.putExtra("collegeName", sdManuleRegisResultBean.getParam().getList().get(0).getCollegeName());
                                    intent.putExtra("className", sdManuleRegisResultBean.getParam().getList().get(0).getClassName());
                                    intent.putExtra("number", sdManuleRegisResultBean.getParam().getList().get(0).getNumber());
                                    intent.putExtra("phone", sdManuleRegisResultBean.getParam().getList().get(0).getPhone());
                                    // 首先判断cardId不为空
                                    if (!TextUtils.isEmpty(sdManuleRegisResultBean.getParam().getList().get(0).getCardId())) {
                                        intent.putExtra("cardId", sdManuleRegisResultBean.getParam().getList().get(0).getCardId());
                                    } else if (!TextUtils.isEmpty(sdManuleRegisResultBean.getParam().getList().get(0).getCardIdSub())) {
                                        intent.putExtra("cardId", sdManuleRegisResultBean.getParam().getList().get(0).getCardIdSub());
                                    } else {
                                        intent.putExtra("cardId", "");
                                    }
                                    intent.putExtra("room", sdManuleRegisResultBean.getParam().getList().get(0).getRoom());
                                    intent.putExtra("headImgUrl", sdManuleRegisResultBean.getParam().getList().get(0).getHeadImgUrl());

                                    // 传递入参
                                    intent.putExtra("flatId", String.valueOf(sdManuleRegisResultBean.getParam().getList().get(0).getFlatId()));
                                    intent.putExtra("id", String.valueOf(sdManuleRegisResultBean.getParam().getList().get(0).getId()));
                                    intent.putExtra("schoolId", String.valueOf(sdManuleRegisResultBean.getParam().getList().get(0).getSchoolId()));
                                    intent.putExtra("userId", String.valueOf(sdManuleRegisResultBean.getParam().getList().get(0).getUserId()));
                                    intent.putExtra("reportWay", String.valueOf(sdManuleRegisResultBean.getParam().getList().get(0).getReportWay()));
                                    // 传递设备序列号
                                    intent.putExtra("deviceKey", ufaceNumberString);
                                    // 标识来源为手动输入界面
                                    intent.putExtra("reportType", 1);
                                    // Started from the worker thread without runOnUiThread; the
                                    // query hint was already hidden by the call above.
                                    startActivity(intent);

                                } else {  // 大于1
                                    // Several matches: the whole list is passed as a Serializable
                                    // under "listMore", with type 1 identifying this screen as the
                                    // caller.
                                    Intent intentMore = new Intent(SDManuleActivity.this, SDSearchResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("listMore", list);
                                    intentMore.putExtra("type", 1);
                                    intentMore.putExtras(bundle);
                                    startActivity(intentMore);
                                }
                            }else{
                                // A non-success return code hides the hint and shows the
                                // server-error dialog in one UI-thread task.
                                SDManuleActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        querying_tv.setVisibility(View.GONE);  // 隐藏查询提示
                                        showServerFailResult();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            // Shown when getLocalUfaceDeviceNumber found no stored serial.
            Toast.makeText(SDManuleActivity.this, "没有获取到Uface序列号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 左上角退出
     */
    public void onClickForBack(View view) {
        // Only the title header image closes the screen; other views passed here are ignored.
        switch (view.getId()) {
            case R.id.sd_login_title_header_iv:
                finish();
                break;
            default:
                break;
        }
    }

    // 获取本地 Uface 设备的序列号
    private void getLocalUfaceDeviceNumber() {
        // The serial is read from the private "sd_registration" preferences under "ufaceNumber",
        // defaulting to an empty string when absent.
        SharedPreferences sp = getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        ufaceNumberString = sp.getString("ufaceNumber", "");
    }

    /**
     * 显示请求失败对话框界面
     */
    public void showNetFailResult() {
        // All three dialogs inflate the same layout; this one uses it as is, while the other two
        // swap in the warning icon and their own message.
        View view = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // Declared final so the button's listener can dismiss this dialog.
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    /**
     * 显示没有数据对话框界面
     */
    public void showNotDataResult() {
        View view = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        // The warning icon and message replace the layout's defaults, so the shared layout reads
        // as a no-data notice.
        ImageView imageView = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        imageView.setImageResource(R.drawable.sd_warn);
        TextView messageTv = (TextView) view.findViewById(R.id.successResult_message_tv);
        messageTv.setText("没有该学生信息");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    /**
     * 显示请求成功，但是返回信息错误
     */
    public void showServerFailResult() {
        View view = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        imageView.setImageResource(R.drawable.sd_warn);
        TextView messageTv = (TextView) view.findViewById(R.id.successResult_message_tv);
        // Same layout and warning icon as the no-data dialog; only the message differs, telling
        // the user to contact an administrator.
        messageTv.setText("服务器出错，请联系管理员");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) view.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }
}
