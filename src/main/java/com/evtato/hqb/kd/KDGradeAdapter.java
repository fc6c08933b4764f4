/*
 * Binds grading rows to list item views. Each row shows its title, student number, student name
 * and bed number, and holds a nested child list of the row's sub-nodes. The table code given at
 * construction picks the child adapter: 0 uses KDSafeAdapter, and any other value uses
 * KDGradeItemAdapter. Code 2 also shows a score computed from the sub-nodes' marks. Views are
 * recycled through a holder kept in the view tag, so each call resets the score and child list
 * before filling them, and the hosting BaseActivity then resizes the nested list to fit its rows.
 */
package com.evtato.hqb.kd;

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

import java.util.List;

public class KDGradeAdapter extends BaseAdapter {

	private List<KDGradeItem> list;
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * Replaces the backing list without notifying observers, so call notifyDataSetChanged
	 * afterwards for the list to redraw.
	 */
	public void setList(List<KDGradeItem> list) {
		this.list = list;
	}

	/**
	 * Table code: 0 gives KDSafeAdapter children, 2 gives KDGradeItemAdapter children plus a score
	 * header, and any other value gives KDGradeItemAdapter children only.
	 */
	private int table;

	/**
	 * The context must be a BaseActivity, because getView casts it to one to size nested lists;
	 * any other Context throws ClassCastException there.
	 */
	public KDGradeAdapter(List<KDGradeItem> list, Context mContext, int table) {
		super();
		this.list = list;
		this.table = table;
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler holder;
		if (convertView == null) {
			holder = new ViewHodler();

			convertView = inflater.inflate(R.layout.item_kd_grade, null);

			holder.tv_kd_itemtitle = (TextView) convertView
					.findViewById(R.id.tv_kd_itemtitle);

			holder.tv_kd_stuNo = (TextView) convertView
					.findViewById(R.id.tv_kd_stuNo);

			holder.tv_kd_stuName = (TextView) convertView
					.findViewById(R.id.tv_kd_stuName);

			holder.tv_kd_bedNum = (TextView) convertView
					.findViewById(R.id.tv_kd_bedNum);
			holder.tv_kd_score = (TextView) convertView
					.findViewById(R.id.tv_kd_score);
			holder.lv_child_kd = (ListView) convertView
					.findViewById(R.id.lv_child_kd);
			convertView.setTag(holder);
		} else {
			holder = (ViewHodler) convertView.getTag();
		}
		final KDGradeItem gradeItem = list.get(position);

		if (!TextUtils.isEmpty(gradeItem.getTitle())) {
			holder.tv_kd_itemtitle.setText(gradeItem.getTitle());
		}
		// The literal text "null" counts as empty, so the field is hidden.
		if (!TextUtils.isEmpty(gradeItem.getStudentno())
				&& !"null".equals(gradeItem.getStudentno())) {
			holder.tv_kd_stuNo.setVisibility(View.VISIBLE);
			holder.tv_kd_stuNo.setText("(" + gradeItem.getStudentno() + ")");
		} else {
			holder.tv_kd_stuNo.setVisibility(View.GONE);
			holder.tv_kd_stuNo.setText("");
		}
		if (!TextUtils.isEmpty(gradeItem.getStudentname())
				&& !"null".equals(gradeItem.getStudentname())) {
			holder.tv_kd_stuName.setVisibility(View.VISIBLE);
			holder.tv_kd_stuName.setText(gradeItem.getStudentname());
		} else {
			holder.tv_kd_stuName.setVisibility(View.GONE);
			holder.tv_kd_stuName.setText("");
		}
		if (!TextUtils.isEmpty(gradeItem.getBedNo())
				&& !"null".equals(gradeItem.getBedNo())) {
			holder.tv_kd_bedNum.setVisibility(View.VISIBLE);
			// A bed number of 3 is shown as "3号床位-".
			holder.tv_kd_bedNum.setText(gradeItem.getBedNo() + "号床位-");
		} else {
			holder.tv_kd_bedNum.setVisibility(View.GONE);
			holder.tv_kd_bedNum.setText("");
		}

		// Rows whose sub-node list is null or empty get no child adapter and the nested list is hidden.
		holder.tv_kd_score.setVisibility(View.GONE);
		// Clearing the adapter matters because a recycled view may still carry the child adapter
		// of another row.
		holder.lv_child_kd.setAdapter(null);
		holder.lv_child_kd.setVisibility(View.GONE);
		if (gradeItem.getSubNodes() != null) {
			if (gradeItem.getSubNodes().size() != 0) {
				holder.lv_child_kd.setVisibility(View.VISIBLE);
				holder.lv_child_kd.setSelector(new ColorDrawable(Color.TRANSPARENT));

				if (table == 0) {
					KDSafeAdapter itemgrade = new KDSafeAdapter(
							gradeItem.getSubNodes(), mContext, position);
					itemgrade.setIndex(-1);
					holder.lv_child_kd.setAdapter(itemgrade);
				} else {
					if (table == 2) {
						holder.tv_kd_score.setVisibility(View.VISIBLE);
						// Each sub-node deducts fullMark minus mark, and the shown score is 100
						// minus the total, floored at 0. For example, sub-nodes 10/7 and 5/5
						// deduct 3 in all, giving 97. Both values must parse as numbers or
						// Double.valueOf throws NumberFormatException.
						double score = 0.00;
						for (KDGradeItem item : gradeItem.getSubNodes()) {
							score = score
									+ (Double.valueOf(item.getFullMark()) - Double
											.valueOf(item.getMark()));
						}
						if (100-score > 0) {
							score = 100-score;
						} else {
							score =0;
						}
						// For "97 分" the spans cover "97 " (everything but the last character),
						// sizing it at 30dp and colouring it blue, while "分" keeps the TextView's
						// own style. The cast truncates, so 96.5 shows as 96.
						SpannableString msp = new SpannableString((int)score + " 分");
						msp.setSpan(new AbsoluteSizeSpan(30, true), 0,
								msp.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						msp.setSpan(new ForegroundColorSpan(mContext
								.getResources().getColor(R.color.textcolor_blue)),
								0, msp.length() - 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_kd_score.setText(msp);
					}
					KDGradeItemAdapter itemgrade = new KDGradeItemAdapter(
							gradeItem.getSubNodes(), mContext, position, table);
					itemgrade.setIndex(-1);
					holder.lv_child_kd.setAdapter(itemgrade);

				}
				((BaseActivity) mContext)
						.setListViewHeightBasedOnChildren(holder.lv_child_kd);
			}
		}
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips findViewById; attached with setTag.
	 */
	private class ViewHodler {
		private TextView tv_kd_itemtitle;
		private TextView tv_kd_stuNo;
		private TextView tv_kd_stuName;
		private TextView tv_kd_bedNum;
		private TextView tv_kd_score;
		private ListView lv_child_kd;

	}

}
