/*
 * Returns the absolute path of the app-specific external files directory when external storage is
 * mounted, otherwise the internal files directory.
 */
package com.evtato.hqb.utils.constants;

import android.content.Context;
import android.os.Environment;

/**
 * 文件目录
 */
public class FlieUtils {

    /**
     * 本应用的文件目录：有SD卡时用SD卡上的，否则用内部的
     */
    public static String getFileRoot(Context context) {
        // getExternalFilesDir can return null even when the storage state is mounted, hence the
        // second check.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null) {
            return context.getExternalFilesDir(null).getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
