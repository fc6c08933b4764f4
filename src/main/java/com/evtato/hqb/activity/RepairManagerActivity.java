/*
 * Shows the repair management web page for the current school and admin. onCreate reads the school
 * code and admin id from preferences and, when online, getUniversityId requests the university id
 * asynchronously with OkHttp and parses the reply with Gson. On success, initData runs on the UI
 * thread: it sets the push alias, loads the page into the WebView and configures it. Failures at
 * any step show a dialog. onDestroy empties and releases the WebView and nulls the field, which
 * the late UI callback checks before loading.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.RepairGetUniversityIdBean;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.NoAdWebViewClient;
import com.evtato.hqb.utils.SharePreUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RepairManagerActivity extends AppCompatActivity {

    /**
     * 定义控件
     */
    private ProgressBar progressBar_pb;
    private WebView webView_wv;
    /**
     * Read in onCreate before the request starts, and used by initData for both the push alias and
     * the page query.
     */
    String adminidString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_manager);

        //初始化
        initView();

        //获取学校码
        String schoolCodeString = SharePreUtils.read(this, "schoolCode");
        //获取adminid
        adminidString = SharePreUtils.read(this, "adminid");

        //判断是否连接网络
        if(NetUtil.isCheckNet(this)) {
            getUniversityId(schoolCodeString);
        }else {
            //弹出网络连接出错的窗体
            showNotNetResult();
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        progressBar_pb = (ProgressBar) findViewById(R.id.repairManager_progressBar_pb);
        webView_wv = (WebView) findViewById(R.id.repairManager_webView_wv);
    }

    /**
     * 获取UniversityId
     */
    private void getUniversityId(String schoolCodeString) {
        String urlString = "http://bx.campus-portal.example/changeSchool?schoolCode=" + schoolCodeString;
        // A new client is built per call, with connect, read and write timeouts of 20 seconds
        // each.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder();
        Request request = builder.get().url(urlString).build();
        Call call = okHttpClient.newCall(request);
        // The callbacks run off the main thread, so every dialog or WebView change is posted
        // through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //因为是异步请求，需要在UI线程中设置
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorDataResult("服务器暂时停止服务");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An empty body takes no branch at all, so no dialog appears and the page stays
                // blank.
                String str = response.body().string();
                if(!TextUtils.isEmpty(str)) {
                    Gson gson = new Gson();
                    RepairGetUniversityIdBean repairGetUniversityIdBean;
                    // Malformed JSON is caught and treated like a null bean, which leads to the
                    // generic error dialog.
                    try {
                        repairGetUniversityIdBean = gson.fromJson(str, RepairGetUniversityIdBean.class);
                    } catch (JsonParseException e) {
                        repairGetUniversityIdBean = null;
                    }
                    if (repairGetUniversityIdBean == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showErrorDataResult("服务器暂时停止服务");
                            }
                        });
                        return;
                    }
                    // The code is converted to text and compared with 100000. Any other value
                    // shows the server's msg in the error dialog.
                    if ("100000".equals(String.valueOf(repairGetUniversityIdBean.getCode()))) {
                        // Null data yields a null id, and an empty id skips loading without
                        // showing any message.
                        final String universityIdString = repairGetUniversityIdBean.getData() == null ? null : repairGetUniversityIdBean.getData().getUniversityId();
                        if(!TextUtils.isEmpty(universityIdString)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //初始化加载数据、注册小米推送
                                    if (webView_wv != null) {
                                        // The null check skips loading when onDestroy has already
                                        // cleared the field before the response arrived.
                                        initData(universityIdString);
                                    }
                                }
                            });
                        }
                    } else {
                        final String errorString = repairGetUniversityIdBean.getMsg();
                        //因为是异步请求，需要在UI线程中设置
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //弹出错误提示的窗体
                                showErrorDataResult(errorString);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 初始化加载数据、注册小米推送
     */
    private void initData(String universityIdString) {
        //设置小米推送的别名
        MiPushClient.setUserAccount(RepairManagerActivity.this, universityIdString + "-" + adminidString, null);
        //加载Url
        webView_wv.loadUrl("http://bx.campus-portal.example/system/indexChangePad?universityId="+ universityIdString +"&adminId=" + adminidString);

        // 设置自适应的Pad
        WebSettings webSettings = webView_wv.getSettings();
        // A wide viewport combined with overview mode fits the page width to the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 允许缓存
        webSettings.setAppCacheEnabled(true);

        // 对网页进度的监听
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 进度
                if (newProgress == 100) {
                    // 网页加载完成
                    progressBar_pb.setVisibility(View.GONE);
                } else {
                    progressBar_pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        webView_wv.setWebChromeClient(mWebChromeClient);

        // 设置网页在本App中加载
        webView_wv.setWebViewClient(new NoAdWebViewClient("http://bx.campus-portal.example", this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * 返回按键
     * @param view
     */
    public void onClickForBack(View view) {
        //关闭当前Activity
        finish();
    }

    /**
     * 弹出网络连接出错的窗体
     */
    public void showNotNetResult() {
        // Reuses the result dialog layout with the warning icon and a fixed message; only its
        // button dismisses the dialog.
        View view = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        imageView.setImageResource(R.drawable.sd_warn);
        TextView textView = (TextView) view.findViewById(R.id.successResult_message_tv);
        textView.setText("网络连接出错");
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
     * 弹出错误提示的窗体
     * @param errorString
     */
    public void showErrorDataResult(String errorString) {
        // Same layout as the network dialog, but with the failure icon and the caller's message.
        View view = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.sd_uface_netFailResult_iv);
        imageView.setImageResource(R.drawable.sd_fail);
        TextView textView = (TextView) view.findViewById(R.id.successResult_message_tv);
        textView.setText(errorString);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView_wv.removeAllViews();
        // Clears history and cache (true includes disk files) before blanking the page and pausing
        // the view.
        if (webView_wv != null) {
            webView_wv.clearHistory();
            webView_wv.clearCache(true);
            // The WebView is emptied and paused, and then the field is cleared so the
            // activity no longer holds it.
            webView_wv.loadUrl("about:blank");
            webView_wv.freeMemory();
            webView_wv.onPause();
            webView_wv = null;
        }
    }
}
