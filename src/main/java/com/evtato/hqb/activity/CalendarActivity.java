/*
 * Shows a month grid of daily grade records for the current semester, starting at today's month.
 * Buttons or a wide horizontal fling move one month at a time. The semester name and its start and
 * end dates come from the "time" preference, and each move is checked against them through
 * TimeUtils.countMonths. jumpMonth holds the offset from today's month and year_c is shifted when
 * the offset crosses a year boundary; each move rebuilds CalendarAdapter from these values.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.CalendarAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CalendarActivity extends BaseActivity implements GestureDetector.OnGestureListener{
    /**
     * Static, but reset with each new screen so the offset always matches the freshly computed
     * current date before it is passed to the adapter.
     */
    private static int jumpMonth = 0;      //每次滑动，增加或减去一个月,默认为0（即显示当前月）
    private static int jumpYear = 0;
    private int gvFlag = 0;
    private CalendarAdapter calV = null;
    private GridView gridView = null;
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private String currentDate = "";
    private TextView tv_record_semestertime;
    private Button btn_lastmonth;
    private Button btn_nextmonth;
    private GradeService service;
    private TextView record_count;
    private Map<String,String> map;
    private String semesterName;

    /**
     * Today's date is read once at construction; the unpadded "yyyy-M-d" pattern splits on '-'
     * into year, month and day integers.
     */
    public  CalendarActivity(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        jumpMonth = 0;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_record_day);
        // The parsed map must hold semesterName, startTime and endTime; the month moves read the
        // last two.
        map= JsonUtils.parseDate(SharePreUtils.read(this,"time"));
        semesterName=map.get("semesterName");
        calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
                jumpYear, year_c, month_c, day_c);
        addGridView();
        gridView.setAdapter(calV);
        service=new GradeService(this);
        ((TextView)findViewById(R.id.mid_tv)).setText("日打分记录");
        ((ImageView)findViewById(R.id.right_iv)).setVisibility(View.GONE);
        tv_record_semestertime=(TextView)findViewById(R.id.tv_record_semestertime);
        // jumpMonth is 0 here, so the header shows the current month.
        tv_record_semestertime.setText(semesterName+"  "+year_c+"年"+"-"+(month_c+jumpMonth)+"月");
        record_count=(TextView)findViewById(R.id.record_count);
        // Read once when the screen opens; month moves do not update it.
        record_count.setText(service.recordCount(1,SharePreUtils.read(this,"adminid"))+"");
        btn_lastmonth=(Button)findViewById(R.id.btn_lastmonth);
        btn_lastmonth.setOnClickListener(this);
        btn_nextmonth=(Button)findViewById(R.id.btn_nextmonth);
        btn_nextmonth.setOnClickListener(this);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean have = false;
        // A horizontal drag over 600 px goes to the next month when right-to-left and to the
        // previous month when left-to-right; shorter drags return false and are not consumed.
        if(e1.getX()-e2.getX()>600){
                nextmonth();
                have = true;
        }else if(e1.getX()-e2.getX()<-600){
                lastmonth();
                have = true;
        }
        return have;
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its own views before the month buttons are checked.
        super.onClick(v);
        switch (v.getId()){
            case R.id.btn_lastmonth:
                lastmonth();
                break;
            case R.id.btn_nextmonth:
                nextmonth();
                break;
            default:
                break;
        }
    }
    //上一个月
    private void lastmonth(){
        // The displayed month is month_c+jumpMonth mapped into 1..12 by (m+11)%12+1, e.g. month_c
        // 1 and jumpMonth -1 give (0+11)%12+1 = 12. Moving back is allowed only when countMonths
        // of that month's first day against the semester start is positive.
        int month = TimeUtils.countMonths(
                TimeUtils.getFormat(year_c + "-" + ((month_c+jumpMonth+11)%12+1) + "-1"),map.get("startTime"), "yyyy-MM-dd");
         if(month>0){
             addGridView();
             jumpMonth--;
             // After stepping back, a sum divisible by 12 means the new month is December: month_c
             // 3 reaching jumpMonth -3 gives 0, so year_c drops by one.
             if ((jumpMonth + month_c) % 12 == 0) {
                 year_c = year_c - 1;
             }
             calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
                     jumpYear, year_c, month_c, day_c);
            gridView.setAdapter(calV);
            tv_record_semestertime.setText(semesterName+"  "+year_c+"年"+"-"+(((month_c+jumpMonth+11)%12+1))+"月");
        }else
            ShowToast(this,"已经超出本学期的月份了");
    }
    //下一个月
    private void nextmonth(){
            // Mirror check: countMonths of the semester end against the displayed month's first
            // day must be positive.
            int month = TimeUtils.countMonths(map.get("endTime"),
                    TimeUtils.getFormat(year_c + "-" + ((month_c+jumpMonth+11)%12+1) + "-1"),"yyyy-MM-dd");
            if (month > 0){
               addGridView();
               jumpMonth++;
                // A sum leaving 1 mod 12 means the new month is January, e.g. month_c 11 and
                // jumpMonth 2 give 13, so year_c rises by one.
                if((jumpMonth+month_c)%12==1){
                    year_c=year_c+1;
                }
                calV = new CalendarAdapter(this, this.getResources(), jumpMonth,
                         jumpYear, year_c, month_c, day_c);
                gridView.setAdapter(calV);
                tv_record_semestertime.setText(semesterName+"  "+year_c+"年"+"-"+(((month_c+jumpMonth+11)%12)+1)+"月");
        }else
                    ShowToast(this,"已经超出本学期的月份了");

    }
    /**
     * Looks up the grid and registers the click listener again; the toast reads calV at click
     * time, so it uses the adapter set last.
     */
    private void addGridView() {
        gridView = (GridView)findViewById(R.id.gv_grade_record);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                 Toast.makeText(CalendarActivity.this, calV.getDateByClickItem(position), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
