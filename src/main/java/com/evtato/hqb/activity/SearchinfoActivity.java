/*
 * Search screen with three modes picked by image buttons and kept in the static index: 0 searches
 * by student number, 1 by name and 2 by a dorm chosen in a dialog. A keyboard submit forwards the
 * trimmed text as keyword, along with comfrom, and then finishes. Names always go to
 * SearchResultActivity; student numbers go there only from history and otherwise to
 * InformationActivity. Dorm mode bypasses the text field and forwards the chosen roomid instead.
 * When a started screen returns RESULT_OK with a finish extra, this screen closes as well and
 * passes RESULT_OK on.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.DialogUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.dialog.PickDromDiaglog;

import java.util.ArrayList;

public class SearchinfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_search;
    private TextView tv_cancel;
    private ImageView iv_searchstuno, iv_searchname, iv_searchdrom;
    /**
     * Request code used when starting SearchResultActivity for a dorm search.
     */
    public static int ROOMRECORD = 8;
    public static int NAMEORSTUNO = 9;
    private Intent intent;
    private int type;
    /**
     * Static field, reset to 0 in onCreate so each new instance starts in student-number mode,
     * whatever mode the last one ended in.
     */
    private static int index = 0;
    private String comfrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchinfo_activity);
        index = 0;
        initView();
    }

    private void initView() {
        comfrom = getIntent().getStringExtra("comfrom");
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        iv_searchname = (ImageView) findViewById(R.id.iv_searchname);
        iv_searchname.setOnClickListener(this);
        iv_searchstuno = (ImageView) findViewById(R.id.iv_searchstuno);
        iv_searchstuno.setOnClickListener(this);
        iv_searchdrom = (ImageView) findViewById(R.id.iv_searchdrom);
        iv_searchdrom.setOnClickListener(this);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.clearFocus();
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = true;
                // Only actionId 4, or a key event with code 66, counts as a submit; anything else
                // returns false so the EditText handles it normally.
                if (actionId == 4 || (null != event && event.getKeyCode() == 66)) {
                    String etText = et_search.getText().toString().trim();
                    // 软键盘的发送动作没有按键事件, 按抬起处理
                    switch (event == null ? KeyEvent.ACTION_UP : event.getAction()) {
                        case KeyEvent.ACTION_UP:
                            // Index 2 (dorm) has no branch here, so a submit in that mode does
                            // nothing; the field is disabled in that mode.
                            if (index == 1) {
                                if (TextUtils.isEmpty(etText)) {
                                    ShowToast(SearchinfoActivity.this, "姓名不能为空");
                                } else {
                                    intent = new Intent(SearchinfoActivity.this, SearchResultActivity.class);
                                    start(etText);
                                }
                            } else if (index == 0) {
                                if (TextUtils.isEmpty(etText)) {
                                    ShowToast(SearchinfoActivity.this, "学号不能为空");
                                } else {
                                    // Opened from history, a student number goes to the record
                                    // search like a name does; otherwise it opens the student's
                                    // information screen.
                                    if ("HistoryRecordActivity".equals(comfrom)) {
                                        intent = new Intent(SearchinfoActivity.this, SearchResultActivity.class);
                                    } else {
                                        intent = new Intent(SearchinfoActivity.this, InformationActivity.class);
                                    }
                                    start(etText);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    handled = false;
                }
                return handled;
            }
        });
    }

    /**
     * With FLAG_ACTIVITY_FORWARD_RESULT, if this screen was started for a result, the target
     * replies straight to whoever opened it, which lets this screen finish right away.
     */
    private void start(String etText) {
        intent.putExtra("keyword", etText);
        intent.putExtra("comfrom", comfrom);
        intent.putExtra("type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.iv_searchstuno:
                // Each text mode re-enables the field and clears it, since dorm mode disables it
                // and fills it with a prompt.
                index = 0;
                et_search.setEnabled(true);
                changeViewState(index);
                et_search.setHint("请输入学号");
                et_search.setText("");
                break;
            case R.id.iv_searchname:
                index = 1;
                et_search.setEnabled(true);
                changeViewState(index);
                et_search.setHint("请输入姓名");
                et_search.setText("");
                // Only name mode sets the input type; switching back to student number leaves
                // TYPE_CLASS_TEXT in place.
                et_search.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case R.id.iv_searchdrom:
                index = 2;
                changeViewState(index);
                et_search.setText("请选择寝室");
                et_search.setEnabled(false);
                // The dorm list comes from the JSON saved under "flats" through SharePreUtils and
                // parsed by JsonUtils.getFlats.
                PickDromDiaglog drom = new PickDromDiaglog(this, (ArrayList) JsonUtils.
                        getFlats(SharePreUtils.read(this, "flats")));
                drom.show();
                drom.setOnDromListener(new PickDromDiaglog.OnDromListener() {
                    @Override
                    public void onClick(String strPlace, String strFloor, String strDrom, String roomid) {
                        // The field shows place-floor-dorm, e.g. "A-3-302"; SearchResultActivity
                        // queries by the roomid extra, not by this text.
                        et_search.setText(strPlace + "-" + strFloor + "-" + strDrom);
                        intent = new Intent(SearchinfoActivity.this, SearchResultActivity.class);
                        intent.putExtra("comfrom", comfrom);
                        intent.putExtra("roomid", roomid);
                        startActivityForResult(intent, ROOMRECORD);
                        finish();
                    }
                });
                DialogUtils.getBottom(drom);
                break;
        }
    }

    private void clearViewState() {
        iv_searchname.setImageResource(R.drawable.search_name);
        iv_searchstuno.setImageResource(R.drawable.search_stuno);
        iv_searchdrom.setImageResource(R.drawable.search_room);
    }

    /**
     * Resets all three icons before highlighting the one for index, so only the chosen mode's icon
     * shows as pressed.
     */
    private void changeViewState(int index) {
        clearViewState();
        switch (index) {
            case 0:
                iv_searchstuno.setImageResource(R.drawable.search_stuno_pressed);
                break;
            case 1:
                iv_searchname.setImageResource(R.drawable.search_name_pressed);
                break;
            case 2:
                iv_searchdrom.setImageResource(R.drawable.search_room_pressed);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen too when a child returns RESULT_OK with the extra finish set to
        // "finish", passing RESULT_OK further up the chain.
        if (RESULT_OK == resultCode && "finish".equals(data.getStringExtra("finish"))) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
