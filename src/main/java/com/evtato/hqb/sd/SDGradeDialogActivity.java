/*
 * Shows a keypad dialog for entering one item's score. Digits build a whole number that may not
 * exceed the item's full mark. OK posts the score and the points deducted from the item's mark
 * through RxBus, then closes. The item arrives as a serialized SDGradeItem; without it a toast is
 * shown and the activity finishes. A touch outside the window closes it with RESULT_CANCELED.
 */
package com.evtato.hqb.sd;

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
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.sd.adapter.SDGradedialogAdapter;
import com.evtato.hqb.sd.entity.SDGradeItem;

import java.util.HashMap;
import java.util.Map;

public class SDGradeDialogActivity extends BaseActivity {

    private TextView tv_srcoe, tip;
    private Button btn_de, btn_grade_ok, btn_zero;
    private GridView gv;
    private SDGradeItem item;
    private String fullmark;
    /**
     * Mirrors the displayed score; it starts from the layout's initial text and is what OK posts.
     */
    private String newsrcoe;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_grade);
        intent = getIntent();
        item = (SDGradeItem) intent.getSerializableExtra("gradeItem");
        if (item != null) {
            fullmark = item.getFullmark();
            iniView();
        } else {
            ShowToast(this, "没有打分项");
            finish();
        }
        // Let touches outside the dialog reach onTouchEvent as ACTION_OUTSIDE
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only because of the window flags set in onCreate.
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
        // The grid holds digits 1 to 9 only; zero has its own button.
        SDGradedialogAdapter adapter = new SDGradedialogAdapter(this, new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9",});
        gv.setAdapter(adapter);
        newsrcoe = tv_srcoe.getText().toString();
    }

    /**
     * Appends one digit and accepts it only when the result is at most fullmark. Example: full
     * mark 10 and text "1". Adding "0" gives 10, which is accepted; adding "5" next gives 105,
     * which is refused and shows the tip. A leading "0" is dropped, so "0" plus "7" becomes "7".
     */
    public boolean changeSrcoe(String srcoe) {
        if (Integer.valueOf(tv_srcoe.getText() + srcoe) <= Float.valueOf(fullmark)) {
            newsrcoe = tv_srcoe.getText() + srcoe;
            if (tv_srcoe.getText().toString().startsWith("0")) {
                newsrcoe = newsrcoe.substring(1);
            }
            tv_srcoe.setText(newsrcoe);
            tip.setVisibility(View.GONE);
            return true;
        } else {
            newsrcoe = tv_srcoe.getText().toString();
            tip.setVisibility(View.VISIBLE);
            return false;
        }

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_grade_delect:
                // Removes the last digit; on an empty score this does nothing.
                if (newsrcoe.length() > 0) {
                    newsrcoe = newsrcoe.substring(0, newsrcoe.length() - 1);
                    tv_srcoe.setText(newsrcoe);
                    tip.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_zero:
                // The leading "0" is stripped before appending another zero. Starting from "0",
                // the text becomes "" and then "0" again, so zeros never pile up.
                if (tv_srcoe.getText().toString().startsWith("0")) {
                    tv_srcoe.setText(tv_srcoe.getText().toString().substring(1));
                }
                changeSrcoe("0");
                break;
            case R.id.btn_grade_ok:
                // An empty score posts nothing, but the dialog still closes.
                if (newsrcoe.length() > 0) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("score", newsrcoe);
                    // minus is the item's mark minus the entered score; a mark of 10 and a score
                    // of 7 give 3.
                    map.put("minus", Integer.valueOf(item.getMark()) - Integer.valueOf(newsrcoe));
                    // table, position, groupposition and collegeid are passed back unchanged so
                    // the receiver can find the scored cell.
                    map.put("table", getIntent().getIntExtra("table", 0));
                    map.put("position", getIntent().getIntExtra("position", 0));
                    map.put("groupposition", getIntent().getIntExtra("groupposition", 0));
                    map.put("collegeid", getIntent().getStringExtra("collegeid"));
                    RxBus.getInstance().post(map);
                }
                finish();
                break;
            default:
                break;
        }
    }


}
