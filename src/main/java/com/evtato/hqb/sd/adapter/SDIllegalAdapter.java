/*
 * Shows the violation rows used when the grade table is 0. Each row has the item name, an edit
 * icon and a tag cloud of the beds listed in its sub-nodes. Tapping the icon starts
 * SDIllegalDialogActivity for a result, passing the host's room and college ids plus this row's
 * group and position. Tapping a tag removes that bed from both the displayed tags and the item's
 * sub-nodes, and then redraws the list. The context must be an SDGradeActivity, and its date field
 * decides whether the icon is shown.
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
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.sd.SDGradeActivity;
import com.evtato.hqb.sd.SDIllegalDialogActivity;
import com.evtato.hqb.sd.entity.SDGradeItem;
import com.evtato.hqb.widget.TagCloudView;

import java.util.ArrayList;
import java.util.List;

public class SDIllegalAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<SDGradeItem> list;
    private Context context;
    private int groupposition;
    /**
     * -1 means no row shows the chosen icon.
     */
    private int index = -1;

    public void setIndex(int index) {
        this.index = index;
    }

    public SDIllegalAdapter(List<SDGradeItem> list, Context context, int groupposition) {
        super();
        this.context = context;
        this.list = list;
        this.groupposition = groupposition;
        inflater = LayoutInflater.from(context);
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
            convertView = inflater.inflate(R.layout.item_kd_safe, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_item_grade_safe);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_grade_safe);
            holder.tag = (TagCloudView) convertView.findViewById(R.id.tag_safe);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SDGradeItem item = list.get(position);
        if (index == position) {
            holder.iv.setImageResource(R.drawable.grade_edit_choosed);
        } else {
            holder.iv.setImageResource(R.drawable.grade_edit);
        }
        // A non-empty date hides the icon, so its tap listener cannot fire even though it is still
        // attached.
        if (!TextUtils.isEmpty(((SDGradeActivity) context).date)) {
            holder.iv.setVisibility(View.GONE);
        }

        holder.iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the bed dialog with request code ILLAGEL, carrying the room, colleges and
                // the row's group and position.
                Intent intent = new Intent(context, SDIllegalDialogActivity.class);
                intent.putExtra("roomid", ((SDGradeActivity) context).roomId);
                intent.putExtra("collegeid", ((SDGradeActivity) context).collegeIds);
                intent.putExtra("groupposition", groupposition);
                intent.putExtra("position", position);
                ((SDGradeActivity) context).startActivityForResult(intent, SDGradeActivity.ILLAGEL);
            }
        });

        holder.tv.setText(item.getItemname());
        // The tag list is rebuilt on every bind, so it always mirrors the item's current
        // sub-nodes.
        final List<String> bedlist = new ArrayList<String>();
        if (item != null && item.getSubNodes() != null) {
            if (item.getSubNodes().size() != 0) {
                for (int i = 0; i < item.getSubNodes().size(); i++) {
                    // A bed id of "0" becomes the collective label. Any other non-empty id is
                    // shortened to its last character, so "1023" becomes "3". A null or empty id
                    // adds no tag.
                    if ("0".equals(item.getSubNodes().get(i).getBedId())) {
                        bedlist.add("集体");
                    } else if (!TextUtils.isEmpty(item.getSubNodes().get(i)
                            .getBedId())) {
                        bedlist.add(item.getSubNodes().get(i).getBedId()
                                .charAt(item.getSubNodes().get(i).getBedId().length() - 1) + "");
                    }
                }
            }
        }
        holder.tag.setSafeTags(bedlist);
        holder.tag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {

            @Override
            public void onTagClick(int position) {
                // The tag index is also used as the sub-node index. The two match only when every
                // sub-node produced a tag, that is, when no bed id is null or empty.
                bedlist.remove(position);
                item.getSubNodes().remove(position);
                // The redraw rebuilds the tags from the shortened sub-node list.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tv;
        private ImageView iv;
        private TagCloudView tag;
    }
}
