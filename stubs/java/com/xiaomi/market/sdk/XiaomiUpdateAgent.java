// Stand-in for the Xiaomi market update SDK (not served by any registry): there is no market here,
// so the check always finds no update and shows nothing.
package com.xiaomi.market.sdk;

import android.content.Context;

/**
 * update ignores its context and returns at once.
 */
public class XiaomiUpdateAgent {

    public static void update(Context context) {
        // no newer version in the market
    }
}
