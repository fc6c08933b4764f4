/*
 * Lists the sub-nodes of one grade group, showing each row's item name and mark next to an edit
 * icon. The field index holds the last tapped row, which gets the chosen icon; -1 means no row is
 * chosen. While the host SDGradeActivity has an empty date, tapping a row's score area records
 * that row in index and redraws the list. It then starts SDGradeDialogActivity for a result,
 * passing the position, group position, table, college id and the item itself. When the date is
 * set, the icon is hidden and no tap listener is attached. The context must be an SDGradeActivity.
 */
package com.evtato.hqb.sd.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.sd.SDGradeActivity;
import com.evtato.hqb.sd.SDGradeDialogActivity;
import com.evtato.hqb.sd.entity.SDGradeItem;

import java.util.List;

public class SDGradeItemAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SDGradeItem> list;
    /**
     * Position of the highlighted row; -1 matches no position, so no row is highlighted.
     */
    private int index = -1;
    /**
     * Position of the parent row in the outer grade list, so the dialog's result can be applied to
     * the right group.
     */
    private int groupposition;
    private int table;
    private String collegeid;

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Replaces the rows without refreshing them, so the caller must call notifyDataSetChanged.
     */
    public void setList(List<SDGradeItem> list) {
        this.list = list;
    }

    public SDGradeItemAdapter(List<SDGradeItem> list, Context mContext, int groupposition, int table, String collegeid) {
        this.list = list;
        this.table = table;
        this.collegeid = collegeid;
        this.groupposition = groupposition;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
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
        ViewHodler holder;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_gradeitem, null);
            holder.tv_gradeitem_title = (TextView) convertView.findViewById(R.id.tv_gradeitem_title);
            holder.tv_item_srcoe = (TextView) convertView.findViewById(R.id.tv_item_srcoe);
            holder.tv_item_fen = (TextView) convertView.findViewById(R.id.tv_item_fen);
            holder.iv_item_grade = (ImageView) convertView.findViewById(R.id.iv_item_grade);
            holder.ll_grade_sorce = (LinearLayout) convertView.findViewById(R.id.ll_grade_sorce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }

        final SDGradeItem gradeItem = list.get(position);
        holder.tv_gradeitem_title.setText(gradeItem.getItemname());
        // Joining the mark with an empty string makes it text, so setText never reads it as a
        // resource id.
        holder.tv_item_srcoe.setText(gradeItem.getMark() + "");
        // Only the row whose position equals index gets the chosen icon; every other row is reset
        // to the normal icon.
        if (index == position) {
            holder.iv_item_grade.setImageResource(R.drawable.grade_edit_choosed);
        } else {
            holder.iv_item_grade.setImageResource(R.drawable.grade_edit);
        }

        // The cast needs an SDGradeActivity. An empty or null date means the scores can still be
        // edited.
        if (TextUtils.isEmpty(((SDGradeActivity) mContext).date)) {
            holder.ll_grade_sorce.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // index is set before the redraw, so the tapped row already shows the chosen
                    // icon while the dialog opens.
                    index = position;
                    notifyDataSetChanged();
                    // Opens the score dialog with request code SOCRE. Position plus groupposition
                    // identify the edited sub-node.
                    Intent intent = new Intent(mContext, SDGradeDialogActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("groupposition", groupposition);
                    intent.putExtra("table", table);
                    intent.putExtra("collegeid", collegeid);
                    intent.putExtra("gradeItem", gradeItem);
                    ((SDGradeActivity) mContext).startActivityForResult(intent, SDGradeActivity.SOCRE);
                }
            });
        } else {
            // With a date set, the icon is hidden and the score area gets no listener, so tapping
            // it does nothing.
            holder.iv_item_grade.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHodler {
        private TextView tv_gradeitem_title;
        private TextView tv_item_srcoe;
        private ImageView iv_item_grade;
        private LinearLayout ll_grade_sorce;
        private TextView tv_item_fen;
    }

}
