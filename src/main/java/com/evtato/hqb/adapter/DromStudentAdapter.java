/*
 * Lists the occupants of a room from a list of maps, each row being either a whole-room entry or
 * one bed. getView reads the map at the position: isRoom true gives a single "集体" row. Otherwise
 * the row shows the bed number and then either an empty-bed image, when no studentKey is set, or
 * the student's photo, name, class, college and number. A student row also gets a button that
 * opens StudentInfoActivity. Image loading and the info button use the context as a BaseActivity.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.RoomSearchActivity;
import com.evtato.hqb.activity.StudentInfoActivity;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.widget.KeyValueTextView;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DromStudentAdapter extends BaseAdapter {

    private List<Map<String, Object>> list;
    private Context mContext;

    private LayoutInflater inflater;
    private int listindex;
    private Intent intent;
    private View item;

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the rows to change.
     */
    public void setList(List<Map<String, Object>> list) {
        this.list = list;
    }

    public DromStudentAdapter(List<Map<String, Object>> list, Context context) {
        this.list = list;
        mContext = context;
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
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder stored in the view's tag keeps all seven child views, so a reused row skips
        // the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dromstu, null);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.item_stu_head);
            holder.stu_no = (KeyValueTextView) convertView.findViewById(R.id.item_stu_stuno);
            holder.name = (KeyValueTextView) convertView.findViewById(R.id.tv_stu_name);
            holder.bed_num = (TextView) convertView.findViewById(R.id.item_bed_num);
            holder.tv_stu_class = (TextView) convertView.findViewById(R.id.tv_stu_class);
            holder.tv_stu_college = (TextView) convertView.findViewById(R.id.tv_stu_college);
            holder.stu_info = (ImageView) convertView.findViewById(R.id.stu_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Map<String, Object> map = list.get(position);

        // A missing isRoom key gives a normal bed row; only a Boolean true selects the whole-room
        // layout.
        if (map.get("isRoom") != null && (Boolean) map.get("isRoom")) {
            holder.bed_num.setVisibility(View.VISIBLE);
            holder.bed_num.setText("集体");
            holder.bed_num.setBackgroundResource(R.drawable.quanti);
            // The name field is stretched to fill the row and shows "集体" with an empty key, while
            // the student number, class, college and info button are hidden.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                 ViewGroup.LayoutParams.MATCH_PARENT);
            holder.name.setLayoutParams(params);
            holder.name.setKey("");
            holder.name.setValue("集体");
            holder.name.setVisibility(View.VISIBLE);
            holder.tv_stu_class.setVisibility(View.GONE);
            holder.tv_stu_college.setVisibility(View.GONE);
            holder.stu_no.setVisibility(View.GONE);
            holder.stu_info.setVisibility(View.GONE);
            holder.iv_head.setImageResource(R.drawable.all_room_head);
        } else {
            // A recycled whole-room row gets the student row's name layout, key and bed badge back.
            holder.name.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                        ViewGroup.LayoutParams.WRAP_CONTENT));
            holder.name.setKey("姓名");
            holder.bed_num.setBackgroundResource(R.drawable.bg_badge);
            // In RoomSearchActivity the bed badge is always hidden; elsewhere it shows only when
            // bedNo is present.
            if (mContext instanceof RoomSearchActivity) {
                holder.bed_num.setVisibility(View.GONE);
            } else {
                if (map.get("bedNo") != null) {
                    holder.bed_num.setVisibility(View.VISIBLE);
                    // bedNo must print as a whole number, since it is parsed with Integer.valueOf
                    // before StringUtils.formartNumber formats it and "床" is appended.
                    holder.bed_num.setText(StringUtils.formartNumber(Integer.valueOf(map.get("bedNo") + ""))
                                           + "床");
                } else {
                    holder.bed_num.setVisibility(View.GONE);
                }
            }
            // A null or empty studentKey marks an empty bed: all student fields are hidden and the
            // empty-bed image is shown.
            if (map.get("studentKey") == null || TextUtils
                    .isEmpty(map.get("studentKey").toString())) {
                holder.name.setVisibility(View.GONE);
                holder.stu_no.setVisibility(View.GONE);
                holder.stu_info.setVisibility(View.GONE);
                holder.tv_stu_class.setVisibility(View.GONE);
                holder.tv_stu_college.setVisibility(View.GONE);
                holder.iv_head.setImageResource(R.drawable.empty_bed);
            } else {
                holder.name.setVisibility(View.VISIBLE);
                holder.stu_no.setVisibility(View.VISIBLE);
                holder.stu_info.setVisibility(View.VISIBLE);
                holder.tv_stu_class.setVisibility(View.VISIBLE);
                holder.tv_stu_college.setVisibility(View.VISIBLE);
                // A non-empty headImgurl is loaded through the activity's image loader with its
                // display options. Otherwise the default head image is set, which also replaces a
                // photo left from a reused row.
                if (map.get("headImgurl") != null && !TextUtils.isEmpty(map.get("headImgurl") + "")) {
                    ((BaseActivity) mContext).loader.displayImage(
                            map.get("headImgurl").toString(), holder.iv_head, ((BaseActivity) mContext)
                                    .options);
                } else {
                    holder.iv_head.setImageResource(R.drawable.head_boy);
                }
                // Values are joined with an empty string, so a missing key prints as the text
                // null.
                holder.name.setValue(map.get("studentName") + "");
                holder.tv_stu_class.setText(map.get("className") + "");
                holder.tv_stu_college.setText(map.get("collegeName") + "");
                holder.stu_no.setValue((map.get("studentNumber") + ""));
                holder.stu_info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The whole row map goes into the extra, so it must be Serializable, such
                        // as a HashMap. The listener captures this bind's map, so a reused view
                        // opens the student it was last bound to.
                        intent = new Intent(mContext, StudentInfoActivity.class);
                        intent.putExtra("student", (Serializable) map);
                        ((BaseActivity) mContext).startActivity(intent);
                    }
                });
            }

        }
        return convertView;
    }

    class ViewHolder {
        private ImageView iv_head;
        private KeyValueTextView stu_no;
        private KeyValueTextView name;
        private TextView bed_num;
        private TextView tv_stu_class;
        private TextView tv_stu_college;
        private ImageView stu_info;
    }
}
