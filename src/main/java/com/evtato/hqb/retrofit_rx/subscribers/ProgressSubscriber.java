/*
 * Receives the string result of one request. onStart shows a loading dialog when the BaseApi asks
 * for one and an activity is still reachable, and onCompleted and onError close it. An error
 * becomes a short toast, and results and errors go on to the listener along with the request's
 * method name. The activity and listener are held through soft references, so either may be gone
 * when a callback runs, and each callback checks for that.
 */
package com.evtato.hqb.retrofit_rx.subscribers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evtato.hqb.retrofit_rx.Api.BaseApi;
import com.evtato.hqb.retrofit_rx.exception.HttpTimeException;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.lang.ref.SoftReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import rx.Subscriber;

/**
 * 请求的订阅者：按BaseApi的设置显示加载框，结果和错误交给HttpOnNextListener
 * 没有界面(服务里调用)时不显示加载框和提示
 */
public class ProgressSubscriber extends Subscriber<String> {
    private BaseApi api;
    private SoftReference<HttpOnNextListener> listener;
    private SoftReference<RxAppCompatActivity> activity;
    private ProgressDialog dialog;

    public ProgressSubscriber(BaseApi api, SoftReference<HttpOnNextListener> listener,
                              SoftReference<RxAppCompatActivity> activity) {
        this.api = api;
        this.listener = listener;
        this.activity = activity;
    }

    private Context getContext() {
        return activity == null ? null : activity.get();
    }

    @Override
    public void onStart() {
        showProgressDialog();
    }

    private void showProgressDialog() {
        Context context = getContext();
        // No dialog is shown without a live context, which is also the case when activity was
        // passed as null.
        if (!api.isShowProgress() || context == null) {
            return;
        }
        // The dialog is built once and reused if onStart runs again for this subscriber.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("正在加载...");
            dialog.setCanceledOnTouchOutside(false);
            // Cancelling with the back key follows api.isCancel(), while touching outside the
            // dialog never cancels it.
            dialog.setCancelable(api.isCancel());
            if (api.isCancel()) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Cancelling the dialog unsubscribes, which stops the request; the
                        // isUnsubscribed check avoids unsubscribing twice.
                        if (!isUnsubscribed()) {
                            unsubscribe();
                        }
                    }
                });
            }
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onCompleted() {
        dismissProgressDialog();
    }

    @Override
    public void onError(Throwable e) {
        dismissProgressDialog();
        Context context = getContext();
        if (context != null) {
            // Connection failures and socket timeouts share one fixed message, HttpTimeException
            // shows its own message, and any other error gets a prefix.
            if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
                Toast.makeText(context, "网络中断，请检查您的网络状态", Toast.LENGTH_SHORT).show();
            } else if (e instanceof HttpTimeException) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "错误" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // The listener is told of every error, even when no toast could be shown.
        if (listener.get() != null) {
            listener.get().onError(e);
        }
    }

    @Override
    public void onNext(String result) {
        if (listener.get() != null) {
            // getMothed() lets one listener tell apart the responses of different requests.
            listener.get().onNext(result, api.getMothed());
        }
    }
}
