/*
 * Network helpers: a connectivity check, a blocking HTTP call built from a NetRequestConstant, and
 * image upload to OSS. initOSS builds a client whose credential provider fetches a temporary token
 * from the app server whenever the SDK requests credentials. uploadPic uses that client to put
 * files one by one and collect their public URLs. httpPost and uploadPic both block, so they
 * belong off the main thread.
 */
package com.evtato.hqb.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.evtato.hqb.activity.HttpRequestType;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.http.HttpService;
import com.evtato.hqb.utils.application.MyApp;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络工具：网络状态、同步请求、图片上传到OSS
 */
public class NetUtil {

    /**
     * 旧接口服务地址，后接方法名
     */
    private static final String WS_URL = "http://server.example/ws/";
    private static final String OSS_ENDPOINT = "http://server.example";
    private static final String OSS_BUCKET = "dorm";
    private static final String OSS_DIR = "pic/";

    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static boolean isCheckNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 同步请求（须在子线程调用），返回内容，失败时返回""
     */
    public static String httpPost(NetRequestConstant nrc) {
        // An explicit requestUrl takes precedence; otherwise methodname is appended to WS_URL, so
        // one of the two must be set.
        String url = nrc.requestUrl != null ? nrc.requestUrl : WS_URL + nrc.methodname;
        Request request;
        // GET sends the map as query parameters and POST sends it as a form body; each value goes
        // through String.valueOf, so a null value is sent as the text "null".
        if (nrc.type == HttpRequestType.GET) {
            HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
            if (nrc.map != null) {
                for (Map.Entry<String, Object> entry : nrc.map.entrySet()) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            request = new Request.Builder().url(builder.build()).get().build();
        } else {
            FormBody.Builder body = new FormBody.Builder();
            if (nrc.map != null) {
                for (Map.Entry<String, Object> entry : nrc.map.entrySet()) {
                    body.add(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            request = new Request.Builder().url(url).post(body.build()).build();
        }
        try {
            Response response = client.newCall(request).execute();
            // Any HTTP status returns its body; only transport failures yield the empty string.
            return response.body().string();
        } catch (IOException e) {
            Log.i("NetUtil", url + " " + e.getMessage());
            return "";
        }
    }

    /**
     * OSS客户端，上传时才向服务器取临时凭证
     */
    public static OSS initOSS() {
        OSSFederationCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                try {
                    // This is a blocking Retrofit call, run on whichever thread the SDK uses to
                    // request credentials.
                    String res = HttpManager.retrofit.create(HttpService.class).getSTSToken().execute().body();
                    // If data is missing, parseJsonobject returns null and the following
                    // parseString throws, which the catch turns into a ClientException; missing
                    // fields on their own become empty strings.
                    JSONObject data = JSONCatch.parseJsonobject("data", new JSONObject(res));
                    return new OSSFederationToken(JSONCatch.parseString("AccessKeyId", data),
                            JSONCatch.parseString("AccessKeySecret", data),
                            JSONCatch.parseString("SecurityToken", data),
                            JSONCatch.parseString("Expiration", data));
                } catch (Exception e) {
                    throw new ClientException(e);
                }
            }
        };
        return new OSSClient(MyApp.getInstance(), OSS_ENDPOINT, provider);
    }

    /**
     * 逐张上传图片（须在子线程调用），返回上传成功的图片地址，以","分隔
     */
    public static String uploadPic(OSS oss, List<String> paths) {
        StringBuilder urls = new StringBuilder();
        for (String path : paths) {
            path = path.trim();
            // The object key is the directory plus the bare file name, so two files with the same
            // name map to the same key.
            String key = OSS_DIR + new File(path).getName();
            try {
                oss.putObject(new PutObjectRequest(OSS_BUCKET, key, path));
                if (urls.length() > 0) {
                    urls.append(",");
                }
                urls.append(oss.presignPublicObjectURL(OSS_BUCKET, key));
            } catch (ClientException e) {
                Log.i("NetUtil", "upload " + path + " " + e.getMessage());
            } catch (ServiceException e) {
                Log.i("NetUtil", "upload " + path + " " + e.getMessage());
            }
        }
        return urls.toString();
    }
}
