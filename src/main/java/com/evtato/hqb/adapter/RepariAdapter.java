/*
 * Binds repair orders to list rows. getView reuses a recycled row through its ViewHolder tag,
 * reads one Reparis by position and writes five labels, passing each field through text(). The
 * list is held by reference, and setList swaps it without a redraw, so the caller must call
 * notifyDataSetChanged after setList.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.Reparis;

import java.util.List;

/**
 * Repair orders of the flats (getFlatRepairList).
 */
public class RepariAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount and getItem call it directly; an empty list is how the
     * adapter shows no rows.
     */
    private List<Reparis> list;
    private LayoutInflater inflater;

    public RepariAdapter(Context context, List<Reparis> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The caller redraws after setList.
     */
    public void setList(List<Reparis> list) {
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
        // The position doubles as the id, so ids belong to positions rather than to orders and
        // shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing false lets the ListView attach the row itself while the parent's layout
            // params are still applied.
            convertView = inflater.inflate(R.layout.cell_repair, parent, false);
            holder.project = (TextView) convertView.findViewById(R.id.cell_repair_project);
            holder.state = (TextView) convertView.findViewById(R.id.cell_repair_state);
            holder.address = (TextView) convertView.findViewById(R.id.cell_repair_address);
            holder.detail = (TextView) convertView.findViewById(R.id.cell_repair_detail);
            holder.time = (TextView) convertView.findViewById(R.id.cell_repair_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reparis repair = list.get(position);
        // Fields absent from the reply stay null and show as empty text.
        holder.project.setText(text(repair.getRepairs_proName()));
        holder.state.setText(text(repair.getRepairs_state()));
        holder.address.setText("报修地址：" + text(repair.getRepairs_address()));
        holder.detail.setText("报修内容：" + text(repair.getRepairs_proDetail()));
        // Order number and add time share one label, separated by two spaces; with orderNo A1 and
        // no add time, the text is the label, A1 and two trailing spaces.
        holder.time.setText("单号：" + text(repair.getRepairs_orderNo()) + "  " + text(repair.getRepairs_addTime()));
        return convertView;
    }

    private String text(String s) {
        return s == null ? "" : s;
    }

    class ViewHolder {
        TextView project;
        TextView state;
        TextView address;
        TextView detail;
        TextView time;
    }
}
