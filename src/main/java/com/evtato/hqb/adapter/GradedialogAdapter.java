/*
 * Binds an array of key labels to keypad buttons and forwards each press to onKey. The default
 * onKey casts the context to GradeDialogActivity, so the base adapter needs that activity as its
 * context. Subclasses change only onKey, so the grid and its binding stay shared.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeDialogActivity;

/**
 * Digit keys of the score keypad (gv_grade_g). A key press appends its digit through the
 * dialog's changeSrcoe; zero, delete and OK are separate buttons of the dialog.
 */
public class GradedialogAdapter extends BaseAdapter {

    /**
     * Protected, so subclass onKey overrides can cast it to their own activity.
     */
    protected Context context;
    private String[] keys;
    private LayoutInflater inflater;

    public GradedialogAdapter(Context context, String[] keys) {
        this.context = context;
        this.keys = keys;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Hands the pressed digit to the dialog. The KD and SD keypads override this for their own
     * dialog activities.
     */
    protected void onKey(String key) {
        ((GradeDialogActivity) context).changeSrcoe(key);
    }

    @Override
    public int getCount() {
        return keys.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the key label.
        return keys[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_keypad, parent, false);
            holder.key = (Button) convertView.findViewById(R.id.cell_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Label and listener are both set on every bind, since a recycled button would otherwise
        // keep the label and key of the position it was first bound to.
        holder.key.setText(keys[position]);
        //按键输入分数
        holder.key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the label at press time, using the position captured for this bind.
                onKey(keys[position]);
            }
        });
        return convertView;
    }

    class ViewHolder {
        Button key;
    }
}
