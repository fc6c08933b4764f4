/*
 * Shows the history grid for one grading period type, chosen by the "type" extra: 0 lists semester
 * weeks, 2 lists months from the semester start and 3 lists spot-check dates. Semester data comes
 * from the "time" preference parsed by JsonUtils.parseDate. Each branch builds list and the index
 * to highlight, then the grid gets a RecordGVAdapter. The submission count from GradeService is
 * shown above the grid.
 */
package com.evtato.hqb.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.RecordGVAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.NonScrollGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @Description: 考评记录-周考评
 */
public class GradeRecordWeekActivity extends BaseActivity {
	private NonScrollGridView gv;
	private TextView tv_record_semestertime;
	public TextView record_count;// 打分次数
	private List<String> list;
	public int type = 0;
	private GradeService service;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grade_record_week);
		list = new ArrayList<String>();
		type = getIntent().getIntExtra("type", 0);
		service = new GradeService(this);
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.mid_tv);// 标题
		Map<String, String> map = JsonUtils.parseDate(SharePreUtils.read(this, "time"));
		ImageView finish = (ImageView) findViewById(R.id.right_iv);// 完成按钮
		finish.setVisibility(View.GONE);
		tv_record_semestertime = (TextView) findViewById(R.id.tv_record_semestertime);// 学期
		tv_record_semestertime.setText(map.get("semesterName"));
		record_count = (TextView) findViewById(R.id.record_count);// 提交次数
		RecordGVAdapter adapter = null;// 适配器
		String countweek = map.get("countweek");// 总周数
		String currentWeek = map.get("currentWeek");// 当前周次
		switch (type) { // 构造网格数据列表
		case 0:// 周
			title.setText("周打分记录");
			for (int i = 1; i <= Integer.valueOf(countweek); i++) {// 构造周数列表
				list.add(i + "");
			}
			// The adapter takes a zero-based index, so current week 3 of 20 highlights position 2
			// in the list "1".."20".
			adapter = new RecordGVAdapter(list, Integer.valueOf(currentWeek) - 1, this, type);// 初始化适配器
			break;
		case 2:// 月
			title.setText("月打分记录");
			int current = 0;
			int count = TimeUtils.countMonths(map.get("endTime"), map.get("startTime"), "yyyy-MM-dd");
			// The loop runs count+1 times so both the start and end months are included; current
			// stays 0 if no entry equals the system month.
			for (int i = 0; i <= count; i++) {
				String nextMonth = TimeUtils.NextMonth(TimeUtils.getYMFormat(map.get("startTime")), "yyyy-MM", i);
				if (nextMonth.equals(TimeUtils.getSysMonth())) {
					current = i;
				}
				list.add(nextMonth);
			}
			adapter = new RecordGVAdapter(list, current, this, type);// 初始化适配器
			break;
		case 3:// 抽查
			title.setText("抽查打分记录");

			list = service.getCheckDate(SharePreUtils.read(this, "adminid"));// 获取抽查review日期
			// 初始化适配器
			adapter = new RecordGVAdapter(list, list.size() + 1, this, type);
			break;
		// Any other type, such as 1, leaves the adapter null and the grid empty.
		default:
			break;
		}
		record_count.setText(service.recordCount(type, SharePreUtils.read(this, "adminid")) + "");
		gv = (NonScrollGridView) findViewById(R.id.gv_grade_record);// 周
		// A transparent selector hides the default press highlight.
		gv.setSelector(new ColorDrawable(0x00000000));
		gv.setAdapter(adapter);// 添加适配器
	}
}
