/*
 * Keypad adapter whose key presses are forwarded as score changes to the hosting
 * SDGradeDialogActivity.
 */
package com.evtato.hqb.sd.adapter;

import android.content.Context;

import com.evtato.hqb.adapter.GradedialogAdapter;
import com.evtato.hqb.sd.SDGradeDialogActivity;

/**
 * Score keypad of SDGradeDialogActivity.
 */
public class SDGradedialogAdapter extends GradedialogAdapter {

    public SDGradedialogAdapter(Context context, String[] keys) {
        super(context, keys);
    }

    /**
     * context must be an SDGradeDialogActivity, or the cast throws ClassCastException on the first
     * key press.
     */
    @Override
    protected void onKey(String key) {
        ((SDGradeDialogActivity) context).changeSrcoe(key);
    }
}
