/*
 * Binds a string list into label cells, drawing the one at selectIndex in the chosen style and
 * every other one in the normal style. Selection is a plain index with no bounds check, and the
 * adapter reads it only during getView.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;

import java.util.List;

/**
 * Row of text labels with one selected label drawn blue; used for the grade levels (A-E) of the
 * daily check. The caller redraws after setSelectIndex.
 */
public class GradeRankLabelAdapter extends BaseAdapter {

    /**
     * Protected so subclasses can read the labels.
     */
    protected List<String> list;
    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 means no label is selected.
     */
    private int selectIndex = -1;

    public GradeRankLabelAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Lets the caller read back which label was picked, -1 if none.
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    public void setSelectIndex(int selectIndex) {
        // Values outside 0 to size - 1, such as -1, leave every label unselected; nothing is
        // redrawn until the caller notifies.
        this.selectIndex = selectIndex;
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
            convertView = inflater.inflate(R.layout.cell_label, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.cell_label_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getItem returns the same string shown here.
        holder.label.setText(list.get(position));
        // Both states are set on every bind because cells are recycled.
        if (position == selectIndex) {
            holder.label.setBackgroundResource(R.drawable.cell_chosen);
            // Colours are read from resources on each bind.
            holder.label.setTextColor(context.getResources().getColor(R.color.cell_text_chosen));
        } else {
            holder.label.setBackgroundResource(R.drawable.cell_bg);
            holder.label.setTextColor(context.getResources().getColor(R.color.cell_text));
        }
        return convertView;
    }

    class ViewHolder {
        TextView label;
    }
}
