// Stand-in for the Xiaomi push SDK (not served by any registry): no push server exists here, so the
// client only keeps the account set for this device.
package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Context and category are ignored; one static account is kept.
 */
public class MiPushClient {

    private static String userAccount;

    public static void setUserAccount(Context context, String userAccount, String category) {
        MiPushClient.userAccount = userAccount;
    }

    /** The account last set, as the push server would hold it. */
    public static String getUserAccount() {
        return userAccount;
    }
}
