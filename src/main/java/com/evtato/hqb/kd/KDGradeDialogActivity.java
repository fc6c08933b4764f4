/*
 * Runs a keypad dialog for entering one item's score, with the item arriving as the "gradeItem"
 * extra. Digits are appended only while the number stays within the item's full mark. OK returns
 * the score and its difference from the old mark, and a touch outside the window cancels.
 */
package com.evtato.hqb.kd;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;

public class KDGradeDialogActivity extends BaseActivity {

	private TextView tv_srcoe;
	private GridView gv;
	/**
	 * Pending score text, kept equal to the display after each accepted change.
	 */
	private String newsrcoe;
	private TextView tip;
	private Button btn_de;
	private Button btn_grade_ok;
	private Button btn_zero;
	private KDGradeItem item;
	private Intent intent;
	private String fullmark ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_grade);
		intent = getIntent();
		item = (KDGradeItem) intent.getSerializableExtra("gradeItem");
		if (item != null) {
			fullmark = item.getFullMark();
			iniView();

		} else {
			ShowToast(this, "没有打分项");
			finish();
		}
		// Not-touch-modal together with watch-outside-touch makes a touch outside the window
		// arrive in onTouchEvent as ACTION_OUTSIDE.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onTouchEvent(event);
	}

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

		KDGradedialogAdapter adapter = new KDGradedialogAdapter(this, new String[] {
			"1", "2", "3", "4", "5", "6", "7", "8", "9"
		});
		gv.setAdapter(adapter);
		newsrcoe = tv_srcoe.getText().toString();
	}

	/**
	 * Appends a digit when the resulting number is at most fullmark. With fullmark 10 and display
	 * "1", "0" gives "10", but "5" would give 15, so it is refused and the tip is shown. A leading
	 * zero is dropped, so "0" plus "3" becomes "3". Returns whether the digit was accepted.
	 */
	public boolean changeSrcoe(String srcoe) {
		boolean flag = true;
		if (Integer.valueOf(tv_srcoe.getText() + srcoe) > Float
				.valueOf(fullmark)) {
			newsrcoe = tv_srcoe.getText().toString();
			tip.setVisibility(View.VISIBLE);
			flag = false;
		} else {
			newsrcoe = tv_srcoe.getText() + srcoe;
			if (tv_srcoe.getText().toString().startsWith("0")) {
				newsrcoe = newsrcoe.substring(1);
			}
			tv_srcoe.setText(newsrcoe);
			tip.setVisibility(View.GONE);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_grade_delect:
			if (newsrcoe.length() > 0) {
				newsrcoe = newsrcoe.substring(0, newsrcoe.length() - 1);
				tv_srcoe.setText(newsrcoe);
				tip.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_zero:
			// Stripping a leading zero first keeps repeated zero presses from building "00": "0"
			// becomes "" and then "0" again.
			if (tv_srcoe.getText().toString().startsWith("0")) {
				tv_srcoe.setText(tv_srcoe.getText().toString().substring(1));
			}
			changeSrcoe("0");
			break;

		case R.id.btn_grade_ok:
			// An empty score closes without setting a result, so the caller gets the default
			// RESULT_CANCELED. minus is the old mark less the new score, so mark 8 and score 5
			// give 3. Both values must be integer strings.
			if (newsrcoe.length() > 0) {
				intent.putExtra("score", newsrcoe);
				intent.putExtra("minus",
						Integer.valueOf(item.getMark())
								- Integer.valueOf(newsrcoe));
				setResult(RESULT_OK, intent);
			}
			
			finish();

			break;

		default:
			break;
		}
	}
}
