/*
 * Sends API requests through Retrofit with RxJava. A static block builds one shared OkHttpClient
 * and Retrofit when the class loads, with 50-second timeouts and request logging. Each instance
 * holds soft references to a result listener and an activity. A BaseApi supplies the Observable,
 * and the instance adds retry, lifecycle binding and threading. It then hands the mapped result to
 * a ProgressSubscriber, which reports to the listener.
 */
package com.evtato.hqb.retrofit_rx.http;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.evtato.hqb.retrofit_rx.Api.BaseApi;
import com.evtato.hqb.retrofit_rx.exception.RetryWhenNetworkException;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.retrofit_rx.subscribers.ProgressSubscriber;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.lang.ref.SoftReference;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 用于访问网络
 */

public class HttpManager {
    private static OkHttpClient mOkHttpClient;
    public static Retrofit retrofit;

    static {
        initOkHttpClient();
    }

    /**
     * Soft references let the listener and activity be reclaimed while a request is pending, so
     * get() may return null.
     */
    private SoftReference<HttpOnNextListener> onNextListener;
    private SoftReference<RxAppCompatActivity> appCompatActivity;

    public HttpManager(HttpOnNextListener onNextListener, RxAppCompatActivity appCompatActivity) {
        this.onNextListener = new SoftReference<>(onNextListener);
        this.appCompatActivity = new SoftReference<>(appCompatActivity);
    }

    /**
     * Leaves appCompatActivity null, yet both request methods call appCompatActivity.get(), so
     * those paths need the two-argument constructor.
     */
    public HttpManager(HttpOnNextListener onNextListener) {
        this.onNextListener = new SoftReference<>(onNextListener);
    }

    /**
     * 处理Http的请求
     *
     * @param basePar API基类对象
     */

    public void doHttpDeal(BaseApi basePar) {
        // Creates a new service proxy on every call, but it always comes from the shared static
        // Retrofit.
        HttpService httpService = retrofit.create(HttpService.class);
        ProgressSubscriber subscriber = new ProgressSubscriber(basePar, onNextListener, appCompatActivity);
        // Retries for network errors come first, so lifecycle unbinding also stops pending
        // retries. The call subscribes on the IO scheduler, and basePar's map step runs on the
        // main thread because it follows observeOn.
        Observable observable = basePar.getObservable(httpService)
                .retryWhen(new RetryWhenNetworkException())
                .compose(appCompatActivity.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(basePar);
        observable.subscribe(subscriber);
    }

    /**
     * 使用短超时的独立客户端处理Http请求
     * @param basePar API基类对象
     */
    public void doHttpVersion(BaseApi basePar) {
        // Builds a separate client per call with 2-second connect and 1-second read and write
        // timeouts, so a slow server fails fast instead of waiting the shared client's 50 seconds.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient HttpClient = new OkHttpClient.Builder()

                .addInterceptor(interceptor)
                .addNetworkInterceptor(new StethoInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(1, TimeUnit.SECONDS)
                .writeTimeout(1, TimeUnit.SECONDS)
                .build();
        // Same converter, adapter and base URL as the shared Retrofit; only the client differs.
        Retrofit retrofit = new Retrofit.Builder()

                .client(HttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://server.example/apartment/")
                .build();

        HttpService httpService = retrofit.create(HttpService.class);
        ProgressSubscriber subscriber = new ProgressSubscriber(basePar, onNextListener, appCompatActivity);
        Observable observable = basePar.getObservable(httpService)
                .retryWhen(new RetryWhenNetworkException())
                .compose(appCompatActivity.get().bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(basePar);
        observable.subscribe(subscriber);
    }
    /**
     * Runs only from the static initializer. Because of the null check, the synchronized block
     * builds the client only when none exists yet.
     */
    private static void initOkHttpClient() {

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        if (mOkHttpClient == null) {
            synchronized (HttpManager.class) {
                mOkHttpClient = new OkHttpClient.Builder()

                        .addInterceptor(interceptor)
                        .addNetworkInterceptor(new StethoInterceptor())
                        .retryOnConnectionFailure(true)
                        .connectTimeout(50, TimeUnit.SECONDS)

                        .readTimeout(50,TimeUnit.SECONDS)
                        .build();
            }
        }
        // Scalars conversion means responses arrive as raw strings, left for each BaseApi's map
        // step to parse.
        retrofit = new Retrofit.Builder()
                .client(mOkHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl("http://server.example/apartment/")
                .build();
    }
}
