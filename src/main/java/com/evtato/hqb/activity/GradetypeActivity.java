/*
 * Serves as the menu of four grading modes (day, week, month and spot check), either for entering
 * scores or, when the "comfrom" extra is "Record", for browsing past records. onClick maps each
 * entry to a type code (1 day, 0 week, 2 month, 3 check) that is both sent as the "type" extra and
 * used as the request code. A spot check needs a task. The cached "check" preference is tried
 * first, and if it has no non-zero checkId a network request is made. Its reply arrives in
 * preccess, which caches it and launches the same way. The type field carries the code from the
 * click to that callback.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 日周月打分
 */
public class GradetypeActivity extends BaseActivity implements Netcallback{
	private LinearLayout ll_grade_day,ll_grade_week,ll_grade_month,ll_grade_check;
	private TextView tv_semestertime,tv_date,tv_currentWeek,tv_month,tv_check;
	private Intent intent;
	private Map<String, Object> map;
	private String comfrom;
	/**
	 * Holds the mode of the last tapped entry; preccess reads it after the network reply, when it
	 * is 3.
	 */
	private int type = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gradetype);
		intent =getIntent();
		comfrom = intent.getStringExtra("comfrom");
		initView();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		TextView title = ((TextView) findViewById(R.id.mid_tv));
		title.setText("宿舍考评");
		((ImageView) findViewById(R.id.right_iv)).setVisibility(View.GONE);

		Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(this, "time"));
		ll_grade_day = (LinearLayout) findViewById(R.id.ll_grade_day);
		ll_grade_day.setOnClickListener(this);
		ll_grade_week = (LinearLayout) findViewById(R.id.ll_grade_week);
		ll_grade_week.setOnClickListener(this);
		ll_grade_month = (LinearLayout) findViewById(R.id.ll_grade_month);
		ll_grade_month.setOnClickListener(this);
		ll_grade_check = (LinearLayout) findViewById(R.id.ll_grade_check);
		ll_grade_check.setOnClickListener(this);
		tv_semestertime = (TextView) findViewById(R.id.tv_semestertime);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_currentWeek = (TextView) findViewById(R.id.tv_currentWeek);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_semestertime.setText(time.get("semesterName"));
		tv_date.setText(TimeUtils.getDay());
		tv_currentWeek.setText(time.get("currentWeek"));
		tv_month.setText(TimeUtils.getMonth());
		// In record mode the title and the four mode badges switch to the record color and
		// backgrounds.
		if ("Record".equals(comfrom)) {
			title.setText("考评记录");
			tv_date.setTextColor(getResources().getColor(R.color.grade_record));
			tv_currentWeek.setTextColor(getResources().getColor(R.color.grade_record));
			tv_month.setTextColor(getResources().getColor(R.color.grade_record));
			tv_check.setTextColor(getResources().getColor(R.color.grade_record));
			tv_date.setBackgroundResource(R.drawable.grade_record_day);
			tv_currentWeek.setBackgroundResource(R.drawable.grade_record_week);
			tv_month.setBackgroundResource(R.drawable.grade_record_month);
			tv_check.setBackgroundResource(R.drawable.grade_record_check);
		}
	}
	/**
	 * 重写返回键监听
	 */
	public void onBackPressed() {
		// Instead of a plain finish, back reports RESULT_OK with type 4 and comfrom "Grade" in the
		// result intent.
		Intent intent = new Intent();
		intent.putExtra("type", 4);
		intent.putExtra("comfrom", "Grade");
		setResult(RESULT_OK, intent);
		finish();
	};
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_grade_day:
			type = 1;
			if ("Record".equals(comfrom)) {
				// Record mode opens a calendar for daily records; the other record modes reuse
				// GradeRecordWeekActivity, and the type decides its grid.
				intent = new Intent(this, CalendarActivity.class);
			}else{
				intent = new Intent(this, GradeActivity.class);
			}
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		case R.id.ll_grade_week:
			type = 0;
			if ("Record".equals(comfrom)) {
				intent = new Intent(this, GradeRecordWeekActivity.class);
			}else{
				intent = new Intent(this, GradeActivity.class);
			}
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		case R.id.ll_grade_month:
			type = 2;
			if ("Record".equals(comfrom)) {
				intent = new Intent(this, GradeRecordWeekActivity.class);
			}else{
				intent = new Intent(this, GradeActivity.class);
			}
			intent.putExtra("type", type);
			startActivityForResult(intent, type);
			break;
		case R.id.ll_grade_check:
			type = 3;
			if ("Record".equals(comfrom)) {
				intent = new Intent(this, GradeRecordWeekActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, type);
				break;
			}else{
				// The map must carry a non-zero Integer "checkId", a "title" String and a
				// "flatidlist" ArrayList for the launch below. With no usable task, a fresh list
				// is fetched only when the network check passes.
				map = JsonUtils.getCheck(this, SharePreUtils.read(this, "check"));
				if (map != null &&  map.get("checkId") != null && (Integer)map.get("checkId") != 0) {
					intent = new Intent(this, GradeActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("title", (String) map.get("title"));
					intent.putExtra("flatidlist", (ArrayList<String>)map.get("flatidlist"));
					intent.putExtra("checkId", ((Integer) map.get("checkId")).intValue());
					startActivityForResult(intent, type);
					break;
				}else{
					if (NetUtil.isCheckNet(this)) {
						getCheck();
					}else{
						ShowToast(this, "请先联网获取抽查信息");
					}
				}
			}
			break;
		case R.id.left_iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private void getCheck() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.context = this;
		nrc.setMethodname("getCheck");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("schoolcode", SharePreUtils.read(this, "schoolCode"));
		map.put("token", SharePreUtils.read(this, "token"));
		String semesterid = JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid");
		map.put("semesterid", semesterid);
		// Requests the first page, with up to five spot-check entries, for the stored school,
		// token and semester.
		map.put("epage", 1);
		map.put("pagesize", 5);
		nrc.setType(HttpRequestType.GET);
		nrc.map = map;
		nrc.requestUrl = "https://ap.backend.example/Apartment/evaluation/scorecheck/get_list_scorecheck";
		getServer(this, nrc);
	}
	@Override
	public void preccess(Object res, boolean flag, String methodName) {
		Map<String, Object> smap = new HashMap<String, Object>();
		// The raw reply is cached under "check" before parsing, so a later tap can launch from the
		// cache without the network.
		smap.put("check", res.toString());
		SharePreUtils.save(smap, this);
		map = JsonUtils.getCheck(this, res);
		// Same launch rule as the cached path in onClick; type is 3 here because only the check
		// branch calls getCheck.
		if (map != null &&  map.get("checkId") != null && (Integer)map.get("checkId") != 0) {
			intent = new Intent(this, GradeActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("title", (String) map.get("title"));
			intent.putExtra("flatidlist", (ArrayList<String>)map.get("flatidlist"));
			intent.putExtra("checkId", ((Integer) map.get("checkId")).intValue());
			startActivityForResult(intent, type);
		}else{
			ShowToast(this, "暂无抽查任务");
		}
	}
}
