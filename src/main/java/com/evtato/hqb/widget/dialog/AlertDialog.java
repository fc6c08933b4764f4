/*
 * Builds a custom confirmation dialog through a fluent chain and shows it. The constructor keeps
 * the default display, builder() inflates the layout, looks up its text views and buttons and
 * creates the styled Dialog, and the setters fill those views and wire the buttons before show()
 * displays it. builder() must run before any setter or show(), because each of them uses views or
 * the Dialog that builder() assigns and would otherwise hit a null field. An empty string passed
 * to a text setter selects a fixed default label instead.
 */
package com.evtato.hqb.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;

public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private RelativeLayout lLayout_bg;
    private TextView dialog_room;
    private TextView dialog_name;
    private TextView dialog_content;
    private Button btn_ok;
    private Button btn_cancel;
    private Display display;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The display is kept only so builder() can size the dialog background from its width.
        display = windowManager.getDefaultDisplay();
    }

    public AlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_returnkey, null);
        // 获取自定义Dialog布局中的控件
        lLayout_bg = (RelativeLayout) view.findViewById(R.id.lLayout_bg);
        dialog_room = (TextView) view.findViewById(R.id.dialog_room);
        dialog_name = (TextView) view.findViewById(R.id.dialog_name);
        dialog_content = (TextView) view.findViewById(R.id.dialog_content);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public AlertDialog setRoom(String room) {
        showTitle = true;
        // Only exactly "" falls back to the default label. "".equals(null) is false, so null goes
        // straight to setText.
        if ("".equals(room)) {
            dialog_room.setText("宿舍的");
        } else {
            dialog_room.setText(room);
        }
        return this;
    }

    public AlertDialog setName(String name) {
        showMsg = true;
        if ("".equals(name)) {
            dialog_name.setText("人名");
        } else {
            dialog_name.setText(name);
        }
        return this;
    }

    public AlertDialog setContent(String content) {
        showMsg = true;
        if ("".equals(content)) {
            dialog_content.setText("来归还钥匙啦？");
        } else {
            dialog_content.setText(content);
        }
        return this;
    }

    /**
     * Passing false stops the back key from closing the dialog. The buttons still dismiss it
     * through their own handlers.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if ("".equals(text)) {
            btn_ok.setText("确认归还");
        } else {
            btn_ok.setText(text);
        }
        // The caller's listener runs before dismissal, so it can still read the dialog's views.
        // The listener must be non-null, or the click throws.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if ("".equals(text)) {
            btn_cancel.setText("我点错了");
        } else {
            btn_cancel.setText(text);
        }
        // Same order as the positive button: the caller's callback first, then dismiss.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    private void setLayout() {
        // With neither button configured, the OK button still gets a handler that closes the
        // dialog. The cancel button gets no handler in that case.
        if (!showPosBtn && !showNegBtn) {
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public void show() {
        // setLayout() runs just before showing so it sees which button setters were called.
        setLayout();
        dialog.show();
    }
}
