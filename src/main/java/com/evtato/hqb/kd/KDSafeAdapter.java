/*
 * Supplies rows for safety items. Each row shows the title, an edit icon and a tag cloud of the
 * beds recorded under that item. The context must be a KDGradeActivity: rows read its date,
 * roomId, bedFragment.beditemlist, list_table and safeFragment. Tapping the icon opens
 * KDSafeDialogActivity for a result with the ILLAGEL code, passing the room, bed lists, group and
 * position. Tapping a tag removes that bed from the item and refreshes the screen's total from
 * safeFragment.getSorce.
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
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.TagCloudView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KDSafeAdapter extends BaseAdapter {

    private Context context;
    private List<KDGradeItem> list;

    private LayoutInflater inflater;
    private int groupposition;
    /**
     * Highlighted row, -1 for none. It changes only through setIndex, since clicks here do not set
     * it.
     */
    private int index = -1;

    public KDSafeAdapter(List<KDGradeItem> list, Context context, int groupposition) {
        this.context = context;
        this.list = list;
        this.groupposition = groupposition;
        this.inflater = LayoutInflater.from(context);
    }

    public void setIndex(int index) {
        this.index = index;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_kd_safe,null);
            holder.tv =  (TextView) convertView.findViewById(R.id.tv_item_grade_safe);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_grade_safe);
            holder.tag = (TagCloudView) convertView.findViewById(R.id.tag_safe);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        final KDGradeItem item = list.get(position);

        if(index == position){
            holder.iv.setImageResource(R.drawable.grade_edit_choosed);
        }else{
            holder.iv.setImageResource(R.drawable.grade_edit);
        }

        // A non-empty date hides the edit icon, the same read-only signal used by
        // KDGradeItemAdapter.
        if (!TextUtils.isEmpty(((KDGradeActivity)context).date)) {
            holder.iv.setVisibility(View.GONE);
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, KDSafeDialogActivity.class);
                intent.putExtra("roomId", ((KDGradeActivity)context).roomId);
                intent.putExtra("bedlist",((KDGradeActivity)context).bedFragment.beditemlist);
                intent.putExtra("bedidlist",(Serializable) ((KDGradeActivity)context).list_table.get(0).getItemList());
                intent.putExtra("groupposition",groupposition);
                intent.putExtra("position", position);
                ((KDGradeActivity)context).startActivityForResult(intent, KDGradeActivity.ILLAGEL);
            }
        });
        holder.tv.setText(item.getTitle());
        final List<String> bedlist = new ArrayList<>();
        // Builds one tag per sub node. A bedId of "0" gets the collective label, and any other id
        // shows only its last character, so "1203" shows "3". Empty ids get no tag.
        if (item != null && item.getSubNodes() != null && item.getSubNodes().size() != 0) {
            for (int i = 0; i < item.getSubNodes().size(); i++) {
                if ("0".equals(item.getSubNodes().get(i).getBedId())) {
                    bedlist.add("集体");
                } else if (!TextUtils.isEmpty(item.getSubNodes().get(i).getBedId())) {
                    bedlist.add(item.getSubNodes().get(i).getBedId().charAt(item.getSubNodes().get(i).getBedId().length() - 1) + "");
                }
            }
        }

        holder.tag.setSafeTags(bedlist);
        holder.tag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // The same position is removed from the tags and the sub nodes, which relies on
                // both lists lining up one to one.
                bedlist.remove(position);
                item.getSubNodes().remove(position);
                // The list is redrawn first, and the screen total is then recomputed from the
                // safety fragment.
                notifyDataSetChanged();
                ((KDGradeActivity)context).setTv_total(""+((KDGradeActivity)context).safeFragment.getSorce());
            }
        });
        return convertView;
    }

    private class ViewHolder{
        private TextView tv;
        private TagCloudView  tag;
        private ImageView iv;
    }
}
