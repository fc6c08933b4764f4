/*
 * Dialog with a date picker and a 24-hour time picker. Its OK button formats both values into
 * Chinese-style date and time strings for the listener. Either button closes the dialog.
 */
package com.evtato.hqb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evtato.hqb.R;

import java.util.Locale;

/**
 * 报修预约时间：选日期和时间，确定后回调 ("yyyy年MM月dd日", "HH时mm分")。
 */
public class RepairTimeView extends Dialog implements View.OnClickListener {

    public interface OnClickButtonListener {
        void onClickButtonListener(String date, String time);
    }

    /**
     * Optional; when it is null the OK button only closes the dialog.
     */
    private OnClickButtonListener onClickButtonListener;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public RepairTimeView(Context context) {
        super(context, R.style.ShareDialog);
    }

    public void setOnClickButton(OnClickButtonListener listener) {
        this.onClickButtonListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_repair_time);
        ((TextView) findViewById(R.id.widget_dialog_title)).setText(R.string.widget_repair_time_title);
        findViewById(R.id.widget_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.widget_dialog_ok).setOnClickListener(this);
        // The pickers exist only after onCreate, so onClick relies on the dialog having been
        // shown.
        datePicker = (DatePicker) findViewById(R.id.widget_repair_date);
        timePicker = (TimePicker) findViewById(R.id.widget_repair_time);
        timePicker.setIs24HourView(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_dialog_ok && onClickButtonListener != null) {
            // Clearing focus makes each picker take in a value still being typed in its field
            // before that value is read.
            datePicker.clearFocus();
            timePicker.clearFocus();
            // DatePicker months count from 0, hence the +1; %02d pads, so month index 0 becomes
            // "01".
            String date = String.format(Locale.CHINA, "%d年%02d月%02d日",
                    datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
            // Hour 9 and minute 5 give "09时05分".
            String time = String.format(Locale.CHINA, "%02d时%02d分",
                    timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            onClickButtonListener.onClickButtonListener(date, time);
        }
        // Reached for both buttons, so cancel closes the dialog without calling the listener.
        dismiss();
    }
}
