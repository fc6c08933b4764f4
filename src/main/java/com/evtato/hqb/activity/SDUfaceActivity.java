/*
 * Drives a remote face-recognition device for a check-in screen, identified by a serial key stored
 * in SharedPreferences. On creation it loads the key, checks the network and asks the server for
 * the device state. If the device is not bound, it clears the key and opens the key-entry screen.
 * If recognition is off, it turns recognition on first; either way it then starts polling. Polling
 * uses two Handler runnables: one polls every 3 s, the other fires at 11 s and shows a dialog
 * offering retry or a switch of mode. A found record is acknowledged to the server, then shown on
 * a detail screen. The back button turns recognition off and returns to the login screen.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDOpenUfaceDeviceBean;
import com.evtato.hqb.entity.SDUfaceDeviceStateBean;
import com.evtato.hqb.entity.SDUfaceEnsureReceivedBean;
import com.evtato.hqb.entity.SDUserDetailInfoBean;
import com.evtato.hqb.utils.NetUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDUfaceActivity extends AppCompatActivity {
    /**
     * Turning recognition on and off posts to the same endpoint; the discernStatus form field, 1
     * or 0, selects the action.
     */
    private static final String URL_OPEN_Uface_DEVICE = "https://server.example/uface/device/updateDiscern";
    private static final String URL_CLOSE_Uface_DEVICE = "https://server.example/uface/device/updateDiscern";
    private static final String URL_GET_DATA = "https://server.example/uface/backRecord/findLastOne";
    private static final String URL_ENSURE_RESIVED = "https://server.example/uface/backRecord/message";
    private static final String URL_IS_OPEN = "https://server.example/uface/device/findOne";
    /**
     * Device serial key read once in onCreate; an empty string means no key is stored, and the
     * open, state, poll and receipt requests are skipped when it is empty.
     */
    private String ufaceNumberString = "";
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper;
     * runnables posted to it from OkHttp callback threads therefore run on the UI thread.
     */
    Handler handler =new Handler();
    private TextView status_tv;
    /**
     * Id of the last record received; set in getUfaceData and set again from the same JSON in
     * jumpToDetailPage.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sduface);
        // The key must be loaded before isUfaceDeviceOpen reads it, and the view must be bound
        // before any callback writes to status_tv.
        getLocalUfaceDeviceNumber();
        initView();
        //如果有网则去开启设备否则提示
        if (NetUtil.isCheckNet(SDUfaceActivity.this)) {
            isUfaceDeviceOpen();
        } else {
            // With no network, no request is sent and no polling starts; only the dialog is shown.
            showNetFailResult();
        }
    }

    private void initView() {
        status_tv= (TextView) findViewById(R.id.sd_uface_status_tv);
    }

    //从本地文件中取出预先存好的uface设备序列号
    private void getLocalUfaceDeviceNumber() {
        // The same preferences file and key are cleared by clearLocalUfaceDeviceNumber; a missing
        // entry reads as "".
        SharedPreferences sharedPreferences = this.getSharedPreferences("sd_registration", MODE_PRIVATE);
        ufaceNumberString = sharedPreferences.getString("ufaceNumber", "");
    }


    //发请求查询Uface设备现在的状态，1：如果服务器返回的配对状态是true，且识别功能是开起的则延时查询有没有核对信息
    //2：如果服务器返回的配对状态是true，且识别功能是未开起的则先开启识别功能
    //3：如果服务器返回的配对状态是false，那么就要重新走配对流程
    private void isUfaceDeviceOpen() {
        // With an empty key only a toast appears, so neither runnable is ever posted.
        if (!TextUtils.isEmpty(ufaceNumberString)) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .build();

            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = new FormBody.Builder()
                    .add("deviceKey", ufaceNumberString)
                    .build();
            Request request = builder.post(requestBody).url(URL_IS_OPEN).build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is
            // why every UI change below goes through runOnUiThread.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetFailResult();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The response body can be read only once, so it is kept as a string before
                    // parsing.
                    String str = response.body().string();
                    // Any parse error, or a null param or entity in the chain below, throws into
                    // the empty catch, and the screen stays as it is.
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            SDUfaceDeviceStateBean sdUfaceDeviceStateBean = gson.fromJson(str, SDUfaceDeviceStateBean.class);
                            boolean discernStatusBoolean = sdUfaceDeviceStateBean.getParam().getEntity().isDiscernStatus();
                            boolean padBindStatus = sdUfaceDeviceStateBean.getParam().getEntity().isPadBindStatus();
                            // Three outcomes: bound with recognition on starts polling, bound with
                            // recognition off enables it first, and not bound sends the user back
                            // to key entry.
                            if (padBindStatus) {
                                //已经绑定
                                if (discernStatusBoolean) {
                                    //如果已经开启识别直接发送请求获取数据
                                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            status_tv.setText("识别中...");
                                        }
                                    });
                                    // Timing example: the first poll runs at 3 s; each "120111"
                                    // reply reposts it 3 s later, giving polls near 3, 6 and 9 s;
                                    // the dialog at 11 s then removes any pending poll.
                                    handler.postDelayed(runnableDelay10, 11000);
                                    handler.postDelayed(runnableDelay5, 3000);
                                } else {
                                    //如果没有开启识别，那么先开启识别再去发送请求
                                    openUfaceDevice();
                                }
                            } else {
                                // The stored key is wiped so the next visit reads "" and the user
                                // must enter a new one.
                                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //跳到输入码识别页面
                                        clearLocalUfaceNumber();
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } else {
            Toast.makeText(this, "没有获取到本地的Uface设备的序列号", Toast.LENGTH_SHORT).show();
        }
    }

    //清空本地保存的设备序列号
    private void clearLocalUfaceNumber() {
        SharedPreferences sp = this.getSharedPreferences("sd_registration", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Overwriting the key with "" (rather than removing it) still gives "" on the next
        // getString call.
        editor.putString("ufaceNumber", "");
        // apply writes to disk in the background; the in-memory preferences change at once.
        editor.apply();
        //启动输入设备序列号页面
        Intent intent = new Intent(this, SDUfaceNumberActivity.class);
        startActivity(intent);
    }

    //发送请求开启远程设备的Uface识别功能，成功后延时查询核对信息
    private void openUfaceDevice() {
        // There is no else branch, so an empty key silently skips the request.
        if (!TextUtils.isEmpty(ufaceNumberString)) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)//设置超时时间
                    .readTimeout(10, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(10, TimeUnit.SECONDS)//设置写入超时时间
                    .build();

            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = new FormBody.Builder()
                    .add("deviceKey", ufaceNumberString)
                    .add("discernStatus", String.valueOf(1))
                    .build();
            Request request = builder.post(requestBody).url(URL_OPEN_Uface_DEVICE).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetFailResult();
                            // Cancels the 11 s runnable in case an earlier run of the flow had
                            // already posted it.
                            if (runnableDelay10 != null) {
                                handler.removeCallbacks(runnableDelay10);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            SDOpenUfaceDeviceBean sdOpenUfaceDeviceBean = gson.fromJson(str, SDOpenUfaceDeviceBean.class);
                            // Only "000000" starts the same 3 s / 11 s schedule that
                            // isUfaceDeviceOpen uses; postDelayed is safe to call from this worker
                            // thread because the handler delivers to the main thread.
                            if (sdOpenUfaceDeviceBean.getReturnCode().equals("000000")) {
                                //成功打开了远程的Uface识别功能
                                handler.postDelayed(runnableDelay10, 11000);
                                handler.postDelayed(runnableDelay5, 3000);

                            } else {
                                // Any other return code shows only a toast; no runnable is posted,
                                // so polling never starts.
                                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SDUfaceActivity.this, "没有打开Uface识别功能", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        // Unlike the other handlers, a parse failure here shows the
                        // network-failure dialog.
                        SDUfaceActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNetFailResult();
                            }
                        });
                    }
                }
            });
        }


    }

    /**
     * Timeout step: posted for 11 s after recognition is confirmed on; running it shows the
     * failure dialog, which also removes any pending poll.
     */
    public Runnable runnableDelay10 = new Runnable() {
        @Override
        public void run() {
            //显示查询不到的Dialog
            showGetDataFailResult();
        }
    };

    /**
     * Poll step: posted 3 s after recognition is confirmed on, and posted again by getUfaceData
     * after each "120111" reply.
     */
    public Runnable runnableDelay5 = new Runnable() {
        @Override
        public void run() {
            //查询有没有核对信息
            getUfaceData();
        }
    };


    /**
     * Runs one poll for the latest record; it is called from runnableDelay5 on the main thread, so
     * the runOnUiThread below runs right away.
     */
    private void getUfaceData() {
        SDUfaceActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                status_tv.setText("识别中...");
            }
        });
        if (!TextUtils.isEmpty(ufaceNumberString)) {

            // 3 s timeouts keep a single poll short enough to fit inside the 11 s window.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)//设置超时时间
                    .readTimeout(3, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(3, TimeUnit.SECONDS)//设置写入超时时间
                    .build();

            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = new FormBody.Builder()
                    .add("deviceKey", ufaceNumberString)
                    .build();
            Request request = builder.post(requestBody).url(URL_GET_DATA).build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // showGetDataFailResult removes the pending poll, and removing the
                            // timeout runnable as well prevents a second dialog at 11 s.
                            showGetDataFailResult();
                            handler.removeCallbacks(runnableDelay10);

                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            SDUserDetailInfoBean sdUserDetailInfoBean = gson.fromJson(str, SDUserDetailInfoBean.class);
                            // On "000000" the record id is taken and the raw JSON is passed on, so
                            // the detail screen can be built from it after the receipt is
                            // confirmed.
                            if (sdUserDetailInfoBean.getReturnCode().equals("000000")) {
                                //成功获得了用户的核对资料,发送给服务器确定已接收，并将数据带给下一个Activity
                                id = String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getId());
                                sendForEnsureReceived(str, id);
                                // Cancelling the timeout is enough here, because a poll is only
                                // reposted after a "120111" reply.
                                handler.removeCallbacks(runnableDelay10);
                            } else if (sdUserDetailInfoBean.getReturnCode().equals("120111")) {
                                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.postDelayed(runnableDelay5, 3000);
                                    }
                                });

                            } else {
                                // Other codes show the server-error dialog and stop polling, but
                                // the 11 s runnable stays posted, so the failure dialog still
                                // follows.
                                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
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
            // Reached on the main thread via the handler; with no key the failure dialog is shown
            // at once.
            showGetDataFailResult();
        }
    }

    /**
     * Tells the server the record with this id was received; only after it accepts is the detail
     * screen opened, using dataString from the poll rather than this reply.
     */
    private void sendForEnsureReceived(final String dataString, final String id) {
        if (!TextUtils.isEmpty(ufaceNumberString)) {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)//设置超时时间
                    .readTimeout(5, TimeUnit.SECONDS)//设置读取超时时间
                    .writeTimeout(5, TimeUnit.SECONDS)//设置写入超时时间
                    .build();

            Request.Builder builder = new Request.Builder();
            RequestBody requestBody = new FormBody.Builder()
                    .add("deviceKey", ufaceNumberString)
                    .add("id", id)
                    .build();
            // 5 s timeouts here, compared with 3 s for polling and 10 s for the state and enable
            // requests.
            Request request = builder.post(requestBody).url(URL_ENSURE_RESIVED).build();

            Call call = okHttpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNetFailResult();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String str = response.body().string();
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            Gson gson = new Gson();
                            SDUfaceEnsureReceivedBean sdUfaceEnsureReceivedBean = gson.fromJson(str, SDUfaceEnsureReceivedBean.class);
                            // Only "000000" moves on; any other code leaves the user on this
                            // screen with a toast.
                            if (sdUfaceEnsureReceivedBean.getReturnCode().equals("000000")) {
                                //成功，跳转页面
                                jumpToDetailPage(dataString);
                            } else {
                                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(SDUfaceActivity.this, "网络问题造成服务器端未收到反馈信息", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }

    }

    /**
     * Parses the poll JSON again and copies the entity fields into extras for the detail screen.
     */
    private void jumpToDetailPage(String dataString) {
        Gson gson = new Gson();
        SDUserDetailInfoBean sdUserDetailInfoBean = gson.fromJson(dataString, SDUserDetailInfoBean.class);
        // The only caller passes the body that getUfaceData already checked as non-empty.
        if (!TextUtils.isEmpty(dataString)) {
            Intent intent = new Intent(SDUfaceActivity.this, SDRegistrationDetailActivity.class).putExtra("realName",
                    sdUserDetailInfoBean.getParam().getEntity().getRealName())
                    .putExtra("collegeName", sdUserDetailInfoBean.getParam().getEntity().getCollegeName())
                    .putExtra("className", sdUserDetailInfoBean.getParam().getEntity().getClassName())
                    .putExtra("number", sdUserDetailInfoBean.getParam().getEntity().getNumber())
                    .putExtra("phone", sdUserDetailInfoBean.getParam().getEntity().getPhone());
            // Card id fallback: cardId is used if it is non-empty, otherwise cardIdSub; if both
            // are empty, "" is sent, so the extra is always present.
            if (!TextUtils.isEmpty(sdUserDetailInfoBean.getParam().getEntity().getCardId())) {
                intent.putExtra("cardId", sdUserDetailInfoBean.getParam().getEntity().getCardId());
            } else if (!TextUtils.isEmpty(sdUserDetailInfoBean.getParam().getEntity().getCardIdSub())) {
                intent.putExtra("cardId", sdUserDetailInfoBean.getParam().getEntity().getCardIdSub());
            } else {
                intent.putExtra("cardId", "");
            }
            intent.putExtra("room", sdUserDetailInfoBean.getParam().getEntity().getRoom())
                    .putExtra("headImgUrl", sdUserDetailInfoBean.getParam().getEntity().getHeadImgUrl())
                    .putExtra("flatId", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getFlatId()));
            id = String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getId());
            intent.putExtra("id", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getId()))
                    .putExtra("schoolId", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getSchoolId()))
                    .putExtra("userId", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getUserId()))
                    .putExtra("reportWay", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getReportWay()))
                    .putExtra("reportTime", String.valueOf(sdUserDetailInfoBean.getParam().getEntity().getReportTime()))
                    .putExtra("reportType", 0)
                    .putExtra("deviceKey", ufaceNumberString);

            // Extras include deviceKey, so the next screen receives the same device serial key.
            startActivity(intent);
        }
    }

    //发送请求关闭远程的设备
    private void closeUfaceDevice() {

        // 30 s timeouts; this request is sent even when the key is empty.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)//设置超时时间
                .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间
                .writeTimeout(30, TimeUnit.SECONDS)//设置写入超时时间
                .build();

        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = new FormBody.Builder()
                .add("deviceKey", ufaceNumberString)
                .add("discernStatus", String.valueOf(0))
                .build();
        Request request = builder.post(requestBody).url(URL_CLOSE_Uface_DEVICE).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDUfaceActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On a network failure the user is still sent to the login screen, right
                        // after the dialog is shown.
                        showNetFailResult();
                        Intent intent = new Intent(SDUfaceActivity.this, KDLogin.class);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            Gson gson = new Gson();
                            SDOpenUfaceDeviceBean sdOpenUfaceDeviceBean = gson.fromJson(str, SDOpenUfaceDeviceBean.class);
                            // A null parse result, or any return code other than "000000", does
                            // nothing, and the user stays on this screen.
                            if (sdOpenUfaceDeviceBean!=null) {
                                if (sdOpenUfaceDeviceBean.getReturnCode().equals("000000")) {
                                    //成功关闭远程设备的Uface功能
                                    SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Both runnables are cancelled before leaving, so
                                            // neither a poll nor the timeout dialog fires after
                                            // navigation.
                                            handler.removeCallbacks(runnableDelay10);
                                            handler.removeCallbacks(runnableDelay5);
                                            Intent intent = new Intent(SDUfaceActivity.this, KDLogin.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }


                        } catch (Exception e) {
                            // A parse exception shows the server-error dialog; the outer catch
                            // only wraps this block.
                            SDUfaceActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showServerFailResult();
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
     * The public View-taking signature is the form an android:onClick layout attribute requires;
     * only the header image id triggers the close request.
     */
    public void onClickForBack(View view) {
        switch (view.getId()) {
            case R.id.sd_login_title_header_iv:
                //向远程发送关闭设备请求
                closeUfaceDevice();
                break;
            default:
                break;
        }
    }


    /**
     * Uses the success_result_dialog layout with its default content; the button only dismisses
     * the dialog.
     */
    public void showNetFailResult() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    /**
     * Reuses the same layout but replaces the icon and message text before building the dialog.
     */
    public void showServerFailResult() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        ImageView iv = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
        iv.setImageResource(R.drawable.sd_warn);
        TextView message = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
        message.setText("服务器出错，请联系管理员");
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        builder.setView(dialogView);
        final android.app.AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    public void showGetDataFailResult() {
        // Removes the pending poll first, so no request runs while the user chooses; the 11 s
        // runnable is left to the callers.
        handler.removeCallbacks(runnableDelay5);

        // A new dialog is inflated on each call, so overlapping failures stack separate dialogs.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.failed_result_dialog, null);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置共有属性
        builder.setView(dialogView);
        final AlertDialog getDataFailResultDialog = builder.create();
        //显示dialog
        getDataFailResultDialog.show();
        Button wait_btn = (Button) dialogView.findViewById(R.id.sd_uface_getDataFail_wait_btn);
        Button change_btn = (Button) dialogView.findViewById(R.id.sd_uface_getDataFail_change_btn);
        //重新开启一个请求
        wait_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再来一次，删除掉之前的状态，重新走一遍流程
                getDataFailResultDialog.dismiss();
                // Retry removes the old timeout before isUfaceDeviceOpen posts a fresh 3 s / 11 s
                // pair, so the two schedules do not overlap.
                handler.removeCallbacks(runnableDelay10);
                isUfaceDeviceOpen();
            }
        });
        //更改识别方式，关闭远程设备
        change_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching mode turns recognition off; the success or failure path of
                // closeUfaceDevice then leaves for the login screen.
                closeUfaceDevice();

            }
        });
    }

}
