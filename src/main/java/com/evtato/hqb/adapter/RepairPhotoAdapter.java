/*
 * Reuses PhotoGrideViewAdapter unchanged for repair-order photos; the constructor only passes the
 * list of strings and the context on.
 */
package com.evtato.hqb.adapter;

import android.content.Context;

import java.util.List;

/**
 * Photos of a new repair order (JPG files), with the take-picture cell at the end.
 */
public class RepairPhotoAdapter extends PhotoGrideViewAdapter {

    public RepairPhotoAdapter(List<String> list, Context context) {
        super(list, context);
    }
}
