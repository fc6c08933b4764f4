/*
 * Binds the scoring criteria inside one group of the room grading screen and turns row taps into
 * edits. Items with standard type 1 are pass/fail: a tap toggles the mark between -1 and -2 in
 * place and, for table 0, reports the change to GradeActivity's total. Other items show their mark
 * and, on tap, open GradeDialogActivity for a result under GradeActivity.SOCRE. Taps are wired
 * only when the activity's date is empty, and the context must be a GradeActivity.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.activity.GradeDialogActivity;
import com.evtato.hqb.entity.GradeItem;

import java.util.List;

/**
 * 评分内容的Adpter
 *
 *
 */
public class GradeItemAdapter extends BaseAdapter {
	private List<GradeItem> list;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Position of the row drawn with the chosen edit icon. -1 highlights none, and tapping a
	 * scored row sets it.
	 */
	private int index = -1;
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Index of the parent group row, sent along with the score dialog request.
	 */
	private int groupposition;
	private int table;
	
	
	public void setList(List<GradeItem> list) {
		this.list = list;
	}
	public GradeItemAdapter(List<GradeItem> list, Context mContext, int groupposition, int table) {
		super();
		this.list = list;
		this.table = table;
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
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_gradeitem, null);
			holder.tv_gradeitem_title = (TextView) convertView
					.findViewById(R.id.tv_gradeitem_title);
			holder.tv_item_srcoe = (TextView) convertView.findViewById(R.id.tv_item_srcoe);
			holder.tv_item_fen = (TextView) convertView.findViewById(R.id.tv_item_fen);
			holder.iv_item_grade = (ImageView) convertView.findViewById(R.id.iv_item_grade);
			holder.ll_grade_sorce = (LinearLayout) convertView.findViewById(R.id.ll_grade_sorce);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		final GradeItem gradeItem = list.get(position);
		holder.tv_gradeitem_title.setText(gradeItem.getTitle());
		// Appending "" turns the numeric mark into text; pass/fail rows hide this view further
		// down.
		holder.tv_item_srcoe.setText(gradeItem.getMark()+"");
		if(index== position){
			holder.iv_item_grade.setImageResource(R.drawable.grade_edit_choosed);
		}else{
			holder.iv_item_grade.setImageResource(R.drawable.grade_edit);
		}
		
		if(1 == gradeItem.getStandardType()){
			 // A pass/fail item with mark 0 is rewritten to -1 on the item itself before its icon
			 // is chosen, so it starts out drawn as pass.
			 if(gradeItem.getMark() == 0){
				 gradeItem.setMark(-1);
			 }
			holder.tv_item_srcoe.setVisibility(View.GONE);
			holder.tv_item_fen.setVisibility(View.GONE);
			if(TextUtils.isEmpty(((GradeActivity)mContext).date)){//系统现在模式
			holder.ll_grade_sorce.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// From -1 the mark goes to -2, and "1" is passed to setTv_total for table 0.
					// From any other mark it goes back to -1, with "-1" passed instead. ischanged
					// is set only on the change to -2.
					if(-1 == gradeItem.getMark()){
						gradeItem.setMark(-2);
						if(table == 0){
							((GradeActivity)mContext).setTv_total("1");
						}
						((GradeActivity)mContext).ischanged = true;
					}else{
						gradeItem.setMark(-1);
						if(table == 0){
							((GradeActivity)mContext).setTv_total("-1");
						}
					}
					
					notifyDataSetChanged();
				
				}
			});
			}
			// Only a mark of -1 shows the pass icon; -2 or any other mark shows unpass.
			if(-1 == gradeItem.getMark()){
				holder.iv_item_grade.setImageResource(R.drawable.pass);
			}else {
				holder.iv_item_grade.setImageResource(R.drawable.unpass);
			}
		}else{
			if(TextUtils.isEmpty(((GradeActivity)mContext).date)){//系统现在模式
			holder.ll_grade_sorce.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tapped row is highlighted before the dialog opens, and the whole
					// GradeItem is put in the Intent as an extra.
					index = position;
					notifyDataSetChanged();
					Intent intent = new Intent(mContext, GradeDialogActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("table", table);
					intent.putExtra("groupposition", groupposition);
					intent.putExtra("gradeItem", gradeItem);
					((GradeActivity)mContext).startActivityForResult(intent,GradeActivity.SOCRE);				
				}
			});
		}else{
			// With a date set, scored rows lose their edit icon and get no tap handler.
			holder.iv_item_grade.setVisibility(View.GONE);
		}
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
