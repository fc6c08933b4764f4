/*
 * Lists category names in a single column and highlights one of them. setCurrentItem and
 * setClassifyList both store the new value and redraw, and getView paints the current row blue and
 * every other row grey.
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
import com.evtato.hqb.entity.Classify;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
    private List<Classify> classifyList;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted until setCurrentItem is called.
     */
    private int currentItem = 0;

    public ClassifyAdapter(List<Classify> elist, Context cont) {
        this.classifyList = elist;
        this.context = cont;
        inflater = LayoutInflater.from(this.context);
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        notifyDataSetChanged();
    }

    public void setClassifyList(List<Classify> list) {
        classifyList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return classifyList.size();
    }

    @Override
    public Object getItem(int i) {
        return classifyList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder holder;
        // The holder kept in the view's tag saves the name lookup when a row view is reused.
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.group, null);
            holder.name = (TextView) v.findViewById(R.id.groupto);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Both colours are set on each bind because a reused row may still carry the other one.
        if (currentItem == i) {
            holder.name.setBackgroundColor(context.getResources().getColor(R.color.group_blue));
        } else {
            holder.name.setBackgroundColor(context.getResources().getColor(R.color.group_gray));
        }
        // A null or empty name shows as empty text.
        holder.name.setText(!TextUtils.isEmpty(classifyList.get(i).getName()) ? classifyList.get(i).getName() : "");
        return v;
    }

    class ViewHolder {
        TextView name;
    }
}
