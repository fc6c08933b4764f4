/*
 * Supplies the rows of a score-item list. Each row shows the item's title, its current mark and an
 * edit icon that is highlighted for the last tapped row. The context passed in must be a
 * KDGradeActivity, because getView reads its date field. When that date is empty, the score area
 * opens KDGradeDialogActivity for a result, passing the row position, table and group position so
 * the returned score can be matched to this item. When a date is set, the icon is hidden and no
 * handler is attached.
 */
package com.evtato.hqb.kd;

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

import java.util.List;

public class KDGradeItemAdapter extends BaseAdapter {

    private List<KDGradeItem> list;
    private LayoutInflater inflater;
    private Context mContext;
    private int table, groupposition;
    /**
     * Position of the highlighted row; -1 matches no row because positions start at 0.
     */
    private int index = -1;

    public KDGradeItemAdapter(List<KDGradeItem> list, Context context, int groupposition, int table) {
        this.list = list;
        this.table = table;
        this.groupposition = groupposition;
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Only replaces the reference, so the caller must call notifyDataSetChanged for the list to
     * redraw with the new data.
     */
    public void setList(List<KDGradeItem> list) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are inflated once and their children cached in a holder tag, so recycled rows skip
        // the findViewById lookups.
        ViewHodler holder = null;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_gradeitem, null);
            holder.tv_gradeitem_title = (TextView) convertView.findViewById(R.id.tv_gradeitem_title);
            holder.tv_item_srcoe = (TextView) convertView.findViewById(R.id.tv_item_srcoe);
            holder.tv_item_fen = (TextView) convertView.findViewById(R.id.tv_item_fen);
            holder.iv_item_grade = (ImageView) convertView.findViewById(R.id.iv_item_grade);
            holder.ll_grade_sorce = (LinearLayout)convertView.findViewById(R.id.ll_grade_sorce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        final KDGradeItem gradeItem = list.get(position);
        holder.tv_gradeitem_title.setText(gradeItem.getTitle());
        // Prefixing an empty string turns the mark into text for setText, whatever its type.
        holder.tv_item_srcoe.setText(""+gradeItem.getMark());
        // The icon is set on every call, because a recycled row may still carry the highlighted
        // image from an earlier position.
        if(index == position){
            holder.iv_item_grade.setImageResource(R.drawable.grade_edit_choosed);
        }else{
            holder.iv_item_grade.setImageResource(R.drawable.grade_edit);
        }

        // The cast throws ClassCastException unless the adapter was built with a KDGradeActivity
        // as its context.
        if (TextUtils.isEmpty(((KDGradeActivity)mContext).date)) {
            holder.ll_grade_sorce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is stored first and the list refreshed, so the previously
                    // highlighted row returns to the plain icon.
                    index = position;
                    notifyDataSetChanged();
                    Intent intent = new Intent(mContext, KDGradeDialogActivity.class);
                    intent.putExtra("position",position);
                    intent.putExtra("table",table);
                    intent.putExtra("groupposition",groupposition);
                    intent.putExtra("gradeItem",gradeItem);
                    ((KDGradeActivity)mContext).startActivityForResult(intent, KDGradeActivity.SOCRE);
                }
            });
        }else{
            // With a date set the rows are read-only, so the edit icon is removed from the layout.
            holder.iv_item_grade.setVisibility(View.GONE);
        }

        return convertView;
    }



    private class ViewHodler {
        private TextView tv_gradeitem_title, tv_item_srcoe, tv_item_fen;
        private LinearLayout ll_grade_sorce;
        private ImageView iv_item_grade;
    }
}
