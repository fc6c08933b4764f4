/*
 * Binds Worker entries to list rows. getView inflates a row only when no recycled one is given,
 * caches its three labels in a ViewHolder tag and fills in the name, work number and contact of
 * the worker at that position. setWorkerList swaps the backing list and redraws at once, so
 * callers need no extra notify call.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.Worker;

import java.util.List;

/**
 * Workers of the category picked in the list beside it (ClassifyAdapter).
 */
public class WorkerAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount, getItem and getView all read it without a check.
     */
    private List<Worker> workerList;
    private LayoutInflater inflater;

    public WorkerAdapter(Context context, List<Worker> workerList) {
        this.workerList = workerList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list and redraws, as ClassifyAdapter.setClassifyList does.
     */
    public void setWorkerList(List<Worker> workerList) {
        this.workerList = workerList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return workerList.size();
    }

    @Override
    public Object getItem(int position) {
        return workerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow rows rather than workers and change when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_worker, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.cell_worker_name);
            holder.workno = (TextView) convertView.findViewById(R.id.cell_worker_no);
            holder.phone = (TextView) convertView.findViewById(R.id.cell_worker_phone);
            // The tag lets the else branch skip the three findViewById calls for every recycled
            // row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Worker worker = workerList.get(position);
        holder.name.setText(worker.getName());
        holder.workno.setText("工号：" + worker.getWorkno());
        holder.phone.setText("联系方式：" + worker.getLxfs());
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView workno;
        TextView phone;
    }
}
