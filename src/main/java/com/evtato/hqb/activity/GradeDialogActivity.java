/*
 * Collects a numeric score for one grading item in a dialog-styled window and hands it back to the
 * caller. The item arrives as the serializable extra "gradeItem", and its full mark caps what can
 * be typed. Digits are appended through changeSrcoe, and the zero and delete buttons edit the text
 * in onClick. newsrcoe mirrors the shown text so the OK branch can return it, and a tap outside
 * the window cancels.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradedialogAdapter;
import com.evtato.hqb.entity.GradeItem;

public class GradeDialogActivity extends BaseActivity{
	private TextView tv_srcoe,tip;
	private Button btn_de,btn_grade_ok,btn_zero;
	private GridView gv;
	private String newsrcoe;//打完分后的分数
	private GradeItem item;
	private Intent intent;
	private int fullmark;//项目满分
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_grade);
		intent = getIntent();
		item = (GradeItem) intent.getSerializableExtra("gradeItem");
		if (item != null) {
			fullmark = item.getFullMark();
			iniView();
		}else{
			ShowToast(this, "没有打分项");
			finish();
		}
		// These flags let touches outside the window pass through to windows behind and report
		// them here as ACTION_OUTSIDE, which onTouchEvent turns into a cancel. They are set even
		// when the activity is already finishing because no item arrived.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}
	@Override
	public boolean onTouchEvent( MotionEvent event) {
		boolean flag = false;
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			// Tapping outside the dialog discards the typed score.
			setResult(RESULT_CANCELED);
			finish();
			flag = true;
		}else{
			flag = super.onTouchEvent(event);
		}
		return flag;
	};
	private void iniView() {
		tv_srcoe = (TextView) findViewById(R.id.tv_dialog_sroce);
		tip = (TextView) findViewById(R.id.tv_srcoe_error);
		btn_de = (Button) findViewById(R.id.btn_grade_delect);
		btn_grade_ok = (Button) findViewById(R.id.btn_grade_ok);
		btn_zero = (Button) findViewById(R.id.btn_zero);
		btn_de.setOnClickListener(this);
		btn_grade_ok.setOnClickListener(this);
		btn_zero.setOnClickListener(this);
		gv = (GridView) findViewById(R.id.gv_grade_g);
		GradedialogAdapter adapter = new GradedialogAdapter(this, new String[]{"1","2","3","4","5","6","7","8","9",});
		gv.setAdapter(adapter);
		// Seeds newsrcoe from the layout's initial text so the OK and delete branches never read
		// null.
		newsrcoe = tv_srcoe.getText().toString();
	}

	/**
	 * Appends one digit to the shown score only if the result stays within the full mark. With a
	 * full mark of 10, "1"+"0" parses to 10 and is accepted, while "1"+"5" gives 15, so the text
	 * is kept and the error tip appears. Returns whether the text changed.
	 */
	public boolean changeSrcoe(String srcoe) {
		boolean change = false;
		Integer i = Integer.valueOf(tv_srcoe.getText()+srcoe);
		if (i <= fullmark) {
			newsrcoe = tv_srcoe.getText()+srcoe;
			tv_srcoe.setText(newsrcoe);
			tip.setVisibility(View.GONE);
			change = true;
		}else {	
			newsrcoe = tv_srcoe.getText().toString();
			tip.setVisibility(View.VISIBLE);
		}
		return change;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_zero:
			// Strips a leading zero first, so pressing 0 on "0" yields "0" rather than "00", while
			// on "5" it yields "50".
			if (tv_srcoe.getText().toString().startsWith("0")) {
				tv_srcoe.setText(tv_srcoe.getText().toString().substring(1));
			}
			changeSrcoe("0");
			break;
		case R.id.btn_grade_ok://提交数据
			// With an empty score no result is set, so the caller gets the default
			// RESULT_CANCELED. Otherwise the extras go onto the launching intent, where "minus" is
			// the item's mark minus the score: mark 10 and score 7 give 3.
			if (newsrcoe.length() > 0) {
				intent.putExtra("score",newsrcoe);
				intent.putExtra("minus",item.getMark()-Integer.valueOf(newsrcoe));
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.btn_grade_delect://删除
			if (newsrcoe.length() > 0) {
				newsrcoe = newsrcoe.substring(0,newsrcoe.length()-1);
				tv_srcoe.setText(newsrcoe);
				tip.setVisibility(View.GONE);
			};
			break;
		default:
			break;
		}
	}
}
