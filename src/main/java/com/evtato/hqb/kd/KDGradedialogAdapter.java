/*
 * Specializes the shared score keypad so that each key it reports goes to the hygiene grading
 * dialog.
 */
package com.evtato.hqb.kd;

import android.content.Context;

import com.evtato.hqb.adapter.GradedialogAdapter;

/**
 * Score keypad of KDGradeDialogActivity.
 */
public class KDGradedialogAdapter extends GradedialogAdapter {

    public KDGradedialogAdapter(Context context, String[] keys) {
        super(context, keys);
    }

    /**
     * Casts context, so the adapter must be built with a KDGradeDialogActivity, or a
     * ClassCastException follows.
     */
    @Override
    protected void onKey(String key) {
        ((KDGradeDialogActivity) context).changeSrcoe(key);
    }
}
