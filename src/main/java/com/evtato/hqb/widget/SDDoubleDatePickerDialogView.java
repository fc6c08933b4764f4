/*
 * Lays out a start and an end DatePicker with cancel and confirm buttons, and exposes the two
 * selected dates as strings or yyyyMMdd integers. initView inflates the layout into this view in
 * every constructor, so the button setters and date getters can be used right after construction.
 * Click handling is left to the listeners the caller attaches.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.evtato.hqb.R;

import java.util.Locale;

/**
 * 类说明：带取消按钮和确定按钮的双时间控件
 */
public class SDDoubleDatePickerDialogView extends LinearLayout {

    private Context context;

    private Button cancel_btn;
    private Button makeSure_btn;
    private DatePicker start_dp;
    private DatePicker end_dp;

    public SDDoubleDatePickerDialogView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public SDDoubleDatePickerDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SDDoubleDatePickerDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this view as the root with attachToRoot true adds the layout's views as
        // children, so the findViewById calls below search this view's own subtree.
        LayoutInflater.from(context).inflate(R.layout.sd_double_time_picker_view, this, true);
        start_dp = (DatePicker) findViewById(R.id.sd_doubleTimePicker_start_dp);
        end_dp = (DatePicker) findViewById(R.id.sd_doubleTimePicker_end_dp);
        cancel_btn = (Button) findViewById(R.id.sd_doubleTimePicker_cancel_btn);
        makeSure_btn = (Button) findViewById(R.id.sd_doubleTimePicker_makeSure_btn);
    }

    /**
     * 设置取消按钮点击事件
     */
    public void setCancelButtonClickListener(View.OnClickListener onClickListener) {
        cancel_btn.setOnClickListener(onClickListener);
    }

    /**
     * 设置确定按钮点击事件
     */
    public void setMakeSureButtonClickListener(View.OnClickListener onClickListener) {
        makeSure_btn.setOnClickListener(onClickListener);
    }

    /**
     * 获取起始时间
     */
    public String getStartTime() {
        // DatePicker months are zero-based, hence the +1. Fields are not zero-padded, so month
        // index 2 and day 5 end the string with "-3-5".
        String startTimeString = new StringBuffer().append(start_dp.getYear()).append("-").append(start_dp.getMonth() + 1).append("-").append(start_dp.getDayOfMonth()).toString();
        return startTimeString;
    }

    /**
     * 获取结束时间
     */
    public String getEndTime() {
        String endTimeString = new StringBuffer().append(end_dp.getYear()).append("-").append(end_dp.getMonth() + 1).append("-").append(end_dp.getDayOfMonth()).toString();
        return endTimeString;
    }

    /**
     * 获取起始时间（yyyyMMdd形式的整数）
     */
    public int getStartTimeInt() {
        // %02d pads month and day to two digits, so month index 2 and day 5 append 0305 to the
        // year. For four-digit years this gives an eight-digit number that orders like the date
        // and fits in an int.
        String startTimeString = String.format(Locale.US, "%d%02d%02d", start_dp.getYear(), start_dp.getMonth() + 1, start_dp.getDayOfMonth());
        return Integer.parseInt(startTimeString);
    }

    /**
     * 获取结束时间（yyyyMMdd形式的整数）
     */
    public int getEndTimeInt() {
        String endTimeString = String.format(Locale.US, "%d%02d%02d", end_dp.getYear(), end_dp.getMonth() + 1, end_dp.getDayOfMonth());
        return Integer.parseInt(endTimeString);
    }

}
