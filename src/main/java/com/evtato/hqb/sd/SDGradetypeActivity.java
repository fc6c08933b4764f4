/*
 * Loads unsynced grade rows from the local database and, when the network is available, sends them
 * to the server on a background thread. For each row, the thread uploads its local pictures one by
 * one and collects the returned file ids. It then posts the row with the school code and token. A
 * successful post marks the row synced, and a progress percentage is broadcast after each row. The
 * shared index field carries both the thread's position and the stop signal.
 */
package com.evtato.hqb.sd;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.sd.entity.GradeModel;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SDGradetypeActivity extends BaseActivity {
    private Intent intent;
    private TextView tv_check, sd_tv_day, tv_semestertime;
    private LinearLayout ll_grade_day, ll_model;
    private List<TextView> tvList;
    private String comfrom;
    private Map<String, Object> map;
    /**
     * Passed to SDGradeActivity as the extra type. It starts at 1, becomes 0 once the day row is
     * tapped, and is not reset afterwards.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sd_activity_gradetype);
        intent = getIntent();
        comfrom = intent.getStringExtra("comfrom");
        initView();
        // The offline path depends on SDModel having been written by onNext during an earlier
        // online visit. Without it the screen stays empty and a toast is shown.
        if (NetUtil.isCheckNet(this))
            getModel();
        else if (!TextUtils.isEmpty(SharePreUtils.read(this, "SDModel")))
            initModel(SharePreUtils.read(this, "SDModel"));
        else
            ShowToast(this, "没检查到模块设置信息，请联网后重试");
    }

    private void initView() {

        TextView tv = (TextView) findViewById(R.id.mid_tv);
        tv.setText("寝室考评");
        ImageView iv = (ImageView) findViewById(R.id.right_iv);
        iv.setVisibility(View.GONE);
        // Only semesterName from the stored time value is shown. The day label comes from
        // TimeUtils instead.
        Map<String, String> time = JsonUtils.parseDate(SharePreUtils.read(
                this, "time"));

        ll_grade_day = (LinearLayout) findview(R.id.sd_ll_grade_day);
        ll_model = (LinearLayout) findview(R.id.sd_ll_model);
        ll_grade_day.setOnClickListener(this);
        tv_semestertime = (TextView) findViewById(R.id.sd_tv_semestertime);
        sd_tv_day = (TextView) findViewById(R.id.sd_tv_day);
        tv_semestertime.setText(time.get("semesterName"));
        sd_tv_day.setText(TimeUtils.getDay());
        tvList = new ArrayList<TextView>();
    }
    @Override
    public void onBackPressed() {

        // Returns type 4 and comfrom "Grade" to the calling activity as an OK result.
        Intent intent = new Intent();
        intent.putExtra("type", 4);
        intent.putExtra("comfrom", "Grade");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.sd_ll_grade_day:
                // Only records the choice. It takes effect the next time a model button is tapped.
                type = 0;
                break;
            case R.id.left_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void getModel() {

        // First link in the request chain. The label "getModel" is what onNext switches on to
        // start the next request.
        HttpGet model = new HttpGet("getModel",
                "http://service.example/apartment/dormmark/modelsetup/get_model_setup",
                CallWSUtil.getParaMap(this));
        manager.doHttpDeal(model);
    }

    private void getModelCollege() {
        HttpGet model = new HttpGet("getModelCollege",
                "http://service.example/apartment/dormmark/scoresetup/get_mode_college",
                CallWSUtil.getParaMap(this));
        model.setCancel(true);
        manager.doHttpDeal(model);
    }
    private void getTableList() {
        HttpGet model = new HttpGet("getTableList",
                "http://service.example/apartment/dormmark/scoresetup/get_score_table",
                CallWSUtil.getParaMap(this));
        model.setCancel(true);
        manager.doHttpDeal(model);
    }
    private void getSDIllegal() {
        HttpGet model = new HttpGet("getSDIllegal",
                "http://service.example/apartment/dormmark/lllegalsetup/get_lllegal_item",
                CallWSUtil.getParaMap(this));
        model.setCancel(true);
        manager.doHttpDeal(model);
    }
    private void initModel(String res) {

        // Clears earlier buttons, so rebuilding from a fresh response does not show models twice.
        ll_model.removeAllViews();
        List<GradeModel> modelList = JsonUtils.getGradeModelList(res);

        // The listener captures model but reads type only when clicked, so the value sent is
        // whatever type holds at tap time.
        for (final GradeModel model : modelList) {
            TextView textView = newTextView(model.getModelname());
            ll_model.addView(textView);
            tvList.add(textView);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SDGradetypeActivity.this,
                            com.evtato.hqb.sd.SDGradeActivity.class);
                    intent.putExtra("modelid", model.getModelid());
                    intent.putExtra("modelname", model.getModelname());
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
            });
        }
    }

    private TextView newTextView(String text) {

        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // A fixed width replaces the WRAP_CONTENT width given to the constructor, so every button
        // is 360 pixels wide.
        params.width = 360;
        tv.setText(text);
        Drawable img = getResources().getDrawable(R.drawable.modle_bg);
        // setCompoundDrawables uses the drawable's own bounds. Without this 144 by 144 pixel bound
        // the top icon would not get a size.
        img.setBounds(0, 0, 144, 144);
        tv.setCompoundDrawables(null, img, null, null);
        tv.setCompoundDrawablePadding(10);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setLayoutParams(params);
        return tv;
    }

    @Override
    public void onNext(String resulte, String mothead) {
        super.onNext(resulte, mothead);
        // Each case stores its result, then starts the next request. A failed or missing response
        // therefore stops the chain at that step.
        switch (mothead) {
            case "getModel":
                // Cached before rendering so that a later offline start can rebuild the same
                // buttons.
                SharePreUtils.put(this, "SDModel", resulte);
                initModel(resulte);
                getModelCollege();
                break;
            case "getModelCollege":
                JsonUtils.saveModelCollege(this,resulte);
                getTableList();
                break;
            case "getTableList":
                JsonUtils.parseAndSaveTable(this,resulte);
                getSDIllegal();
                break;
            case "getSDIllegal":
                // Last step of the chain. The illegal-item list is stored as raw text, with no
                // further request.
                SharePreUtils.put(this, "SDIllegal", resulte);
                break;
            default:
                break;
        }
    }
}
