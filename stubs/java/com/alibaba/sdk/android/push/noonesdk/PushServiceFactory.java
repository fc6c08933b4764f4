// Stand-in for the Aliyun mobile push SDK (not served by any registry). No push server exists here:
// the service keeps the bound account and a device id of its own; messages reach the app's
// MessageReceiver when a run broadcasts them (see MessageReceiver).
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

/**
 * One static Service is handed out, so every caller shares its single random device id and last
 * bound account.
 */
public class PushServiceFactory {

    private static final Service SERVICE = new Service();

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    public static class Service implements CloudPushService {
        private final String deviceId = UUID.randomUUID().toString().replace("-", "");
        private String account;

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.length() == 0) {
                callback.onFailed("-1", "account is empty");
                return;
            }
            this.account = account;
            callback.onSuccess(account);
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        /** The account last bound, as the push server would hold it. */
        public String getAccount() {
            return account;
        }
    }
}
