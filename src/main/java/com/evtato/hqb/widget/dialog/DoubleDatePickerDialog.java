/*
 * Builds an AlertDialog around a view holding two date pickers, and gives both the same starting
 * date and the same limits. OK reads both pickers and passes them, with their values, to the
 * callback, then closes the dialog. Cancel only closes it.
 */
package com.evtato.hqb.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.SDDoubleDatePickerDialogView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 选择开始和结束日期的对话框，内容用 SDDoubleDatePickerDialogView；
 * 两个日期都限制在 minDate~maxDate（yyyy-MM-dd）之间，确定后回调 OnDateSetListener。
 */
public class DoubleDatePickerDialog extends AlertDialog {

    public interface OnDateSetListener {
        void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int startDayOfMonth,
                       DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth);
    }

    /**
     * monthOfYear counts from 0, as DatePicker.init expects.
     */
    public DoubleDatePickerDialog(Context context, int theme, final OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth, String minDate, String maxDate) {
        super(context, theme);
        SDDoubleDatePickerDialogView view = new SDDoubleDatePickerDialogView(context);
        final DatePicker start = (DatePicker) view.findViewById(R.id.sd_doubleTimePicker_start_dp);
        final DatePicker end = (DatePicker) view.findViewById(R.id.sd_doubleTimePicker_end_dp);
        long min = parse(minDate);
        long max = parse(maxDate);
        for (DatePicker picker : new DatePicker[]{start, end}) {
            // The null listener means picker changes are read only when OK is pressed.
            picker.init(year, monthOfYear, dayOfMonth, null);
            // A limit of 0 comes from an empty or unparsable string and leaves that side
            // unlimited.
            if (min > 0) {
                picker.setMinDate(min);
            }
            if (max > 0) {
                picker.setMaxDate(max);
            }
        }
        view.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.setMakeSureButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    start.clearFocus();
                    end.clearFocus();
                    // The months passed back come straight from getMonth, so they are 0-based,
                    // unlike the formatted strings in RepairTimeView.
                    callBack.onDateSet(start, start.getYear(), start.getMonth(), start.getDayOfMonth(),
                            end, end.getYear(), end.getMonth(), end.getDayOfMonth());
                }
                dismiss();
            }
        });
        setView(view);
    }

    /** 解析不了的日期不作限制 */
    private static long parse(String date) {
        if (TextUtils.isEmpty(date)) {
            return 0;
        }
        try {
            // The parsed time is midnight of that day in the default time zone.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
