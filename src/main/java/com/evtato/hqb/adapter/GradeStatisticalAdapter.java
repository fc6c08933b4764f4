/*
 * Shows a grading summary as an expandable list whose group header stays pinned through
 * QQListView. Each group holds a set of rooms, and its single child row is a TagCloudView of those
 * room names. For each room, the child view looks up a saved grade through GradeService using date
 * and type, and hands each room's status to the tag cloud. Tapping a graded room opens
 * GradeActivity with the date, type and room, while tapping an ungraded room shows a toast. Only
 * the first constructor sets date, type and service, which getChildView relies on.
 */
package com.evtato.hqb.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.widget.QQListView;
import com.evtato.hqb.widget.TagCloudView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeStatisticalAdapter extends SimpleExpandableListAdapter
		implements QQListView.QQHeaderAdapter {

	private int cindex = -1;
	private int pindex = 0;
	private String date;//统计的日期
	private int type;
	private GradeService service;

	public GradeStatisticalAdapter(Context context, QQListView listView,
								   List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
								   String[] groupFrom, int[] groupTo,
								   List<? extends List<? extends Map<String, ?>>> childData,
								   int childLayout, String date, int type) {
		// The child from/to arrays are null because getChildView builds the child row itself
		// instead of calling the superclass to bind fields.
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo, childData,
				childLayout, null, null);
		this.context = context;
		this.listView = listView;
		this.groupData = groupData;
		this.childData = childData;
		this.date = date;
		this.type = type;
		// One GradeService is created here and is queried for every room each time a child row is
		// bound.
		service = new GradeService(context);
	}
	public void setPindex(int pindex) {
		this.pindex = pindex;
	}

	public void setCindex(int cindex) {
		this.cindex = cindex;
	}

	private Context context;
	private QQListView listView;
	private List<? extends Map<String, ?>> groupData;

	public GradeStatisticalAdapter(Context context, QQListView listView,
								   List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
								   String[] groupFrom, int[] groupTo,
								   List<? extends List<? extends Map<String, ?>>> childData,
								   int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
		this.groupData = groupData;
		this.childData = childData;
	}

	/**
	 * Updates only this class's fields. getChildView reads the new childData, while group counts,
	 * group views and getGroup still use the lists given to the superclass constructor.
	 */
	public void setDatas(List<? extends Map<String, ?>> groupData,
						 List<? extends List<? extends Map<String, ?>>> childData) {
		this.groupData = groupData;
		this.childData = childData;
	}

	private List<? extends List<? extends Map<String, ?>>> childData;

	public void setChildData(
			List<? extends List<? extends Map<String, ?>>> childData) {
		this.childData = childData;
	}

	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		final int childCount = getChildrenCount(groupPosition);
		// Because getChildrenCount is fixed at 1, child 0 is always the last child and returns 2.
		// The group row itself (childPosition -1) returns 0 when collapsed and 1 when expanded.
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureQQHeader(View header, int groupPosition,
								  int childPosition, int alpha) {
		@SuppressWarnings("unchecked")
		Map<String, String> groupData = (Map<String, String>) getGroup(groupPosition);

		// The pinned header takes its text from the group map's "g" entry.
		TextView groupto = ((TextView) header.findViewById(R.id.groupto));
		groupto.setText(groupData.get("g"));
	}

	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public int getGroupCount() {
		return super.getGroupCount();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a missing view is inflated here. super.getGroupView then reuses this view and
			// binds the groupFrom fields into the groupTo views, after the arrow icon has been set
			// for the expanded state.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_record_group, null);
		}

		//改变箭头的方向
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_group);
		if (isExpanded) {
			iv.setImageResource(R.drawable.grade_record_close);
		} else {
			iv.setImageResource(R.drawable.grade_record_open);
		}
		return super.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.item_statistical, null);
		}

		//是为存放对应的寝室是否 有打分的信息
		final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		//用于存放寝室的名称
		List<String> tags = new ArrayList<String>();

		// Tag index i and map key i both refer to child i. The status is 1 when the saved record's
		// passed value is "1", 0 for any other passed value, and 2 when no record exists for that
		// room, date and type. For example, rooms with passed "1", passed "0" and no record give
		// {0:1, 1:0, 2:2}.
		for (int i = 0; i < childData.get(groupPosition).size(); i++) {
			tags.add(childData.get(groupPosition).get(i).get("c").toString());
			Map<String, Object> record = service.selectHistoryGrade(childData.get(groupPosition).get(i).get("roomId").toString(),
					date, type + "");
			if (record != null) {
				if ("1".equals(record.get("passed").toString())) {
					map.put(i, 1);
				} else {
					map.put(i, 0);
				}
			} else {
				map.put(i, 2);
			}
		}

		TagCloudView tag = (TagCloudView) convertView.findViewById(R.id.item_tag);
		tag.setTagsPosition(map, tags);

		//标签点击事件
		tag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
			@Override
			public void onTagClick(int position) {
				// The tag position indexes the same child list the tags were built from, so roomId
				// and roomName come from the tapped room.
				if (map.get(position) == 1 || map.get(position) == 0) {
					Intent intent = new Intent(context, GradeActivity.class);
					intent.putExtra("date", date);//到达分数录入界面，判断是否是历史记录
					intent.putExtra("type", type);
					intent.putExtra("roomId", childData.get(groupPosition).get(position).get("roomId").toString());
					intent.putExtra("roomName", childData.get(groupPosition).get(position).get("c").toString());
					context.startActivity(intent);
				} else {
					Toast.makeText(context, "该寝室没有打分", Toast.LENGTH_SHORT).show();
				}
			}
		});


		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child row, which holds all of that group's rooms as tags.
		return 1;
	}
}
