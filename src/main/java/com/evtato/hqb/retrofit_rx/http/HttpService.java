/*
 * Retrofit declarations for the app's HTTP calls, whose String results need a String converter and
 * an RxJava call adapter. Most calls take a full URL at call time, the upload uses a path relative
 * to the base URL, and download streams its body.
 */
package com.evtato.hqb.retrofit_rx.http;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Http请求服务
 */

public interface HttpService {
    /**
     * Params become URL query parameters.
     */
    @GET
    Observable<String> httpGet(@Url String url, @QueryMap Map<String, Object> params);

    @POST
    Observable<String> httpPost(@Url String url, @QueryMap Map<String, Object> params);

    /**
     * The form header changes no encoding: params still go in the query string.
     */
    @Headers("Content-Type:  application/x-www-form-urlencoded")
    @POST
    Observable<String> httpPostBody(@Url String url, @QueryMap Map<String, Object> params);

    @POST("public/uploadfile/upload_img/")
    @Multipart
    Observable<String> uploadImage(@Part MultipartBody.Part peerId, @Part MultipartBody.Part adminId, @Part MultipartBody.Part file);

    /**
     * The absolute URL overrides the base URL, and the Call must be executed or enqueued by the
     * caller.
     */
    @GET("https://server.example/apartment/public/uploadfile/get_sts_token")
    Call<String> getSTSToken();
    Observable<Boolean> sync(List<Map<String, Object>> params);
    /**
     * Streaming leaves the body unbuffered, and start is sent as the Range header, such as
     * bytes=1024- to resume from byte 1024.
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Header("RANGE") String start,@Url String url);
}
