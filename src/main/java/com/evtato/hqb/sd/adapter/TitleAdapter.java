/*
 * Title strip adapter built on GradeRankLabelAdapter that lets the caller swap the title list and
 * move the highlighted tab.
 */
package com.evtato.hqb.sd.adapter;

import android.content.Context;

import com.evtato.hqb.adapter.GradeRankLabelAdapter;

import java.util.ArrayList;

/**
 * Tab titles of SDGradeActivity (寝室, 床位, 违章, 拍照), the current page drawn blue.
 */
public class TitleAdapter extends GradeRankLabelAdapter {

    public TitleAdapter(ArrayList<String> list, Context context) {
        // The superclass takes context first, so the arguments are swapped here.
        super(context, list);
    }

    /**
     * The caller redraws after setList.
     */
    public void setList(ArrayList<String> list) {
        this.list = list;
    }

    /**
     * Redraws at once; the caller only switches the page after it.
     */
    public void setIndex(int index) {
        setSelectIndex(index);
        notifyDataSetChanged();
    }
}
