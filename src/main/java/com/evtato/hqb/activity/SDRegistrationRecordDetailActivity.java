/*
 * Shows one student's registration record. onCreate copies the profile strings passed as Intent
 * extras into fields, initView binds the widgets, and initData writes each value into its label
 * (with a placeholder from setData) and loads the avatar with Glide. getRegisRecordListData then
 * posts the userId to the server and fills the ListView with the returned entries. The reply
 * arrives on an OkHttp worker thread, so every view change it causes is posted back with
 * runOnUiThread. A transport failure shows a dismiss-only dialog instead.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.adapter.SDRegisRecordDetailAdapter;
import com.evtato.hqb.entity.SDRegistrationRecordDetailBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDRegistrationRecordDetailActivity extends AppCompatActivity {
    private ImageView avator_iv;
    private TextView room_tv,tel_tv,idCard_tv,className_tv,number_tv,collegeName_tv,realName_tv;
    private ListView listView_lv;
    private SDRegisRecordDetailAdapter sdRegisRecordDetailAdapter;

    /**
     * The "" defaults are overwritten in onCreate by getStringExtra, which returns null for a
     * missing extra, so the displayed fields can be null and rely on setData to show a
     * placeholder.
     */
    private String realnameStr = "",numberStr = "",collegeNameStr = "",cardIdStr = "",classNameStr = "",flatIdStr = "",roomStr = "",
            headImgUrlStr,schoolIdStr,idStr,phoneStr,userIdStr,reportWayStr,deviceKeyStr;


    /**
     * Replaced wholesale by the parsed server list in onResponse, and the adapter is then built on
     * that same list object.
     */
    private List<SDRegistrationRecordDetailBean.ParamBean.EntityBean.ListBean> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdregistration_record_detail);

        // The keys must match the ones the caller puts. Ids and other numeric values arrive as
        // strings, so a missing value may come through as the literal text "null".
        Intent intent = getIntent();
        realnameStr = intent.getStringExtra("realName");
        collegeNameStr = intent.getStringExtra("collegeName");
        classNameStr = intent.getStringExtra("className");
        numberStr = intent.getStringExtra("number");
        phoneStr = intent.getStringExtra("phone");
        cardIdStr = intent.getStringExtra("cardId");
        roomStr = intent.getStringExtra("room");
        headImgUrlStr = intent.getStringExtra("headImgUrl");
        flatIdStr = intent.getStringExtra("flatId");
        idStr = intent.getStringExtra("id");
        schoolIdStr = intent.getStringExtra("schoolId");
        userIdStr = intent.getStringExtra("userId");
        reportWayStr = intent.getStringExtra("reportWay");
        deviceKeyStr = intent.getStringExtra("deviceKey");

        // Order matters: initData and the response callback both write to views that only exist
        // after initView has looked them up.
        initView();
        initData();
        getRegisRecordListData();
    }

    private void initView() {
        avator_iv = (ImageView) findViewById(R.id.sd_record_detail_avator_iv);
        realName_tv = (TextView) findViewById(R.id.sd_record_detail_name_tv);
        collegeName_tv = (TextView) findViewById(R.id.sd_record_detail_academy_tv);
        className_tv = (TextView) findViewById(R.id.sd_record_detail_class_tv);
        number_tv = (TextView) findViewById(R.id.sd_record_detail_studentId_tv);
        tel_tv = (TextView) findViewById(R.id.sd_record_detail_tel_tv);
        idCard_tv = (TextView) findViewById(R.id.sd_record_detail_idCard_tv);
        room_tv = (TextView) findViewById(R.id.sd_record_detail_domitory_tv);
        listView_lv = (ListView) findViewById(R.id.sd_regisRecordDetail_lv);
    }

    private void initData() {
        // Each label is a fixed Chinese prefix (name, college, class, student number, phone, ID
        // card, lodging) followed by the value, or by setData's placeholder when the value is
        // absent.
        realName_tv.setText("姓名：" + setData(realnameStr));
        collegeName_tv.setText("学院：" + setData(collegeNameStr));
        className_tv.setText("班级：" + setData(classNameStr));
        number_tv.setText("学号：" + setData(numberStr));
        tel_tv.setText("联系电话：" + setData(phoneStr));
        idCard_tv.setText("身份证：" + setData(cardIdStr));
        room_tv.setText("住宿信息：" + setData(roomStr));

        // A null or empty URL loads the bundled default_avator drawable instead of a remote image.
        if(!TextUtils.isEmpty(headImgUrlStr)) {
            Glide.with(this).load(headImgUrlStr).into(avator_iv);
        } else {
            Glide.with(this).load(R.drawable.default_avator).into(avator_iv);
        }
    }

    /**
     * Sends a form whose only field is userId. A reply with code "000000" fills the list, and a
     * transport failure shows the failure dialog. The client is built on each call, with 30-second
     * connect, read and write timeouts.
     */
    private void getRegisRecordListData() {
        String urlString = "http://web.app-server.example/register/report/findRegReportDetails";

        //2.请求对象
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        //3.请求体
        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = new FormBody.Builder()
                .add("userId",userIdStr)
                .build();

        //4.完成Request对象
        Request request = builder.post(requestBody)
                .url(urlString)
                .build();

        Call call = okHttpClient.newCall(request);				//生成一个Call对象

        //5.执行Call
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // string() reads the whole body, and the body can only be read once. This runs on
                // the OkHttp thread and outside the try block, so an IOException here leaves
                // onResponse.
                String responseStr = response.body().string();
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        Gson gson = new Gson();
                        SDRegistrationRecordDetailBean sdRegistrationRecordDetailBean = gson.fromJson(responseStr,SDRegistrationRecordDetailBean.class);

                        // Only "000000" counts as success. Any other code leaves the list and the
                        // screen unchanged, with no message.
                        if (sdRegistrationRecordDetailBean.getReturnCode().equals("000000")) {
                            list = sdRegistrationRecordDetailBean.getParam().getEntity().getList();

                            // A non-empty list gets a fresh adapter set on the UI thread. An empty
                            // list shows a toast saying the user has no registration records yet.
                            if (list.size() > 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sdRegisRecordDetailAdapter = new SDRegisRecordDetailAdapter(SDRegistrationRecordDetailActivity.this,list);
                                        listView_lv.setAdapter(sdRegisRecordDetailAdapter);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SDRegistrationRecordDetailActivity.this,"该用户目前没有报到登记记录",Toast.LENGTH_SHORT).show();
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

    /**
     * Maps null, "" and the literal text "null" to the placeholder meaning "not entered yet". For
     * example, setData("null") returns the placeholder and setData("301") returns "301".
     */
    private String setData(String str) {
        if (TextUtils.isEmpty(str) || "null".equals(str)) {
            return "暂时没有录入";
        } else {
            return str;
        }
    }

    /**
     * Reuses the success_result_dialog layout unchanged as the network-failure dialog, and its
     * confirm button only dismisses it. onFailure calls this through runOnUiThread because it
     * inflates views and shows a dialog.
     */
    public void showNetFailResult() {
        View successResultView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(successResultView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) successResultView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    /**
     * Public with a single View parameter, so it can be named as a click handler in the layout. It
     * closes this screen and returns to the previous one.
     */
    public void onClickForBack(View v) {
        finish();
    }

}
