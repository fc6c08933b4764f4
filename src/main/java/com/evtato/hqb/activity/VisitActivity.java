/*
 * Lists visitor records for one flat in a two-column grid with pull-to-refresh and load-more
 * paging. The flats come from the stored "flats" JSON, and the starting flat is the stored
 * "currentflatid", or the first flat when that id is not found. The "status" extra picks the mode:
 * 0 shows the registration view with its buttons, any other value shows the history view without
 * them, and the value is also sent as a request parameter. Both refresh and load-more post to the
 * handler. Message 0 resets page to 1 and message 1 advances it while records remain; both then
 * call getVisitList. The response arrives in onNext, which replaces or extends vlist and updates
 * the footer. The isloaing and mIsRefreshing flags keep loads from overlapping.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.VisitAdapter;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.Visiter;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.AutoSwipeRefreshLayout;
import com.evtato.hqb.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VisitActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView visited;
    private ImageView newVisitor;
    private AutoSwipeRefreshLayout swipe_refresh_visit;
    private RecyclerView rv_visit;
    private VisitAdapter adapter;
    /**
     * The same request code is used for both the history screen and the add-visitor screen, so
     * onActivityResult treats them alike.
     */
    private static final int HISTORY = 11211;
    private GridLayoutManager gridLayoutManager;
    /**
     * Updated on every scroll and read when scrolling goes idle, to tell whether the last item is
     * on screen.
     */
    private int lastVisibleItem;
    private boolean isloaing = false;
    private int page = 1;
    private List<Visiter> vlist;
    private Intent intent;
    /**
     * Records per request; it also sets the paging limits, since page * pagesize is compared with
     * recordCount.
     */
    private int pagesize = 8;
    private int status = 0;
    private List<Flat> flatlist;
    private GradeFlatAdapter flatadapter;
    private String flat;
    private ListView lv_flat;
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);

        flatlist = JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        index = Utils.getIndexOfFlat(SharePreUtils.read(this, "currentflatid"), flatlist);
        // For example, getIndexOfFlat returning -1 for an unknown id becomes index 0. flatlist
        // must hold at least one flat, or the get below throws.
        index = index == -1 ? 0 : index;
        flat = flatlist.get(index).getFlatId();
        status = getIntent().getIntExtra("status", 0);
        initFlatListview();
        initView();
    }

    private boolean mIsRefreshing = false;

    private void initView() {
        visited = (ImageView) findViewById(R.id.right_iv);
        // Both icons route to this activity's onClick override below.
        visited.setOnClickListener(this);
        newVisitor = (ImageView) findViewById(R.id.visit_add);
        newVisitor.setOnClickListener(this);

        // Status 0 keeps the history and add buttons visible; any other status hides them, so a
        // history screen cannot open another history screen.
        if (status == 0) {
            ((TextView) findViewById(R.id.mid_tv)).setText("访客登记");
        } else {
            ((TextView) findViewById(R.id.mid_tv)).setText("历史记录");
            visited.setVisibility(View.GONE);
            newVisitor.setVisibility(View.GONE);
        }

        swipe_refresh_visit = (AutoSwipeRefreshLayout) findViewById(R.id.swipe_refresh_visit);
        swipe_refresh_visit.setColorSchemeColors(getResources().getColor(R.color.main_blue));
        swipe_refresh_visit.setOnRefreshListener(this);

        rv_visit = (RecyclerView) findViewById(R.id.rv_visit);
        rv_visit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                boolean isfresh = false;
                // Swallows touches on the list only while a refresh is loading and both the
                // adapter's list and vlist are empty. Otherwise the touch is passed on.
                if (mIsRefreshing && isloaing && adapter.getVlist().size() == 0 && vlist.size() == 0) {
                    isfresh = true;
                    Log.i("info", "true");
                }
                return isfresh;
            }
        });
        /*添加item之间的空隙*/
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.space);
        rv_visit.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        /*添加滚动到底部时的监听*/
        rv_visit.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                visibleCount = manager.getChildCount();
                int totalCount = manager.getItemCount();
                // Load-more fires only when scrolling has stopped, at least one child is laid out,
                // and no load is already running.
                if (visibleCount > 0 && !isloaing && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // For example, with recordCount 20 and pagesize 8, reaching the last item sets
                    // isloaing and posts message 1. With 8 or fewer records no further page is
                    // ever requested.
                    if (lastVisibleItem >= totalCount - 1 && recordCount > pagesize) {
                        isloaing = true;
                        handler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // gridLayoutManager is assigned just below, before the adapter is set, so it
                // exists by the time any scroll event arrives.
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });
        gridLayoutManager = new GridLayoutManager(this, 2);
        rv_visit.setLayoutManager(gridLayoutManager);
        vlist = new ArrayList<>();
        adapter = new VisitAdapter(this, vlist);
        rv_visit.setAdapter(adapter);
        // 自动加载刷新
        swipe_refresh_visit.autoRefresh();
    }

    /**
     * Total record count reported by the server. It stays 0 until the first successful response,
     * which blocks load-more until then.
     */
    private int recordCount = 0;

    @Override
    public void onRefresh() {

        // Online, the loading flags are set and message 0 restarts from page 1. Offline, the
        // spinner stops and the footer is switched to its no-network, no-more state.
        if (NetUtil.isCheckNet(this)) {
            isloaing = true;
            mIsRefreshing = true;
            swipe_refresh_visit.setRefreshing(true);
            handler.sendEmptyMessage(0);
        } else {
            swipe_refresh_visit.setRefreshing(false);
            adapter.setNoMore(true);
            adapter.setNoNet(true);
            adapter.setFooterView(R.layout.recyclerview_footer);
        }
    }

    /**
     * Created without an explicit Looper while the activity is constructed, so messages are
     * handled on the UI thread after the posting method returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    page = 1;
                    getVisitList();
                    break;
                case 1:
                    // For example, with recordCount 20 and page 2, 20 > 16, so page 3 is fetched.
                    // On page 3, 20 > 24 is false and nothing is requested.
                    if (recordCount > page * pagesize) {
                        page++;
                        getVisitList();
                    }
                    break;
            }
        }
    };

    private void getVisitList() {

        // Starts from the common parameter map from CallWSUtil and adds the flat, mode, page and
        // page size. The response comes back through onNext or onError.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("flatid", flat);
        map.put("status", status);
        map.put("epage", page);
        map.put("pagesize", pagesize);
        HttpGetPage get = new HttpGetPage("getVisitList", "http://app.example/Apartment/register/visitrecord/get_list", map);
        manager.doHttpDeal(get);
    }

    private void initFlatListview() {

        lv_flat = (ListView) findview(R.id.lv_visit_flat);
        flatadapter = new GradeFlatAdapter(this, flatlist);
        lv_flat.setAdapter(flatadapter);
        flatadapter.setCurrentItem(index);
        // The list selector is transparent (ARGB 0), so only the adapter's current-item marking
        // shows which flat is chosen.
        lv_flat.setSelector(new ColorDrawable(0));
        lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                flatadapter.setCurrentItem(position);
                flatadapter.notifyDataSetChanged();
                // Switching flats reloads from page 1 for the new flat id.
                flat = flatlist.get(position).getFlatId();
                onRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_iv:
                // Opens this same activity in history mode (status 1).
                intent = new Intent(this, VisitActivity.class);
                intent.putExtra("status", 1);
                startActivityForResult(intent, HISTORY);
                break;
            case R.id.visit_add:
                intent = new Intent(this, VisitRejisterActivity.class);
                startActivityForResult(intent, HISTORY);
                break;
        }
    }

    public int visibleCount;

    @Override
    public void onNext(String resulte, String mothead) {

        try {
            JSONObject obj = new JSONObject(resulte);
            JSONObject data = JSONCatch.parseJsonobject("data", obj);
            recordCount = JSONCatch.parseInt("recordCount", data);
            // The size before new items are added is where the range notification below starts.
            int nowCount = vlist.size();
            List<Visiter> listadd = JsonUtils.getVisit(resulte);
            // Page 1 replaces the whole list, so a refresh drops earlier pages; later pages only
            // append.
            if (page == 1) {
                vlist.clear();
                vlist.addAll(listadd);
                adapter.notifyDataSetChanged();
            } else {
                vlist.addAll(listadd);
            }
            adapter.notifyItemRangeChanged(nowCount, listadd.size());
            adapter.setNoNet(false);
            adapter.setFooterView(R.layout.recyclerview_footer);
            // For example, with recordCount 10, page 1 (8 shown) leaves more to load, and page 2
            // gives 10 <= 16, so the footer shows that there is no more.
            if (recordCount <= page * pagesize) {
                adapter.setNoMore(true);
            } else {
                adapter.setNoMore(false);
            }

            // Clearing these flags lets the next load-more and normal touch handling go ahead.
            isloaing = false;
            swipe_refresh_visit.setRefreshing(false);
            mIsRefreshing = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // Clears the same flags as a success so the user can pull to refresh or scroll again.
        isloaing = false;
        swipe_refresh_visit.setRefreshing(false);
        mIsRefreshing = false;
        adapter.setFooterView(R.layout.recyclerview_footer);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any child screen that returns RESULT_OK causes a reload. status is reset after onRefresh
        // posts its message, so the request built later by the handler already uses status 0.
        if (resultCode == RESULT_OK) {
            onRefresh();
            if (HISTORY == requestCode) {
                status = 0;
            }
        }
    }
}
