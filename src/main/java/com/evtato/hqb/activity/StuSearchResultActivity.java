/*
 * Lists students from the local GradeService database for a search passed in the intent. A
 * "keyword" search pages through matching names within "flatid"; otherwise a "roomid" loads all
 * beds of that room at once. getStu reads page and the search fields, and refresh and load-more
 * set page before calling it. The queries return directly, so stop() ends the indicators right
 * after each call.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.DromStudentAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StuSearchResultActivity extends BaseActivity implements XListView.IXListViewListener {

    private XListView xlv_stu;
    private DromStudentAdapter adapter;
    private int page = 1;
    private int pagesize = 8;
    /**
     * Total number of matches; set from getStuCountByName on a keyword refresh, or from the list
     * size for a room search.
     */
    private int account;
    private GradeService service;
    private String keyword, roomid, flatid;
    private List<Map<String, Object>> list;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_search_result);
        initView();
    }

    private void initView() {
        xlv_stu = (XListView) findview(R.id.xlv_stu);
        xlv_stu.setPullLoadEnable(true);
        xlv_stu.setPullRefreshEnable(true);
        xlv_stu.setAutoLoadEnable(true);
        xlv_stu.setXListViewListener(this);
        service = new GradeService(StuSearchResultActivity.this);
        keyword = getIntent().getStringExtra("keyword");
        roomid = getIntent().getStringExtra("roomid");
        flatid = getIntent().getStringExtra("flatid");
        type = getIntent().getIntExtra("type", -1);

        list = new ArrayList<>();
        adapter = new DromStudentAdapter(list, StuSearchResultActivity.this);
        xlv_stu.setAdapter(adapter);
        getStu();
    }

    @Override
    public void onRefresh() {
        if (!TextUtils.isEmpty(keyword)) {
            account = service.getStuCountByName(keyword);
        }

        page = 1;
        getStu();
        stop();
    }

    @Override
    public void onLoadMore() {
        // Example with 8 per page and account 20: page 2 gives 16, not above 20, so page 3 is
        // loaded; then 24 > 20 ends loading.
        if ((page * pagesize) > account) {
            stop();
            xlv_stu.setString(getResources().getString(R.string.xlv_noMore));
        } else {
            page++;
            getStu();
            stop();
        }
    }

    private void stop() {
        xlv_stu.stopLoadMore();
        xlv_stu.stopRefresh();
    }

    private void getStu() {
        if (!TextUtils.isEmpty(keyword)) {
            // Page 1 replaces the list with a new query result; later pages append their rows.
            if (page == 1) {
                list.clear();
                list = service.selectStuByName(flatid, keyword, page, pagesize);
            } else {
                list.addAll(service.selectStuByName(flatid, keyword, page, pagesize));
            }
        } else if (!TextUtils.isEmpty(roomid)) {
            // A room search has no paging: the whole bed list replaces the list, and its size
            // becomes account.
            list = service.selectBedByRoomid(roomid);
            account = list.size();
        }

        // The adapter gets the list again because page 1 and room searches replace the list
        // object.
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }
}
