/*
 * Binds the room grading list. Each GradeItem row shows its title, an optional student number,
 * name and bed number, and a nested ListView of its sub items. The nested list uses
 * GradIllagelAdapter when table is 3 and GradeItemAdapter otherwise. For table 3, tapping a nested
 * row opens IllageDialogActivity for a result. The context must be both a GradeActivity and a
 * BaseActivity, since getView casts it both ways and reads the activity's fragments.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.activity.IllageDialogActivity;
import com.evtato.hqb.entity.GradeItem;

import java.util.List;

/**
 * 寝室评分的Adpter，每项带有子评分列表
 * 
 * 
 */
public class GradeAdapter extends BaseAdapter {
	private List<GradeItem> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Module selector that is passed on to GradeItemAdapter; only the value 3 changes how this
	 * adapter builds the nested list.
	 */
	private int table;// 区分模块
	public GradeAdapter(List<GradeItem> list, Context mContext, int table) {
		super();
		this.list = list;
		this.table = table;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * Only replaces the reference, so notifyDataSetChanged must follow for the visible rows to
	 * change.
	 */
	public void setList(List<GradeItem> list) {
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
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_grade_room, null);
			holder.tv_grade_itemtitle = (TextView) convertView
					.findViewById(R.id.tv_grade_itemtitle);
			holder.tv_grade_stuNo = (TextView) convertView.findViewById(R.id.tv_grade_stuNo);
			holder.tv_grade_stuName = (TextView) convertView.findViewById(R.id.tv_grade_stuName);
			holder.tv_grade_bedNum = (TextView) convertView.findViewById(R.id.tv_grade_bedNum);
			holder.lv_child_room = (ListView) convertView
					.findViewById(R.id.lv_child_room);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		final GradeItem gradeItem = list.get(position);
		if(!TextUtils.isEmpty(gradeItem.getTitle())){
			holder.tv_grade_itemtitle.setText(gradeItem.getTitle());			
		}
		// Empty values and the literal text "null" are both skipped, so the field is hidden.
		if(!TextUtils.isEmpty(gradeItem.getStudentno()) && !("null".equals(gradeItem.getStudentno()))){
			holder.tv_grade_stuNo.setVisibility(View.VISIBLE);
			// The student number is wrapped in parentheses, so 2015001 shows as "(2015001)".
			holder.tv_grade_stuNo.setText("("+ gradeItem.getStudentno()+")");
		}else{
			holder.tv_grade_stuNo.setVisibility(View.GONE);
			holder.tv_grade_stuNo.setText("");
		}
		if(!TextUtils.isEmpty(gradeItem.getStudentname()) && !("null".equals(gradeItem.getStudentname()))){
			holder.tv_grade_stuName.setVisibility(View.VISIBLE);
			holder.tv_grade_stuName.setText(gradeItem.getStudentname());
		}else{
			holder.tv_grade_stuName.setVisibility(View.GONE);
			holder.tv_grade_stuName.setText("");
		}
		if(!TextUtils.isEmpty(gradeItem.getBedNo()) && !("null".equals(gradeItem.getBedNo()))){
			holder.tv_grade_bedNum.setVisibility(View.VISIBLE);
			// Bed number 3 shows as "3号床位-".
			holder.tv_grade_bedNum.setText(gradeItem.getBedNo()+"号床位-");
		}else{
			holder.tv_grade_bedNum.setVisibility(View.GONE);
			holder.tv_grade_bedNum.setText("");
		}
		
		// A recycled row may still hold the previous item's nested adapter, so it is detached and
		// the list hidden before the new item is checked. Items without sub nodes leave it hidden.
		holder.lv_child_room.setAdapter(null);
		holder.lv_child_room.setVisibility(View.GONE);
		// The nested list is shown and its height step runs only when sub nodes exist, and only
		// after the nested adapter has been attached.
		if(gradeItem.getSubNodes() != null && gradeItem.getSubNodes().size()!= 0){
			holder.lv_child_room.setVisibility(View.VISIBLE);
			holder.lv_child_room.setSelector(new ColorDrawable(Color.TRANSPARENT));
			if(table == 3){//违纪单独处理
				GradIllagelAdapter itemgrade = new GradIllagelAdapter(gradeItem.getSubNodes(), mContext);
				itemgrade.setIndex(-1);
				holder.lv_child_room.setAdapter(itemgrade);
				// The outer group position and the tapped child position go to
				// IllageDialogActivity together with the bed fragment's list and the violation
				// fragment's list. The activity receives the result under GradeActivity.ILLAGEL.
				holder.lv_child_room.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position1, long id) {
						Intent intent = new Intent(mContext, IllageDialogActivity.class);
						intent.putExtra("bedlist", ((GradeActivity)mContext).bedFragment.beditemlist);
						intent.putExtra("bedidlist", ((GradeActivity)mContext).illegalfragment.list);
						intent.putExtra("groupposition", position);
						intent.putExtra("position", position1);
						((GradeActivity)mContext).startActivityForResult(intent, GradeActivity.ILLAGEL);
					}
				});
			}else{
				// The group position is handed to the child adapter, which puts it in the score
				// dialog's Intent as groupposition.
				GradeItemAdapter itemgrade = new GradeItemAdapter(gradeItem.getSubNodes(), mContext, position, table);
				itemgrade.setIndex(-1);
				holder.lv_child_room.setAdapter(itemgrade);
			}
			
			((BaseActivity)mContext).setListViewHeightBasedOnChildren(holder.lv_child_room);
		}

		return convertView;
	}

	private class ViewHodler {
		private TextView tv_grade_itemtitle;
		private ListView lv_child_room;
		private TextView tv_grade_stuNo;//学号
		private TextView tv_grade_stuName;
		private TextView tv_grade_bedNum;
	}
	
}
