/*
 * Reads this app's own version code and version name from the package manager, falling back to 0
 * or an empty string if the lookup fails.
 */
package com.evtato.hqb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本应用的版本信息
 */
public final class AppUtils {

    public static int getVerCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String getVerName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
