/*
 * Shows paged check-in and check-out records for one building, with a building list beside two
 * tabs. The building comes from the saved "flats" JSON and "currentflatid". status picks the tab
 * (0 check-in, 1 check-out), epage and account hold paging for the visible tab, and tabpage and
 * tabcount keep it for the hidden one. Refresh, load-more, building clicks and tab clicks all lead
 * to getChangRecord, whose reply arrives in onNext or onError; loading and refreshPending keep one
 * request in flight and resend page 1 when a refresh came meanwhile.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.LendKeyAdapter;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员变动记录
 */
public class StuChangeRecordActivity extends BaseActivity implements XListView.IXListViewListener {
    private ListView lv_flat;
    private XListView xlv;
    private TextView in, out;
    private ImageView iv_in, iv_out;
    private List<LendKey> inlist, outlist;
    /**
     * Static, so the page number is shared by every instance of this screen while the process
     * lives; onRefresh sets it back to 1.
     */
    public static int epage = 1;//分页页数第一页
    private int pagesize = 8;
    private GradeFlatAdapter flatadapter;
    private LendKeyAdapter adapter;
    /**
     * Also sent as the "status" request parameter and used as the index into tabpage and tabcount,
     * so only 0 and 1 are valid.
     */
    public int status = 0;//入住与退房  默认入住
    /**
     * Set by getChangRecord and cleared only in stop(); while it is true, onLoadMore sends nothing
     * and onRefresh defers its request.
     */
    private boolean loading = false;
    /**
     * Set when a refresh arrives during a request; the next reply or error is then dropped and
     * page 1 is requested instead.
     */
    private boolean refreshPending = false;
    private int[] tabpage = new int[]{1, 1};//各标签页的分页
    private int[] tabcount = new int[]{0, 0};//各标签页的记录总数
    /**
     * Total record count of the visible tab, taken from each reply and compared in onLoadMore;
     * static like epage.
     */
    private static int account = 0;//记录数
    private List<TextView> tvlist;
    /**
     * Text colours and backgrounds per tab, handed to WidgetUtils.changeChoose with status as the
     * chosen index.
     */
    private int[] textcoclor = new int[]{0xFF3B3D40, 0xFF2B5499};
    private int[] textbg = new int[]{R.color.group_gray, R.color.white};
    private String flatid;
    /**
     * Position of the selected building in the saved list; stays -1 when no building data exists.
     */
    private int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_change_record);
        initView();
        initFlatListview();
        // A non-empty "business入住" or "business退房" preference turns on the red dot of that tab
        // when the screen opens.
        if (!TextUtils.isEmpty(SharePreUtils.read(StuChangeRecordActivity.this, "business入住"))) {
            showRedPoint("入住", true);
        }
        if (!TextUtils.isEmpty(SharePreUtils.read(StuChangeRecordActivity.this, "business退房"))) {
            showRedPoint("退房", true);

        }
        // Without a network no first load is made, leaving both lists empty until the user
        // refreshes.
        if (NetUtil.isCheckNet(StuChangeRecordActivity.this)) {
            xlv.autoRefresh();
        } else {
            ShowToast(StuChangeRecordActivity.this, getResources().getString(R.string.toast_noNet));
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.mid_tv)).setText("人员变动记录");
        findViewById(R.id.right_iv).setVisibility(View.GONE);
        xlv = (XListView) findview(R.id.xlv_change_record);
        xlv.setPullLoadEnable(true);
        xlv.setPullRefreshEnable(true);
        xlv.setAutoLoadEnable(true);
        xlv.setXListViewListener(this);
        inlist = new ArrayList<LendKey>();
        outlist = new ArrayList<LendKey>();
        adapter = new LendKeyAdapter(inlist, StuChangeRecordActivity.this);
        xlv.setAdapter(adapter);
        in = (TextView) findview(R.id.tb_in);
        // The activity itself is the click listener; onClick dispatches on the view id.
        in.setOnClickListener(this);
        out = (TextView) findview(R.id.tb_out);
        out.setOnClickListener(this);
        iv_in = (ImageView) findview(R.id.iv_in);
        iv_out = (ImageView) findview(R.id.iv_out);
        tvlist = new ArrayList<>();
        tvlist.add(in);
        tvlist.add(out);
    }

    private void initFlatListview() {
        lv_flat = (ListView) findViewById(R.id.lv_change_flat);

        // With no saved flat, a toast asks for the data to be reloaded.
        final List<Flat> flatlist = JsonUtils.getFlat(SharePreUtils.read(StuChangeRecordActivity.this, "flats"));
        // With no saved building, flatid stays null and the building list gets no adapter, because
        // the rest of the setup is skipped.
        if (flatlist.size() == 0) {
            ShowToast(StuChangeRecordActivity.this, "没有楼栋数据，请重新加载数据");
            return;
        }
        index = Utils.getIndexOfFlat(SharePreUtils.read(this, "currentflatid"), flatlist);
        // Falls back to the first building when the saved id is not in the list.
        index = (index == -1) ? 0 : index;
        flatid = flatlist.get(index).getFlatId();
        flatadapter = new GradeFlatAdapter(this, flatlist);
        flatadapter.setCurrentItem(index);
        lv_flat.setAdapter(flatadapter);
        lv_flat.setSelection(index < flatlist.size() ? index : 0);
        lv_flat.setSelector(new ColorDrawable(0x00000000));
        lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // On a change of building, both tab lists are emptied so neither keeps records of
                // the previous building, and autoRefresh reloads the visible tab.
                if (flatid != flatlist.get(position).getFlatId()) {
                    flatid = flatlist.get(position).getFlatId();
                    flatadapter.setCurrentItem(position);
                    flatadapter.notifyDataSetChanged();
                    inlist.clear();
                    outlist.clear();
                    xlv.autoRefresh();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Starts again at page 1; the page-1 reply in onNext replaces the list instead of
        // appending to it.
        epage = 1;
        inlist.clear();
        adapter.setList(inlist);
        adapter.notifyDataSetChanged();
        // A request already in flight is not duplicated: its reply is dropped and page 1 is sent
        // again. loading is reset only by stop().
        if (!loading) {
            getChangRecord();
        } else {
            refreshPending = true;
        }
        xlv.setString("查看更多");
    }

    @Override
    public void onLoadMore() {
        // Example with pagesize 8 and account 20: after page 2, 16 < 20 so page 3 is requested;
        // after that, 24 >= 20 and the footer reports that all records are shown. A load-more
        // during a request is ignored.
        if (epage * pagesize < account) {
            if (!loading) {
                epage++;
                getChangRecord();
            }
        } else {
            stop();
            xlv.setString("已经是全部了!");
        }
    }

    /**
     * Returns true after sending a deferred refresh, telling the callback to drop the result it
     * received because it belongs to the older request; loading stays true for the new one.
     */
    private boolean resendPendingRefresh() {
        if (!refreshPending) {
            return false;
        }
        refreshPending = false;
        getChangRecord();
        return true;
    }

    /**
     * The only place loading is cleared; it also ends both pull indicators of the list.
     */
    private void stop() {
        loading = false;
        xlv.stopLoadMore();
        xlv.stopRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tb_in:
                // Saves the page and count of the tab being left and restores those of the chosen
                // tab, so switching back resumes paging where it stopped.
                tabpage[status] = epage;
                tabcount[status] = account;
                status = 0;
                epage = tabpage[status];
                account = tabcount[status];
                adapter.setList(inlist);
                adapter.notifyDataSetChanged();
                // Only an empty tab triggers a fresh load; a filled one just shows its kept
                // records.
                if (inlist.size() == 0) {
                    xlv.autoRefresh();
                }
                WidgetUtils.changeChoose(tvlist, textcoclor, textbg, status);
                break;
            case R.id.tb_out:
                tabpage[status] = epage;
                tabcount[status] = account;
                status = 1;
                epage = tabpage[status];
                account = tabcount[status];
                adapter.setList(outlist);
                adapter.notifyDataSetChanged();
                if (outlist.size() == 0) {
                    xlv.autoRefresh();
                }
                WidgetUtils.changeChoose(tvlist, textcoclor, textbg, status);
                break;
            case R.id.left_iv:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * 显示小红点
     */
    public void showRedPoint(String status, boolean isshow) {
        // Matches by substring, so any label containing the check-in or check-out text works;
        // other labels change nothing.
        if (status.contains("入住")) {
            if (isshow) {
                iv_in.setVisibility(View.VISIBLE);
            } else {
                iv_in.setVisibility(View.GONE);
            }
        } else if (status.contains("退房")) {
            if (isshow) {
                iv_out.setVisibility(View.VISIBLE);
            } else {
                iv_out.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 查询人员变动记录
     */
    private void getChangRecord() {
        // Set before sending so that onRefresh and onLoadMore see a request in flight.
        loading = true;
        Map<String, Object> map = CallWSUtil.getParaMap(StuChangeRecordActivity.this);
        // The request carries the current building, page, tab and page size; the "getChangRecord"
        // tag lets onNext recognise the reply.
        map.put("flatid", flatid);
        map.put("epage", epage);
        map.put("status", status);
        map.put("pagesize", pagesize);
        HttpGetPage page = new HttpGetPage("getChangRecord",
                "http://api.example/apartment/stmessage/bedlog/get_change_record", map);
        manager.doHttpDeal(page);
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // The result is discarded when a refresh arrived while this request was running.
        if (resendPendingRefresh()) {
            return;
        }
        try {
            JSONObject jres = new JSONObject(resulte);
            // recordCount is read from the top level, or from the "data" object when the top-level
            // read gives -1; a JSON error is only logged and leaves account at its old value.
            if (-1 != JSONCatch.parseInt("recordCount", jres)) {
                account = JSONCatch.parseInt("recordCount", jres);
            } else {
                JSONObject data = JSONCatch.parseJsonobject("data", jres);
                account = JSONCatch.parseInt("recordCount", data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("getChangRecord".equals(mothead)) {
            List<LendKey> data = JsonUtils.getLendKeyList(resulte);
            // An empty page only shows a toast and keeps the current list, so a load past the last
            // page does not wipe shown records.
            if (data.size() == 0) {
                ShowToast(StuChangeRecordActivity.this, "记录不存在");
            } else if (status == 0) {
                // Page 1 replaces the tab's list object with the parsed data; later pages append
                // to it.
                if (epage == 1) {
                    inlist.clear();
                    inlist = data;
                } else {
                    inlist.addAll(data);
                }
                adapter.setList(inlist);
                adapter.notifyDataSetChanged();
            } else if (status == 1) {
                if (epage == 1) {
                    outlist.clear();
                    outlist = data;
                } else {
                    outlist.addAll(data);
                }
                adapter.setList(outlist);
                adapter.notifyDataSetChanged();
            }
        }
        // Runs for every reply that is not dropped, so the indicators stop and loading clears even
        // when the tag does not match.
        stop();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Errors follow the same rule: a deferred refresh is resent instead of stopping.
        if (resendPendingRefresh()) {
            return;
        }
        stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the "position" extra (default 0) selects the record in the visible tab that
        // is marked with setIsOld(1).
        if (resultCode == RESULT_OK) {

            if (status == 0) {
                inlist.get(data.getIntExtra("position", 0)).setIsOld(1);
                adapter.setList(inlist);
            } else if (status == 1) {
                outlist.get(data.getIntExtra("position", 0)).setIsOld(1);
                adapter.setList(outlist);
            }
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        // Back starts MainActivity instead of simply closing this screen.
        startActivity(MainActivity.class);

    }

}
