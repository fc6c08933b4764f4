/*
 * Binds the floor list, showing each Flat's title beside an icon. The row at currentItem is marked
 * as chosen with a different icon and orange text, and every other row gets the plain icon and
 * white text.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.Flat;

import java.util.List;

/**
 * 楼层的Adpter
 * 
 * 
 */
public class GradeFlatAdapter extends BaseAdapter {
	private List<Flat> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Starts at 0, so the first floor shows as chosen until setCurrentItem changes it; a value
	 * outside the list highlights no row.
	 */
	private int currentItem = 0;

	public GradeFlatAdapter(Context context, List<Flat> list) {
		super();
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the position; the list redraws with the new highlight after
	 * notifyDataSetChanged.
	 */
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder = null;
		if (convertView == null) {
			holder = new ViewHodler();
			convertView = inflater.inflate(R.layout.item_flat, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_grade_flat);
			holder.tv = (TextView) convertView.findViewById(R.id.tv_grade_flat);
			holder.ll_grade_flat = (LinearLayout) convertView.findViewById(R.id.ll_grade_flat);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		Flat item = list.get(position);
		// The row layout carries its position as a tag. The tag is refreshed on every bind, so a
		// recycled row never reports an old position.
		holder.ll_grade_flat.setTag(position);
		holder.tv.setText(item.getTitle());
		if (currentItem == position) {
			holder.iv.setImageResource(R.drawable.grade_flat_choosed);
			holder.tv.setTextColor(context.getResources().getColor(R.color.textcolor_orange));
		} else {
			holder.iv.setImageResource(R.drawable.grade_flat);
			holder.tv.setTextColor(context.getResources().getColor(R.color.white));
		}

		return convertView;
	}

	private class ViewHodler {
		private ImageView iv;
		private TextView tv;
		private LinearLayout ll_grade_flat;
	}

}
