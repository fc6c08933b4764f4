/*
 * Small dialog helpers. One moves an existing dialog's window to the bottom of the screen at full
 * width, and the others build and immediately show alert dialogs with fixed button labels.
 */
package com.evtato.hqb.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 对话框工具
 */
public class DialogUtils {

    /**
     * 已显示的对话框贴在屏幕底部，宽度铺满
     */
    public static void getBottom(Dialog dialog) {
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The changed attributes take effect only once they are written back with setAttributes.
        window.setAttributes(lp);
    }

    /**
     * 确定/取消对话框
     */
    public static AlertDialog getConfirmDialog(Activity activity, String title, String message,
                                               DialogInterface.OnClickListener okLis, DialogInterface.OnClickListener cancelLis) {
        // Builder.show() creates and displays the dialog, so the returned AlertDialog is already
        // on screen; a null listener leaves that button only dismissing it.
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", okLis)
                .setNegativeButton("取消", cancelLis)
                .show();
    }

    /**
     * 只有确定按钮的对话框
     */
    public static AlertDialog getDefaultDialog(Activity activity, String title, String message,
                                               DialogInterface.OnClickListener okLis) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", okLis)
                .show();
    }
}
