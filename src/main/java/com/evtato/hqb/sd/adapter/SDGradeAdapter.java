/*
 * Shows one row per grade item, with its title and any student number, name and bed number, plus a
 * nested ListView of the item's sub-nodes. The table value picks the child adapter: 0 gives
 * SDIllegalAdapter, and any other value gives SDGradeItemAdapter. Table 2 also shows the sum of
 * the sub-nodes' marks. Each row passes its own position to the child adapter as its group
 * position, so child rows can report which group they belong to. The context must be a
 * BaseActivity, because every row with sub-nodes hands its nested list to that activity.
 */
package com.evtato.hqb.sd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.sd.entity.SDGradeItem;

import java.util.List;

/**
 * 评分二级列表adapter
 */
public class SDGradeAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    private List<SDGradeItem> list;
    /**
     * Selects the child adapter and whether the total score is shown; it is fixed for the
     * adapter's lifetime.
     */
    private int table;
    /**
     * Only handed on to SDGradeItemAdapter.
     */
    private String collegeid;

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
     * list afterwards.
     */
    public void setList(List<SDGradeItem> list) {
        this.list = list;
    }

    public SDGradeAdapter(List<SDGradeItem> list, Context mContext, int table, String collegeid) {
        this.list = list;
        this.table = table;
        this.collegeid = collegeid;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // The list must be non-null; an empty list gives an empty ListView.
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
        // A recycled row keeps its holder in the view tag, so the view lookups run only when a row
        // is first inflated.
        ViewHodler holder;
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_kd_grade, null);
            holder.tv_kd_itemtitle = (TextView) convertView.findViewById(R.id.tv_kd_itemtitle);
            holder.tv_kd_stuNo = (TextView) convertView.findViewById(R.id.tv_kd_stuNo);
            holder.tv_kd_stuName = (TextView) convertView.findViewById(R.id.tv_kd_stuName);
            holder.tv_kd_bedNum = (TextView) convertView.findViewById(R.id.tv_kd_bedNum);
            holder.tv_kd_score = (TextView) convertView.findViewById(R.id.tv_kd_score);
            holder.lv_child_kd = (ListView) convertView.findViewById(R.id.lv_child_kd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        SDGradeItem gradeItem = list.get(position);
        if (!TextUtils.isEmpty(gradeItem.getItemname())) {
            holder.tv_kd_itemtitle.setText(gradeItem.getItemname());
        }
        // The literal string "null" counts as absent as well as null or empty, so such fields are
        // hidden.
        if (!TextUtils.isEmpty(gradeItem.getStudentno()) && !"null".equals(gradeItem.getStudentno())) {
            holder.tv_kd_stuNo.setVisibility(View.VISIBLE);
            holder.tv_kd_stuNo.setText("(" + gradeItem.getStudentno() + ")");
        } else {
            holder.tv_kd_stuNo.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gradeItem.getStudentname()) && !"null".equals(gradeItem.getStudentname())) {
            holder.tv_kd_stuName.setVisibility(View.VISIBLE);
            holder.tv_kd_stuName.setText(gradeItem.getStudentname());
        } else {
            holder.tv_kd_stuName.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(gradeItem.getBedNo()) && !"null".equals(gradeItem.getBedNo())) {
            holder.tv_kd_bedNum.setVisibility(View.VISIBLE);
            // A bed number of 3 is shown as "3号床位-", in front of the student name.
            holder.tv_kd_bedNum.setText(gradeItem.getBedNo() + "号床位-");
        } else {
            holder.tv_kd_bedNum.setVisibility(View.GONE);
        }

        // Rows whose sub-node list is null or empty fall through to the else branch, which hides
        // the nested list and the score.
        if (gradeItem.getSubNodes() != null && gradeItem.getSubNodes().size() != 0) {
            holder.lv_child_kd.setVisibility(View.VISIBLE);
            // A transparent selector stops the nested rows from drawing a highlight when they are
            // pressed.
            holder.lv_child_kd.setSelector(new ColorDrawable(Color.TRANSPARENT));
            if (table == 0) {
                SDIllegalAdapter itemgrade = new SDIllegalAdapter(gradeItem.getSubNodes(), mContext, position);
                // Every bind builds a fresh child adapter, so no child row starts out highlighted.
                itemgrade.setIndex(-1);
                holder.lv_child_kd.setAdapter(itemgrade);
            } else {
                if (table == 2) {
                    holder.tv_kd_score.setVisibility(View.VISIBLE);
                    //计算总分
                    int score = 0;
                    for (SDGradeItem item : gradeItem.getSubNodes()) {
                        // Each sub-node's mark goes through Integer.valueOf. For marks 5, 3 and 2
                        // the total is 10, and the text becomes "10 分".
                        score += Integer.valueOf(item.getMark());
                    }
                    SpannableString msp = new SpannableString(score + " 分");
                    // The spans end at length - 1, so they leave out the final "分". For "10 分",
                    // the characters "10 " get a size of 30dp and the blue colour, while "分" keeps
                    // the view's default style.
                    msp.setSpan(new AbsoluteSizeSpan(30, true), 0, msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置字体前景色
                    msp.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textcolor_blue)), 0, msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tv_kd_score.setText(msp);
                }
                // Tables 1 and 2, and any other nonzero value, use the editable score adapter,
                // with this row's position as its group position.
                SDGradeItemAdapter itemgrade = new SDGradeItemAdapter(gradeItem.getSubNodes(), mContext, position, table, collegeid);
                itemgrade.setIndex(-1);
                holder.lv_child_kd.setAdapter(itemgrade);
            }
            ((BaseActivity) mContext).setListViewHeightBasedOnChildren(holder.lv_child_kd);
        } else {
            // Removing the adapter stops a recycled row from keeping the previous item's children.
            holder.lv_child_kd.setAdapter(null);
            holder.lv_child_kd.setVisibility(View.GONE);
            holder.tv_kd_score.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHodler {
        private TextView tv_kd_itemtitle;
        private TextView tv_kd_stuNo;
        private TextView tv_kd_stuName;
        private TextView tv_kd_bedNum;
        private TextView tv_kd_score;
        private ListView lv_child_kd;
    }
}
