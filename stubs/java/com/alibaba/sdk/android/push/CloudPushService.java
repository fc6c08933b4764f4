// Stand-in for the Aliyun mobile push SDK (not served by any registry): only the members the app calls.
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    /** Binds the signed-in account to this device, so that pushes can be sent to it. */
    void bindAccount(String account, CommonCallback callback);

    String getDeviceId();
}
