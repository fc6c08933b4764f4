/*
 * Shows the details of one dormitory record passed in as the "change" extra and lets the user
 * receive or return its key. For type 7 (check-in, check-out or room change) or type 8 (holiday
 * stay), onCreate reads the extras, findView binds the rows, and initView sets the title and sends
 * a GET. The reply arrives later in onNext, which parses it into record and calls setData to fill
 * and relabel the rows. setData also stores the key action in btntext, which onClick and
 * receiveOrRetrun reuse, so key requests only make sense after a record with keystatus 1 or 3 has
 * loaded.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.ChangeRecord;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.util.Map;

/**
 * Implements HttpOnNextListener because httpManager is built with this activity as its listener,
 * so every reply and error for the requests below comes back to onNext and onError.
 */
public class ChangeInfoActivity extends BaseActivity implements HttpOnNextListener {
    private KeyValueTextView kv_businessName, kv_liveTime, kv_name, kv_class, kv_RoomPath, kv_newRoomPath, kv_memo, kv_addTime, kv_checkTime, kv_passTime;
    /**
     * Item handed over by the caller; its flag chooses the endpoint and its borrowkeyId is the
     * main id sent in every request.
     */
    private LendKey change;
    /**
     * 7 means an accommodation change and 8 a holiday stay; a missing extra gives -1, so initView
     * matches no case and sends no request.
     */
    private int type;
    /**
     * Null until the first reply is parsed in onNext; setData reads it without checking.
     */
    private ChangeRecord record;
    private TextView title;
    private HttpManager httpManager;
    private Button btn_getKey;
    /**
     * Either "归还" or "领取", set in setData; it is used for the dialog text and to pick the endpoint
     * in receiveOrRetrun, and stays null when keystatus is neither 1 nor 3.
     */
    private String btntext;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scroll_change_info);
        change = (LendKey) getIntent().getSerializableExtra("change");
        type = getIntent().getIntExtra("type", -1);
        httpManager = new HttpManager(this, this);
        // findView must run before initView, because initView writes to the title and rows that
        // findView binds.
        findView();
        initView();
    }

    private void findView() {
        findview(R.id.right_iv).setVisibility(View.GONE);
        kv_businessName = (KeyValueTextView) findview(R.id.kv_businessName);
        kv_liveTime = (KeyValueTextView) findview(R.id.kv_liveTime);
        kv_name = (KeyValueTextView) findview(R.id.kv_name);
        kv_class = (KeyValueTextView) findview(R.id.kv_class);
        kv_RoomPath = (KeyValueTextView) findview(R.id.kv_RoomPath);
        kv_newRoomPath = (KeyValueTextView) findview(R.id.kv_newRoomPath);
        kv_memo = (KeyValueTextView) findview(R.id.kv_memo);
        kv_addTime = (KeyValueTextView) findview(R.id.kv_addTime);
        kv_checkTime = (KeyValueTextView) findview(R.id.kv_checkTime);
        kv_passTime = (KeyValueTextView) findview(R.id.kv_passTime);
        kv_name = (KeyValueTextView) findview(R.id.kv_name);
        kv_name = (KeyValueTextView) findview(R.id.kv_name);
        title = (TextView) findview(R.id.mid_tv);
        btn_getKey = (Button) findview(R.id.btn_getKey);
        btn_getKey.setOnClickListener(this);

    }

    private void initView() {
        switch (type) {
            case 7:
                // Flag 1 hides the original-room row and flag 2 hides the new-room row; any other
                // flag keeps both.
                switch (change.getFlag()) {
                    case 1:
                        kv_RoomPath.setVisibility(View.GONE);
                        break;
                    case 2:
                        kv_newRoomPath.setVisibility(View.GONE);
                        break;
                }
                //入住
                if (change.getBusinessName().contains("入住")) {
                    title.setText("入住详情");
                }
                //退房
                else if (change.getBusinessName().contains("退房")) {
                    title.setText("退房详情");
                }
                // getChangeInfo picks the endpoint by the same flag.
                getChangeInfo(change.getFlag());
                break;
            case 8:
                title.setText("留宿详情");
                getStayInfo();
                break;
        }
    }

    private void setData() {
        kv_name.setValue(record.getName());
        kv_class.setValue(record.getClassPath());
        kv_RoomPath.setValue(record.getRoomPath());
        kv_newRoomPath.setValue(record.getNewRoomPath());
        kv_memo.setValue(record.getMemo());
        switch (type) {
            case 7:
                // For type 7 the server's flag text is both the business name shown and the switch
                // for the relabeling below.
                kv_businessName.setValue(record.getFlag());

                // For an exchange between two people, the four rows are reused as person A, A's
                // bed, person B and B's bed.
                if ("相互调宿".equals(record.getFlag())) {
                    kv_name.setKey("人员A：");//原
                    kv_name.setValue(record.getStudentA());
                    kv_class.setKey("人员A床位：");//原
                    kv_class.setValue(record.getRoomPath());
                    kv_RoomPath.setKey("人员B：");//新
                    kv_RoomPath.setValue(record.getStudentB());
                    kv_newRoomPath.setKey("人员B床位：");//新
                    kv_newRoomPath.setValue(record.getNewRoomPath());
                } else if ("房间调宿".equals(record.getFlag())) {
                    kv_name.setKey("房间A：");//原
                    kv_name.setValue(record.getRoomPath());
                    kv_class.setKey("房间A人员：");//原
                    // studentA holds comma-separated names; turning commas into newlines puts each
                    // name on its own line ("a,b" shows as two lines), and top key gravity keeps
                    // the label level with the first name.
                    String stuA = record.getStudentA().replace(",", "\n");
                    kv_class.setValue(stuA);
                    kv_class.setKeyGravity(Gravity.TOP);

                    kv_RoomPath.setKey("房间B：");//新
                    kv_RoomPath.setValue(record.getNewRoomPath());
                    kv_newRoomPath.setKey("房间B人员：");//新
                    String stuB = record.getStudentB().replace(",", "\n");
                    kv_newRoomPath.setValue(stuB);
                    kv_newRoomPath.setKeyGravity(Gravity.TOP);
                }
                //keystatus 1 待归还 3 待领取
                if (record.getKeystatus() == 1) {
                    btn_getKey.setVisibility(View.VISIBLE);
                    btntext = "归还";
                    btn_getKey.setText(btntext + "钥匙");
                } else if (record.getKeystatus() == 3) {
                    btn_getKey.setVisibility(View.VISIBLE);
                    btntext = "领取";
                    btn_getKey.setText(btntext + "钥匙");
                } else
                    btn_getKey.setVisibility(View.GONE);

                break;
            case 8:
                kv_businessName.setValue("寒暑假留宿");
                kv_newRoomPath.setKey("留宿床位");
                kv_memo.setKey("留宿理由");
                kv_liveTime.setVisibility(View.VISIBLE);
                // For stays the flag text is the stay period, shown in the otherwise hidden row.
                kv_liveTime.setValue(record.getFlag());

                // Stay times arrive as numeric strings and are replaced by formatted text before
                // the rows below read them; Long.valueOf throws NumberFormatException on a
                // non-numeric value.
                record.setAddtime(TimeUtils.convertTime(Long.valueOf(record.getAddtime())));
                record.setCreateTime0(TimeUtils.convertTime(Long.valueOf(record.getCreateTime0())));
                record.setCreateTime1(TimeUtils.convertTime(Long.valueOf(record.getCreateTime1())));
                break;
        }
        // Each time row shows the time, four spaces, then the person who acted.
        kv_addTime.setValue(record.getAddtime() + "    " + record.getAdminName());
        kv_checkTime.setValue(record.getCreateTime0() + "    " + record.getUsername0());
        kv_passTime.setValue(record.getCreateTime1() + "    " + record.getUsername1());
    }

    private void getChangeInfo(int flag) {
        // Starts from CallWSUtil's base parameters and adds the bed log id for every flag.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("bedLogId", change.getBedLogId());
        HttpGet get = new HttpGet();
        // The flag picks the id parameter name, the method tag and the endpoint; onNext uses the
        // tag to choose the parser. Flag 5 also sends a lowercase "bedlogid" and uses a list
        // endpoint. A flag outside 1–5 leaves the method and URL unset.
        switch (flag) {
            case 1://入住
                map.put("checkinid", change.getBorrowkeyId());
                get.setMothed("checkin");
                get.setUrl("http://ap.backend.example/Geese_Apartment/apartment/checkin/get_message_bykey_mobile");
                break;
            case 2://退房
                map.put("checkoutid", change.getBorrowkeyId());
                get.setMothed("outroom");
                get.setUrl("http://ap.backend.example/Geese_Apartment/apartment/outroom/get_message_bykey_mobile");
                break;
            case 3://换宿
                map.put("changeroomid", change.getBorrowkeyId());
                get.setMothed("changeroom");
                get.setUrl("http://ap.backend.example/Geese_Apartment/apartment/changeroom/get_message_bykey_mobile");
                break;
            case 4://相互调宿
                map.put("exchangeid", change.getBorrowkeyId());
                get.setMothed("changeroombetween");
                get.setUrl("http://ap.backend.example/Geese_Apartment/apartment/changeroombetween/get_message_bykey_mobile");
                break;
            case 5://房间调宿
                map.put("roomchageid", change.getBorrowkeyId());
                get.setMothed("roomchange");
                map.put("bedlogid", change.getBedLogId());
                get.setUrl("http://ap.backend.example/Geese_Apartment/apartment/roomchange/get_record_list");
                break;
        }
        get.setOptions(map);
        httpManager.doHttpDeal(get);
    }

    private void getStayInfo() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("applyid", change.getBorrowkeyId());
        // The tag "getStayInfo" falls into the default branch of onNext, so stay replies go
        // through JsonUtils.getChange.
        HttpGet get = new HttpGet("getStayInfo", "http://ap.backend.example/Geese_Apartment/summer/staydetail/get_apply_byid", map);
        httpManager.doHttpDeal(get);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_getKey:
                // Only the positive button sends a request; the negative listener's onClick body
                // is empty.
                new AlertDialog(this).builder().setContent("确认" + btntext + "钥匙").setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setPositiveButton(btntext + "钥匙", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        receiveOrRetrun(btntext);
                    }
                }).show();
                break;
            case R.id.left_iv:
                // Returns the launching intent with RESULT_OK before closing.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    private void receiveOrRetrun(String method) {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("bedlogid", change.getBedLogId());
        // Status is the mode type for flag 5; otherwise it is flag minus one, so flag 1 sends 0
        // and flag 3 sends 2.
        if (change.getFlag() == 5)
            map.put("status", change.getModetype());
        else
            map.put("status", change.getFlag() - 1);
        map.put("mainid", change.getBorrowkeyId());
        HttpPost post = new HttpPost();
        // The argument is btntext, so it matches one of these two; any other value leaves the
        // method and URL unset.
        if ("领取".equals(method)) {
            post.setMothed("receive_key");
            post.setUrl("http://ap.backend.example/Geese_Apartment/stmessage/bedlog/receive_key");

        } else if ("归还".equals(method)) {
            post.setMothed("return_key");
            post.setUrl("http://ap.backend.example/Geese_Apartment/stmessage/bedlog/return_key");
        }
        post.setOptions(map);
        httpManager.doHttpDeal(post);
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // Dispatches on the method tag set when the request was built.
        switch (mothead) {
            case "receive_key":
            case "return_key":
                // After a successful key request the button is hidden, so the same key action is
                // not offered twice.
                btn_getKey.setVisibility(View.GONE);
                break;
            // Room-swap replies have their own shape and parser.
            case "roomchange":
                record = JsonUtils.getRoomChange(resulte);
                setData();
                break;
            // Covers the checkin, outroom, changeroom, changeroombetween and getStayInfo replies.
            default:
                record = JsonUtils.getChange(resulte);
                setData();
                break;
        }
    }

    @Override
    public void onError(Throwable e) {

    }


}
