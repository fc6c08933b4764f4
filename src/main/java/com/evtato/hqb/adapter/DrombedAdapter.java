/*
 * Binds one map per bed to a two-field row: the bed number, parsed as an integer and formatted,
 * and either the student name or 空床位. The list is kept by reference, so the caller's later changes
 * show after a redraw.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Beds of the chosen room (rows of GradeService.selectBedByRoomid): bed number and the student
 * living there, or 空床位 for a bed without studentKey.
 */
public class DrombedAdapter extends BaseAdapter {

    /**
     * Each row is read by the keys bedNo, studentKey and studentName.
     */
    private List<Map<String, Object>> list;
    private LayoutInflater inflater;

    public DrombedAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller redraws after setList.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_bed, parent, false);
            holder.bedNo = (TextView) convertView.findViewById(R.id.cell_bed_no);
            holder.name = (TextView) convertView.findViewById(R.id.cell_bed_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = list.get(position);
        // bedNo is turned into a string and parsed with Integer.valueOf, so it must hold a whole
        // number; a missing bedNo leaves the field empty.
        holder.bedNo.setText(map.get("bedNo") != null
                ? StringUtils.formartNumber(Integer.valueOf(map.get("bedNo") + "")) + "床" : "");
        // A bed counts as empty when studentKey is missing or its text is empty; studentName is
        // then not read.
        if (map.get("studentKey") == null || TextUtils.isEmpty(map.get("studentKey").toString())) {
            holder.name.setText("空床位");
        } else {
            // String concatenation turns any object value into text.
            holder.name.setText(map.get("studentName") + "");
        }
        return convertView;
    }

    class ViewHolder {
        TextView bedNo;
        TextView name;
    }
}
