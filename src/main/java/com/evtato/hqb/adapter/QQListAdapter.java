/*
 * Adds no behaviour of its own; the constructor passes every argument unchanged to
 * RoomCheckAdapter, which holds all the list logic.
 */
package com.evtato.hqb.adapter;

import android.content.Context;

import com.evtato.hqb.widget.QQListView;

import java.util.List;
import java.util.Map;

/**
 * Floor/room list beside the flat list (FlatActivity and its subclasses, DromInfoActivity,
 * GradeRankActivity). It is RoomCheckAdapter under the name those screens use: the pinned group
 * header, the highlighted room set by setPindex/setCindex and, inside GradeActivity, the graded
 * rooms drawn green.
 */
public class QQListAdapter extends RoomCheckAdapter {

    public QQListAdapter(Context context, QQListView listview, List<? extends Map<String, ?>> groupData,
                         int expandedGroupLayout, String[] groupFrom,
                         int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
                         int childLayout, String[] childFrom, int[] childTo) {
        // The QQListView, data and layouts are forwarded in the same order as received.
        super(context, listview, groupData, expandedGroupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo);
    }
}
