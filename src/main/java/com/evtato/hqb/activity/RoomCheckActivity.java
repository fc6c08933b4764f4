/*
 * Shows today's day of month, the month, whether it is the first or second half, and the semester
 * name and week from the saved "time" value, and opens GradeRankActivity for a day, week or
 * half-month check. The chosen period is sent as the "type" extra and also used as the request
 * code, and leaving the screen returns type 4 with comfrom "Grade".
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * 寝室检查
 * 
 */
public class RoomCheckActivity extends BaseActivity {

	private TextView tv_check_day;
	private TextView tv_check_week;
	private TextView tv_check_month;
	private TextView tv_semestertime;
	private TextView tv_half_month;
	private LinearLayout ll_check_day;
	private LinearLayout ll_check_week;
	private RelativeLayout rl_check_halfmonth;
	private Intent intent;
	private Map<String, Object> map;
	private String comfrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roomcheck);
		intent = getIntent();
		comfrom = intent.getStringExtra("comfrom");
		initView();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.mid_tv)).setText("寝室检查");
		findViewById(R.id.right_iv).setVisibility(View.GONE);
		// The "time" preference is parsed into a map read below for "semesterName" and
		// "currentWeek".
		Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(this, "time"));
		rl_check_halfmonth = (RelativeLayout) findview(R.id.rl_check_halfmonth);
		rl_check_halfmonth.setOnClickListener(this);
		ll_check_week = (LinearLayout) findview(R.id.ll_check_week);
		ll_check_week.setOnClickListener(this);
		ll_check_day = (LinearLayout) findViewById(R.id.ll_check_day);
		ll_check_day.setOnClickListener(this);
		tv_check_day = (TextView) findViewById(R.id.tv_check_day);
		// Two-digit day of month, so the 7th shows as "07".
		SimpleDateFormat format = new SimpleDateFormat("dd");
		Date date = new Date(System.currentTimeMillis());
		String str = format.format(date);
		tv_check_day.setText(str);
		tv_check_week = (TextView) findview(R.id.tv_check_week);
		tv_half_month = (TextView) findview(R.id.tv_half_month);
		tv_check_month = (TextView) findview(R.id.tv_check_month);
		tv_semestertime = (TextView) findview(R.id.tv_semestertime);
		tv_semestertime.setText(time.get("semesterName"));
		tv_check_week.setText(time.get("currentWeek"));
		tv_check_month.setText(TimeUtils.getMonth());
		// getHalfOfMonth() returning 1 shows 上 (first half); any other value shows 下.
		tv_half_month.setText((TimeUtils.getHalfOfMonth() == 1) ? "上" : "下");

	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with type 4 and comfrom "Grade" to the caller instead of a plain back.
		Intent intent1 = new Intent();
		intent1.putExtra("type", 4);
		intent1.putExtra("comfrom", "Grade");
		setResult(RESULT_OK, intent1);
		finish();
	}

	private int type = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back icon goes through onBackPressed so it returns the same result.
		case R.id.left_iv:
			onBackPressed();
			break;
		case R.id.ll_check_day:
			type = 5;
			intent = new Intent(this, GradeRankActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		case R.id.ll_check_week:
			type = 0;
			intent = new Intent(this, GradeRankActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		case R.id.rl_check_halfmonth:
			// The half-month check passes the value of getHalfOfMonth() as its type, while day and
			// week use the fixed 5 and 0.
			type = TimeUtils.getHalfOfMonth();
			intent = new Intent(this, GradeRankActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		}
	}

}
