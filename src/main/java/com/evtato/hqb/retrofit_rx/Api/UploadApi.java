/*
 * Request descriptor for uploading one image as a multipart POST. The constructor fixes its method
 * name, turns off the progress indicator and disables caching. The caller supplies the file part
 * through setPart before the request runs. getObservable then adds the stored token and school
 * code as text form fields.
 */
package com.evtato.hqb.retrofit_rx.Api;

import com.evtato.hqb.retrofit_rx.http.HttpService;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.application.MyApp;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;

/**
 * <p>
 * 类描述文件访问类
 */
public class UploadApi extends BaseApi {
    private MultipartBody.Part part;

    public UploadApi() {
        setShowProgress(false);
        setMothed("uploadImg");
        setCache(false);
    }

    public MultipartBody.Part getPart() {
        return part;
    }

    public void setPart(MultipartBody.Part part) {
        this.part = part;
    }


    @Override
    public Observable getObservable(HttpService methods) {
        // Token and school code are read from shared preferences on every call, so a value saved
        // after this object was built is still sent.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), SharePreUtils.read(MyApp.getInstance(), "token"));
        MultipartBody.Part adminid = MultipartBody.Part.createFormData("token", null, requestBody);
        RequestBody requestBody1 = RequestBody.create(MediaType.parse("text/plain"), SharePreUtils.read(MyApp.getInstance(), "schoolCode"));
        MultipartBody.Part schoolCode = MultipartBody.Part.createFormData("schoolcode", null, requestBody1);
        // Part order matters: the token goes first and the school code second, matching the
        // positional parameters of uploadImage.
        return methods.uploadImage(adminid, schoolCode, getPart());
    }
}
