/*
 * Searches registration reports by number, name, room or date range and opens the matching record
 * or a list of them. The user picks a mode by tapping one of four icons in onClick; that selection
 * decides how startSearchData builds its request when Enter or the send action fires, or when the
 * date picker confirms. startSearchData posts a form to the server with OkHttp and handles the
 * reply on OkHttp's callback thread. A single hit opens SDRegistrationRecordDetailActivity,
 * several open SDSearchResultActivity, and no hits or a network failure show a dialog. The device
 * number read from SharedPreferences in onCreate is passed on to the detail screen.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDSearchByTypeBean;
import com.evtato.hqb.widget.SDDoubleDatePickerDialogView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDSearchActivity extends AppCompatActivity {

    private EditText search_et;
    private ImageView number_iv,name_iv,domitory_iv,time_iv;
    private LinearLayout number_ll,name_ll,domitory_ll,time_ll;
    /**
     * Date-range picker shown only in time mode; its confirm button starts a type 4 search and its
     * cancel button only hides it.
     */
    private SDDoubleDatePickerDialogView timePicker_tp;

    /**
     * ufaceNumberString holds the stored device number, or "" if none was saved; the two time
     * strings hold the last confirmed picker range.
     */
    private String ufaceNumberString = "",startTimeString = "",endTimeString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdsearch);

        // initView must run first because initData and every later handler use the views it looks
        // up.
        initView();
        initData();
        getLocalUfaceDeviceNumber();
    }

    private void initData() {
        // Only the send action, or any key event carrying KEYCODE_ENTER, triggers a search;
        // returning true consumes the action, while false lets other handling proceed.
        search_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String contentString = search_et.getText().toString().trim();
                    // Empty or whitespace-only input shows a toast and falls through to return
                    // false, so no request is sent.
                    if (!TextUtils.isEmpty(contentString)) {
                        //软键盘动作没有按键事件时按抬起处理
                        switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                            case KeyEvent.ACTION_UP:
                                // The selected icon picks the search type; if none is selected,
                                // nothing is sent but the action is still consumed.
                                if (number_iv.isSelected()) {
                                    startSearchData(1,contentString);
                                } else if (name_iv.isSelected()) {
                                    startSearchData(2,contentString);
                                } else if (domitory_iv.isSelected()) {
                                    startSearchData(3,contentString);
                                } else if (time_iv.isSelected()) {
                                    startSearchData(4,contentString);
                                }
                                break;
                            default:
                                break;
                        }
                        return true;
                    } else {
                        Toast.makeText(SDSearchActivity.this,"输入内容不能为空",Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
    }

    private void initView() {
        search_et = (EditText) findViewById(R.id.sd_search_et);
        number_iv = (ImageView) findViewById(R.id.sd_search_number_iv);
        name_iv = (ImageView) findViewById(R.id.sd_search_name_iv);
        domitory_iv = (ImageView) findViewById(R.id.sd_search_domitory_iv);
        time_iv = (ImageView) findViewById(R.id.sd_search_time_iv);
        timePicker_tp = (SDDoubleDatePickerDialogView) findViewById(R.id.sd_search_timePicker_tp);
        timePicker_tp.setCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker_tp.setVisibility(View.GONE);
            }
        });
        // Confirm accepts the range only when both dates are non-empty and the integer end value
        // is not below the start, so equal dates are allowed.
        timePicker_tp.setMakeSureButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimeString = timePicker_tp.getStartTime();
                endTimeString = timePicker_tp.getEndTime();

                int startTimeInt = timePicker_tp.getStartTimeInt();
                int endTimeInt = timePicker_tp.getEndTimeInt();

                if (!TextUtils.isEmpty(startTimeString) && !TextUtils.isEmpty(endTimeString)) {
                    if (endTimeInt >= startTimeInt) {
                        // The range is written as "start/end" into the field and read back, so
                        // startSearchData parses it the same way as a typed date range.
                        search_et.setText(startTimeString + "/" + endTimeString);
                        startSearchData(4,search_et.getText().toString().trim());
                    } else {
                        Toast.makeText(SDSearchActivity.this,"结束时间要不晚于开始时间",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(SDSearchActivity.this,"时间不可以为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //开始搜索
    private void startSearchData(int judge, String contentStr) {
        // Types 1 and 2 both fill keyword, type 3 fills room and type 4 fills startDate and
        // endDate; fields a type does not use stay "" but are still sent.
        String urlString = "https://web.app-server.example/register/report/findPage";
        String keyword = "";
        String room = "";
        String startDate = "";
        String endDate = "";

        switch (judge) {
            case 1:
            case 2:
                keyword = contentStr;
                break;
            case 3:
                room = contentStr;
                break;
            case 4:
                // A typed range must contain a slash: "A/B" gives startDate A and endDate B,
                // "A/B/C" uses only A and B, and "A/" splits to one element (trailing empty
                // strings are dropped), which shows the format toast and returns before any
                // request.
                String[] timeSplit = contentStr.split("/");
                if (timeSplit.length < 2) {
                    Toast.makeText(SDSearchActivity.this,"时间格式不正确",Toast.LENGTH_SHORT).show();
                    return;
                }
                startDate = timeSplit[0];
                endDate = timeSplit[1];
                break;
        }

        // A new client is built for every search, each with 30-second connect, read and write
        // timeouts.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        //3.请求体
        Request.Builder builder = new Request.Builder();
        // Only the first page of at most 20 rows is requested, so results beyond 20 are never
        // fetched.
        RequestBody requestBody = new FormBody.Builder()
                .add("page.pageSize","20")
                .add("page.pageNum","1")
                .add("keyword",keyword)
                .add("room",room)
                .add("startDate",startDate)
                .add("endDate",endDate)
                .build();

        //4.完成Request对象
        Request request = builder.post(requestBody)
                .url(urlString)
                .build();

        Call call = okHttpClient.newCall(request);				//生成一个Call对象

        //5.执行Call
        call.enqueue(new okhttp3.Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                //失败时
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                //当网络访问成功时
                String responseStr = response.body().string();
                // Parse errors and any other exception in this block are caught and ignored, and
                // so are a non-matching returnCode and an empty body; none of these shows anything
                // to the user.
                try {
                    if (!TextUtils.isEmpty(responseStr)) {
                        Gson gson = new Gson();
                        SDSearchByTypeBean sdSearchByTypeBean = gson.fromJson(responseStr,SDSearchByTypeBean.class);
                        // Only a returnCode equal to "000000" goes on to read the rows.
                        if (sdSearchByTypeBean.getReturnCode().equals("000000")) {
                            final ArrayList<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> list = new ArrayList<>();
                            // The rows list is cast to ArrayList so it can be put in the Bundle as
                            // Serializable for the multi-result screen.
                            ArrayList<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> listBean = (ArrayList<SDSearchByTypeBean.ParamBean.PageBean.RowsBean>) sdSearchByTypeBean.getParam().getPage().getRows();
                            if (sdSearchByTypeBean.getParam().getPage().getRows().size() > 0) {

                                // With exactly one row the list screen is skipped and the detail
                                // screen gets that row's fields as separate string extras.
                                if (sdSearchByTypeBean.getParam().getPage().getRows().size() == 1) { //只有一条数据的时候，直接跳转到报到详情
                                    Intent intent = new Intent(SDSearchActivity.this, SDRegistrationRecordDetailActivity.class);
                                    List<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> listBean1 = sdSearchByTypeBean.getParam().getPage().getRows();
                                    intent.putExtra("realName",listBean1.get(0).getRealName());
                                    intent.putExtra("number",listBean1.get(0).getNumber());
                                    intent.putExtra("collegeName",listBean1.get(0).getCollegeName());
                                    intent.putExtra("className",listBean1.get(0).getClassName());
                                    // cardId falls back to cardIdSub when empty, and to "" when
                                    // both are empty.
                                    String cardIdStr = "";
                                    if (!TextUtils.isEmpty(listBean1.get(0).getCardId())) {
                                        cardIdStr = listBean1.get(0).getCardId();
                                    } else if(!TextUtils.isEmpty(listBean1.get(0).getCardIdSub())) {
                                        cardIdStr = listBean1.get(0).getCardIdSub();
                                    }

                                    intent.putExtra("cardId",cardIdStr);
                                    // Numeric fields are turned into strings with String.valueOf,
                                    // so the detail screen reads every extra as a String.
                                    intent.putExtra("flatId",String.valueOf(listBean1.get(0).getFlatId()));
                                    intent.putExtra("room",listBean1.get(0).getRoom());
                                    intent.putExtra("headImgUrl",listBean1.get(0).getHeadImgUrl());
                                    intent.putExtra("id",String.valueOf(listBean1.get(0).getId()));
                                    // deviceKey comes from the stored device number, not from the
                                    // search result.
                                    intent.putExtra("deviceKey",ufaceNumberString);
                                    intent.putExtra("phone",listBean1.get(0).getPhone());
                                    intent.putExtra("schoolId",String.valueOf(listBean1.get(0).getSchoolId()));
                                    intent.putExtra("userId",String.valueOf(listBean1.get(0).getUserId()));
                                    intent.putExtra("reportWay",String.valueOf(listBean1.get(0).getReportWay()));
                                    startActivity(intent);
                                } else {
                                    // type 2 is sent along with the serialized list under
                                    // "listSearch" for the result screen to read.
                                    Intent intent = new Intent(SDSearchActivity.this,SDSearchResultActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("listSearch",listBean);
                                    intent.putExtra("type",2);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }

                            } else {
                                // An empty row list is the only case that reports "no data" to the
                                // user.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSearchNoDataResult();
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    // 获取本地存储的设备号
    private void getLocalUfaceDeviceNumber() {
        // Reads the private "sd_registration" preferences; a missing "ufaceNumber" key yields "".
        SharedPreferences sharedPreferences = getSharedPreferences("sd_registration",MODE_PRIVATE);
        ufaceNumberString = sharedPreferences.getString("ufaceNumber","");
    }

    /**
     * Public with a single View parameter, the signature a layout's android:onClick attribute
     * needs; it just closes this screen.
     */
    public void onClickForBack(View v) {
        finish();
    }

    //点击方式事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sd_search_number_iv:
                number_iv.setSelected(true);
                name_iv.setSelected(false);
                domitory_iv.setSelected(false);
                time_iv.setSelected(false);
                // Clearing the text also drops any range written by an earlier picker confirm.
                search_et.setText("");
                search_et.setHint("按学号/身份证搜索");
                timePicker_tp.setVisibility(View.GONE);
                //打开软键盘
                InputMethodManager inm1 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Text modes hide the date picker and force the soft keyboard open on the search
                // field.
                inm1.showSoftInput(search_et, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.sd_search_name_iv:
                number_iv.setSelected(false);
                name_iv.setSelected(true);
                domitory_iv.setSelected(false);
                time_iv.setSelected(false);
                search_et.setText("");
                search_et.setHint("按姓名搜索");
                timePicker_tp.setVisibility(View.GONE);
                //打开软键盘
                InputMethodManager inm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inm2.showSoftInput(search_et, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.sd_search_domitory_iv:
                number_iv.setSelected(false);
                name_iv.setSelected(false);
                domitory_iv.setSelected(true);
                time_iv.setSelected(false);
                search_et.setText("");
                search_et.setHint("按宿舍搜索");
                timePicker_tp.setVisibility(View.GONE);
                //打开软键盘
                InputMethodManager inm3 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inm3.showSoftInput(search_et, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.sd_search_time_iv:
                number_iv.setSelected(false);
                name_iv.setSelected(false);
                domitory_iv.setSelected(false);
                time_iv.setSelected(true);
                search_et.setText("");
                search_et.setHint("按时间搜索");
                // Time mode hides the keyboard and shows the picker instead, since the range
                // normally comes from the picker's confirm button.
                InputMethodManager inm = (InputMethodManager)   getSystemService(INPUT_METHOD_SERVICE);
                inm.hideSoftInputFromWindow(search_et.getWindowToken(), 0); //隐藏键盘
                timePicker_tp.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Inflates the shared result dialog layout unchanged; its button only dismisses the dialog.
     */
    public void showNetFailResult() {
        // Must run on the main thread, which is why onFailure posts it with runOnUiThread.
        View successResultView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(successResultView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) successResultView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }

    //无搜索结果
    public void showSearchNoDataResult() {
        // Reuses the same layout as the network-failure dialog but swaps in a warning icon and the
        // no-records message.
        View successResultView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog,null);
        ImageView iv = (ImageView) successResultView.findViewById(R.id.sd_uface_netFailResult_iv);
        iv.setImageResource(R.drawable.sd_warn);
        TextView message = (TextView) successResultView.findViewById(R.id.successResult_message_tv);
        message.setText("无报到记录");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(successResultView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) successResultView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }
}
