/*
 * Sends text fields and files to one URL as a single multipart form POST and returns the response
 * body as a string. The call blocks the calling thread until the exchange finishes.
 */
package com.evtato.hqb.utils;

import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 表单方式上传文件（须在子线程调用）
 */
public class MultiUpload {

    /**
     * One client is shared by all instances, with 60-second read and write limits and a 30-second
     * connect limit.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private String url;

    public MultiUpload(String url) {
        this.url = url;
    }

    /**
     * @param texts 文字参数
     * @param files 文件及其参数名
     * @return 返回内容，失败时返回""
     */
    public String upload(List<BasicNameValuePair> texts, HashMap<File, String> files) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (BasicNameValuePair text : texts) {
            body.addFormDataPart(text.getName(), String.valueOf(text.getValue()));
        }
        for (Map.Entry<File, String> file : files.entrySet()) {
            body.addFormDataPart(file.getValue(), file.getKey().getName(),
                    RequestBody.create(MediaType.parse("image/*"), file.getKey()));
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try {
            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status, so an error page also comes back as
            // text.
            return response.body().string();
        } catch (IOException e) {
            Log.i("MultiUpload", url + " " + e.getMessage());
            return "";
        }
    }
}
