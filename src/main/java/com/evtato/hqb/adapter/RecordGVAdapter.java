/*
 * The constructor reads once whether the signed-in admin has records for each item, with one
 * GradeService query per item, and keeps the flags in an array aligned with the list. getView
 * formats each item by type and shows 已打分 or 未打分 from that array. It also colours the current
 * position and gives every cell a click listener that either opens the statistics screen or shows
 * a toast that there are no records.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeStatisticalActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.List;

/**
 * Grid of the grading records by week (type 0, items are week numbers), month (type 2, items
 * "yyyy-MM") or spot check (type 3, items are check dates). Each item is the date value g_table
 * keeps for that type. The current week or month is drawn blue; a cell with records opens
 * GradeStatisticalActivity for that date.
 */
public class RecordGVAdapter extends BaseAdapter {

    private List<String> list;
    /**
     * Position in the list of the current week or month; a value outside the list highlights
     * nothing.
     */
    private int current;
    private Context context;
    private int type;
    private LayoutInflater inflater;
    /**
     * Whether the admin has records for each item, read once here.
     */
    private boolean[] graded;

    public RecordGVAdapter(List<String> list, int current, Context context, int type) {
        this.list = list;
        this.current = current;
        this.context = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
        GradeService service = new GradeService(context);
        String adminid = SharePreUtils.read(context, "adminid");
        // The flags are sized from the list now, so the list must keep its length for the
        // adapter's lifetime; later changes to its contents are not queried again.
        graded = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            graded[i] = service.isGradedRecord(list.get(i), type, adminid);
        }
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.cell_record, parent, false);
            holder.name = (TextView) convertView.findViewById(R.id.cell_record_name);
            holder.state = (TextView) convertView.findViewById(R.id.cell_record_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String item = list.get(position);
        switch (type) {
            case 0://周
                // Week 12 shows as "第12周".
                holder.name.setText("第" + item + "周");
                break;
            case 2://月 yyyy-MM
                String[] ym = item.split("-");
                // Integer.valueOf drops the leading zero, so "2017-03" shows as "2017年3月".
                holder.name.setText(ym[0] + "年" + Integer.valueOf(ym[1]) + "月");
                break;
            // Any other type, spot checks included, shows the item text as is.
            default://抽查日期
                holder.name.setText(item);
                break;
        }
        // The text comes from flags read at construction, so records added later show only in a
        // new adapter.
        holder.state.setText(graded[position] ? "已打分" : "未打分");
        // Colours are set on every bind because cells are recycled.
        if (position == current) {
            convertView.setBackgroundResource(R.drawable.cell_chosen);
            holder.name.setTextColor(context.getResources().getColor(R.color.cell_text_chosen));
            holder.state.setTextColor(context.getResources().getColor(R.color.cell_text_chosen));
        } else {
            convertView.setBackgroundResource(R.drawable.cell_bg);
            holder.name.setTextColor(context.getResources().getColor(R.color.cell_text));
            holder.state.setTextColor(context.getResources().getColor(
                    graded[position] ? R.color.cell_graded : R.color.cell_text_gray));
        }
        //查看该日期各寝室的打分情况
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every cell carries this listener, so the grid's own item click never fires for
                // these cells; only graded items open the statistics screen.
                if (graded[position]) {
                    Intent intent = new Intent(context, GradeStatisticalActivity.class);
                    // The same string used for the lookup is passed with the type, so the
                    // statistics screen queries the same records.
                    intent.putExtra("date", list.get(position));
                    intent.putExtra("type", type);
                    context.startActivity(intent);
                } else {
                    // Ungraded items stay tappable but only show a toast.
                    Toast.makeText(context, "暂无打分记录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView state;
    }
}
