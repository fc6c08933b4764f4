/*
 * Menu screen for choosing a weekly, monthly or spot-check inspection. initView shows the semester
 * and current week from JSON stored under "time" and the current month. When launched with comfrom
 * "Record", it switches the title and colours to record browsing. Week and month open
 * GradeRecordWeekActivity in record mode and KDGradeActivity otherwise, passing type 0 or 2, which
 * also serves as the request code. A spot check (type 3) needs a task: online it is fetched and
 * handled in onNext, which caches the raw response under "kd_check"; offline the cached response
 * is parsed instead.
 */
package com.evtato.hqb.kd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.GradeRecordWeekActivity;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KDGradetypeActivity extends BaseActivity {
    private TextView tv_semestertime,tv_currentWeek, tv_month , tv_check;
    private LinearLayout ll_grade_week, ll_grade_month, ll_grade_check;
    private Intent intent;
    private String comfrom;
    /**
     * Inspection type, 0 week, 2 month, 3 check. It is kept in a field because onNext runs later
     * and needs the type of the last tap.
     */
    private int type = 0;
    private Map<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gradetype_kd);
        intent = getIntent();
        // "Record" selects record browsing; any other value, including null, keeps scoring mode.
        comfrom = intent.getStringExtra("comfrom");
        initView();
    }

    private void initView() {
        ((TextView)findViewById(R.id.mid_tv)).setText("宿舍检查");
        ((ImageView)findViewById(R.id.right_iv)).setVisibility(View.GONE);
        // Parsed map of the saved term data; semesterName and currentWeek are shown here, and
        // getCheck reads semesterid.
        Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(this, "time"));
        ll_grade_week = (LinearLayout) findViewById(R.id.ll_grade_week);
        // Clicks on all three entries are dispatched to onClick by view id.
        ll_grade_week.setOnClickListener(this);
        ll_grade_month = (LinearLayout) findViewById(R.id.ll_grade_month);
        ll_grade_month.setOnClickListener(this);
        ll_grade_check = (LinearLayout) findViewById(R.id.ll_grade_check);
        ll_grade_check.setOnClickListener(this);
        tv_semestertime = (TextView) findViewById(R.id.tv_semestertime);
        tv_currentWeek = (TextView) findViewById(R.id.tv_currentWeek);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_check = (TextView) findViewById(R.id.tv_check);

        tv_semestertime.setText(time.get("semesterName"));
        tv_currentWeek.setText(time.get("currentWeek"));
        tv_month.setText(TimeUtils.getMonth());

        // In record mode only the title, colours and backgrounds change; the click routing differs
        // later in onClick.
        if("Record".equals(comfrom)){
            ((TextView)findViewById(R.id.mid_tv)).setText("检查记录");
            tv_currentWeek.setTextColor(getResources().getColor(R.color.grade_record));
            tv_month.setTextColor(getResources().getColor(R.color.grade_record));
            tv_check.setTextColor(getResources().getColor(R.color.grade_record));
            tv_currentWeek.setBackgroundResource(R.drawable.grade_record_week);
            tv_month.setBackgroundResource(R.drawable.grade_record_month);
            tv_check.setBackgroundResource(R.drawable.grade_record_check);
        }
    }

    @Override
    public void onBackPressed() {
        // The caller receives type 4 and comfrom "Grade" as a result before this screen closes.
        Intent intent = new Intent();
        intent.putExtra("type", 4);
        intent.putExtra("comfrom","Grade");
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_grade_check:
                type = 3;
                // The cached task is parsed before the network check so the offline branch has
                // data to fall back on.
                map = JsonUtils.getCheck(this, SharePreUtils.read(this, "kd_check"));
                if (NetUtil.isCheckNet(this)) {
                    getCheck();
                }else{
                    // A missing or zero checkId means no task is cached. The int cast needs the
                    // stored value to be an Integer.
                    if (map == null || map.get("checkId") == null || (int)map.get("checkId") == 0) {
                        ShowToast(this, "请先联网获取抽查信息");
                    } else {
                        intent = new Intent(this, KDGradeActivity.class);
                        intent.putExtra("type", type);
                        // The same four task fields are passed as in onNext, so offline and online
                        // launches open the same screen setup.
                        intent.putExtra("tableId", (String) map.get("tableId"));
                        intent.putExtra("title", (String) map.get("title"));
                        intent.putExtra("flatidlist", (ArrayList<Integer>) map.get("flatidlist"));
                        intent.putExtra("checkId", (int) map.get("checkId"));
                        startActivityForResult(intent, type);
                    }
                }
                break;

            case R.id.ll_grade_month:
                type = 2;
                // Month follows the same routing as week and differs only in type 2.
                if ("Record".equals(comfrom)) {
                    intent = new Intent(this, GradeRecordWeekActivity.class);
                } else {
                    intent = new Intent(this, KDGradeActivity.class);
                }
                intent.putExtra("type", type);
                startActivityForResult(intent, type);
                break;

            case R.id.ll_grade_week:
                type = 0;
                if ("Record".equals(comfrom)) {
                    intent = new Intent(this, GradeRecordWeekActivity.class);
                } else {
                    intent = new Intent(this, KDGradeActivity.class);
                }
                intent.putExtra("type", type);
                startActivityForResult(intent, type);

                break;
            // The left_iv view behaves like the system back button and returns the same result.
            case R.id.left_iv:
               onBackPressed();
                break;
        }
    }




    private void getCheck() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Asks for the first page, five checks per page, for the current semester.
        map.put("semesterid", JsonUtils.parseDate(SharePreUtils.read(this, "time")).get("semesterid"));
        map.put("epage", 1);
        map.put("pagesize", 5);
        HttpGet post = new HttpGet("getKDCheck", "http://ap.campus.example/Apartment/kdevaluation/scorecheck/get_list_kdscorecheck", map);
        // The request runs through the shared manager, and its response arrives in onNext.
        manager.doHttpDeal(post);
    }

    @Override
    public void onNext(String resulte,String mothead) {
        super.onNext(resulte,mothead);
        Map<String, Object> smap = new HashMap<>();
        // The raw response is cached before it is parsed, so a later offline tap can reuse it even
        // when it holds no task.
        smap.put("kd_check", resulte.toString());
        SharePreUtils.save(smap, this);
        map = JsonUtils.getCheck(this, resulte);
        // The same no-task rule as the offline branch applies, but here it shows that no
        // spot-check task exists.
        if (map == null || map.get("checkId") == null || (int)map.get("checkId") == 0) {
            ShowToast(this, "暂无抽查任务");
        } else {
            intent = new Intent(this, KDGradeActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("title", (String) map.get("title"));
            intent.putExtra("tableId", (String) map.get("tableId"));
            intent.putExtra("flatidlist", (ArrayList<Integer>) map.get("flatidlist"));
            intent.putExtra("checkId",(int) map.get("checkId"));
            startActivityForResult(intent, type);
        }
    }

}
