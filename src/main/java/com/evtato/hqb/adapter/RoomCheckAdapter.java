/*
 * Feeds an expandable list of groups and their child rows, and supplies the pinned group header
 * that QQListView draws. SimpleExpandableListAdapter binds the text of each row from the lists
 * given to the constructor. This class then adds the row styling. Group rows are tinted blue when
 * expanded and gray when collapsed. A child row shows an icon when its stuCount is "0" and is
 * highlighted when it matches the pindex/cindex selection. Inside GradeActivity, a child's text
 * turns green when GradeService reports its room as graded. cData is used for these lookups and
 * has to match the group and child positions being displayed.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.widget.QQListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomCheckAdapter extends SimpleExpandableListAdapter implements QQListView.QQHeaderAdapter {

    /**
     * A cindex of -1 matches no child position, so no child is highlighted until setCindex is
     * called.
     */
    private int cindex = -1;
    private int pindex = 0;

    //用于分组点击状态
    private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
    private Context context;
    private QQListView listView;
    private List<? extends Map<String, ?>> gData;
    /**
     * Read only in getChildView for the stuCount and roomId keys. It is indexed by the same group
     * and child positions as the displayed rows.
     */
    private List<? extends List<? extends Map<String, ?>>> cData;

    public RoomCheckAdapter(Context context, QQListView listview, List<? extends Map<String, ?>> groupData,
                            int expandedGroupLayout, String[] groupFrom,
                            int[] groupTo, List<? extends List<? extends Map<String, ?>>> childData,
                            int childLayout, String[] childFrom, int[] childTo) {
        super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
                childData, childLayout, childFrom, childTo);
        this.context = context;
        this.listView = listview;
        this.gData = groupData;
        this.cData = childData;
    }

    public void setPindex(int pindex) {
        this.pindex = pindex;
    }

    public void setCindex(int cindex) {
        this.cindex = cindex;
    }

    /**
     * Replaces only the list used for the stuCount and roomId lookups. The superclass still binds
     * text from the childData passed to the constructor, and no change notification is sent.
     */
    public void setChildData(List<? extends List<? extends Map<String, ?>>> childData) {
        cData = childData;
    }

    //QQ分组吸顶
    @Override
    public int getQQHeaderState(int groupPosition, int childPosition) {
        // Example: for a group with 3 children, childPosition 2 returns 2 (the header is pushed
        // up). For a group with no children, childCount - 1 is -1, so childPosition -1 also
        // returns 2 before the collapsed check is reached.
        final int childCount = getChildrenCount(groupPosition);
        if (childPosition == childCount - 1) {
            return 2;//被推上去
        } else if (childPosition == -1
                && !listView.isGroupExpanded(groupPosition)) {
            return 0;//隐藏
        } else {
            return 1;//显示
        }
    }

    /**
     * Shows the group's "g" value in the header and ignores alpha. The group map is cast unchecked
     * to String values.
     */
    @Override
    public void configureQQHeader(View header, int groupPosition,
                                  int childPosition, int alpha) {
        //分组头显示
        Map<String, String> groupData = (Map<String, String>) getGroup(groupPosition);
        ((TextView) header.findViewById(R.id.groupto)).setText(groupData.get("g"));

    }

    @Override
    public void setGroupClickStatus(int groupPosition, int status) {
        //设置分组点击状态
        groupStatusMap.put(groupPosition, status);
    }

    @Override
    public int getGroupClickStatus(int groupPosition) {
        //获取分组点击状态
        if (groupStatusMap.containsKey(groupPosition)) {
            return groupStatusMap.get(groupPosition);
        } else {
            return 0;
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is handed to super, which reuses a non-null convertView and binds the
            // group text into it.
            convertView = LayoutInflater.from(context).inflate(R.layout.group, null);
        }
        TextView tv = (TextView) convertView.findViewById(R.id.groupto);
        // The tint is set on every bind because a recycled row keeps the color from its previous
        // group.
        if (isExpanded) {
            tv.setBackgroundColor(context.getResources().getColor(R.color.group_blue));
        } else {
            tv.setBackgroundColor(context.getResources().getColor(R.color.group_gray));
        }
        return super.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.childs, null);
        }


        TextView tv = (TextView) convertView.findViewById(R.id.textChild);
        ImageView iv = (ImageView) convertView.findViewById(R.id.ivChild);
        // A missing stuCount hides the icon. The value is compared through toString, so both an
        // Integer 0 and the String "0" show it.
        if (cData.get(groupPosition).get(childPosition).get("stuCount") != null) {
            if ("0".equals(cData.get(groupPosition).get(childPosition).get("stuCount").toString())) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
        } else {
            iv.setVisibility(View.GONE);
        }


        GradeService ser = new GradeService(context);
        // Highlighting needs both indexes to match, because the same child position exists in
        // every group.
        if (pindex == groupPosition && cindex == childPosition) {
            tv.setBackgroundResource(R.drawable.childs_choosed);
        } else {
            tv.setBackgroundResource(R.color.white);
        }
        // Outside GradeActivity the text color is not set here, so a recycled row keeps its
        // previous color.
        if(context instanceof GradeActivity){
            boolean isgrade;
            // With no date, isGraded checks by roomId and type. Otherwise isGradedRecord also
            // checks by that date. A child without a roomId fails on toString.
            if(TextUtils.isEmpty(((GradeActivity)context).date)){
                isgrade = ser.isGraded(cData.get(groupPosition).get(childPosition).get("roomId").toString(),((GradeActivity) context).type);
            }else{
                isgrade = ser.isGradedRecord(cData.get(groupPosition).get(childPosition).get("roomId").toString(),((GradeActivity)context).date,((GradeActivity) context).type);
            }
            if (isgrade) {
                tv.setTextColor(context.getResources().getColor(R.color.childs_green));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.childs_black));
            }
        }
        return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }


}
