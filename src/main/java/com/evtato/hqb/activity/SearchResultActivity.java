/*
 * Shows key-borrowing records in a list, choosing one of three GET requests from the intent
 * extras. When opened from HistoryRecordActivity it requests the full record list filtered by
 * status; otherwise it looks records up by keyword or by roomid. Requests go through the inherited
 * manager. The answer arrives in onNext, which parses it into LendKey items for LendKeyAdapter, or
 * replaces the whole layout with a no-result page when the list is empty.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.LendKeyAdapter;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetRequestConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchResultActivity extends BaseActivity {
    private TextView tv_failed;
    private Map<String, Object> content;
    private String comfrom;
    private ListView lv_record;
    private List<LendKey> list;
    private LendKeyAdapter adapter;
    private String status;
    private TextView title;
    private Intent intent;
    private String roomid;
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drominfo_activity);
        initView();
    }

    private void initView() {
        list = new ArrayList<>();
        content = CallWSUtil.getParamMap();
        findview(R.id.right_iv).setVisibility(View.GONE);
        title = (TextView) findview(R.id.mid_tv);
        tv_failed = (TextView) findview(R.id.tv_failed);
        lv_record = (ListView) findViewById(R.id.roomrecord);
        adapter = new LendKeyAdapter(list, this);
        lv_record.setAdapter(adapter);
        intent = getIntent();
        // roomid wins when both extras are present, and keyword is read only when roomid is empty,
        // so at most one of the two is set.
        if (!TextUtils.isEmpty(intent.getStringExtra("roomid"))) {
            roomid = intent.getStringExtra("roomid");
        } else if (!TextUtils.isEmpty(intent.getStringExtra("keyword"))) {
            keyword = intent.getStringExtra("keyword");
        }
        comfrom = intent.getStringExtra("comfrom");
        // History mode always requests returned records and adds roomid or keyword when either was
        // given.
        if (!TextUtils.isEmpty(comfrom) && "HistoryRecordActivity".equals(comfrom)) {
            status = "已归还";
            title.setText("历史记录查询");
            getAlllender();
        } else {
            title.setText("借钥匙查询");
            // initView sets at most one of keyword and roomid, so this order does not change the
            // result; with neither set, no request is made and the list stays empty.
            if (!TextUtils.isEmpty(keyword)) {
                queryByStuKey();
            } else if (!TextUtils.isEmpty(roomid)) {
                queryByRoomid();
            }
        }
    }

    private void getAlllender() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        if (!TextUtils.isEmpty(status)) {
            map.put("status", status);
        }
        if (!TextUtils.isEmpty(roomid)) {
            map.put("roomid", roomid);
        } else if (!TextUtils.isEmpty(keyword)) {
            map.put("keyword", keyword);
        }
        // Paging is fixed: sort 1 and only the first page of 10 records is requested.
        map.put("sort", 1);
        map.put("epage", 1);
        map.put("pagesize", 10);
        // Each request starts from CallWSUtil.getParaMap, adds its own fields and goes to the
        // inherited manager; all three answers come back through the same onNext.
        HttpGet get = new HttpGet("getAllRecord", "http://apartment.example/Geese_Apartment/register/borrowkey/get_list", map);
        manager.doHttpDeal(get);
    }

    private void queryByRoomid() {
        NetRequestConstant netRequestConstant = new NetRequestConstant();
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("roomid", roomid);
        HttpGet get = new HttpGet("queryByRoomid", "http://apartment.example/Geese_Apartment/register/borrowkey/query_roomid", map);
        manager.doHttpDeal(get);
    }

    private void queryByStuKey() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("keyword", keyword);
        HttpGet get = new HttpGet("queryByStuKey", "http://apartment.example/Geese_Apartment/register/borrowkey/query_name_studentkey", map);
        manager.doHttpDeal(get);
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // Parsing replaces the field list; the adapter keeps the old list until setList below.
        list = JsonUtils.getLendKeyList(resulte);
        // An empty result replaces the whole content view with failed_activity, so the list and
        // the title set in initView are gone. Only history mode gets its title set again.
        if (list.size() == 0) {
            setContentView(R.layout.failed_activity);
            findview(R.id.tv_checknet).setVisibility(View.GONE);
            findview(R.id.tv_relogin).setVisibility(View.GONE);
            tv_failed = (TextView) findview(R.id.tv_failed);
            if ("HistoryRecordActivity".equals(comfrom)) {
                tv_failed.setText("没有记录");
                ((TextView) findview(R.id.mid_tv)).setText("历史记录查询");
            } else {
                tv_failed.setText("未找到学生");
            }
            findview(R.id.right_iv).setVisibility(View.GONE);
        } else {
            // The adapter needs the new list and the change notice together before the ListView
            // redraws with the parsed records.
            adapter.setList(list);
            adapter.notifyDataSetChanged();
        }
    }
}
