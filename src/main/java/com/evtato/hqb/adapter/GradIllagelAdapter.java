/*
 * Binds the violation rows of a grading screen. Each GradeItem becomes a row with its title, an
 * edit icon and a strip of small badges, one per sub node, naming the bed involved. GradeAdapter
 * creates one of these per group with setIndex(-1), so no row starts highlighted. The context must
 * be a GradeActivity, because getView reads its date field to decide whether the edit icon is
 * hidden.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.entity.GradeItem;

import java.util.List;

/**
 * 日检,巡查里的违纪item
 *
 */
public class GradIllagelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<GradeItem> list;
	/**
	 * Position of the row drawn with the chosen edit icon; -1 matches no position, so no row is
	 * highlighted.
	 */
	private int index = -1;
	
	public GradIllagelAdapter(List<GradeItem> list, Context context) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_grade_illage, null);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_item_grade_ill);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_item_grade_ill);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_ill_pic);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final GradeItem item = list.get(position);
		if(index== position){
			holder.iv.setImageResource(R.drawable.grade_edit_choosed);
		}else{
			holder.iv.setImageResource(R.drawable.grade_edit);
		}
		// A non-empty date on the activity hides the edit icon; the cast fails if the context is
		// anything but a GradeActivity.
		if(!TextUtils.isEmpty(((GradeActivity)context).date)){
			holder.iv.setVisibility(View.GONE);			
		}
		
		holder.tv.setText(item.getTitle());
		if(item != null && item.getSubNodes()!= null && item.getSubNodes().size()!= 0 ){
			for(int i =0; i< item.getSubNodes().size(); i++){
				TextView tv_bedno = new TextView(context);
				// Bed id "0" marks a violation against the whole room: the badge strip is cleared
				// and this 集体 badge is added, followed by badges for any sub nodes after it.
				if("0".equals(item.getSubNodes().get(i).getBedId())){
					tv_bedno.setText("集体");
					tv_bedno.setBackgroundResource(R.drawable.grade_allbed);
					holder.ll.removeAllViews();
				}else if(!TextUtils.isEmpty(item.getSubNodes().get(i).getBedId())){
					// Only the last character of the bed id is shown, so bed id "305-2" gives the
					// badge "2".
					tv_bedno.setText(item.getSubNodes().get(i).getBedId().charAt(item.getSubNodes().get(i).getBedId().length()-1)+"");
					tv_bedno.setBackgroundResource(R.drawable.grade_bedbg);
				}
				// Size, centring and 10-pixel margins apply to every badge, including one whose
				// bed id is empty and so gets neither text nor background.
				tv_bedno.setTextSize(18);
				tv_bedno.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				lp.setMargins(10, 10, 10, 10);
				tv_bedno.setLayoutParams(lp);
				holder.ll.addView(tv_bedno);
			}
		}
		
		return convertView;
	}
	private class ViewHolder{
		private TextView tv;
		private ImageView iv;
		private LinearLayout ll;
	}

}
