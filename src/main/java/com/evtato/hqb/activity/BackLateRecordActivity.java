/*
 * Shows one kind of dormitory record as a paged, pull-to-refresh list, filtered by the building
 * picked in a side list; the kind is chosen by the "type" intent extra. Each refresh or load-more
 * goes through getNetData, which picks the request for the type and sends it through manager.
 * Replies come back to onNext, keyed by the tag string given to HttpGetPage, and are merged into
 * inlist or outlist depending on which of two tabs (status 0 or 1) is active. Paging state lives
 * in epage and account, which each tab saves and restores through tabpage and tabcount when
 * switched. The loading flag allows one guarded request at a time, and a refresh asked for
 * mid-request is replayed when the reply or error arrives.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.GradeFlatAdapter;
import com.evtato.hqb.adapter.LendKeyAdapter;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.entity.SummerBean;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.DialogUtils;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.dialog.PickDromDiaglog;
import com.evtato.hqb.widget.wheel.views.XListView;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

/**
 * The activity is its own XListView listener for refresh and paging, and its own
 * HttpOnNextListener, receiving the replies of the requests it sends.
 */
public class BackLateRecordActivity extends BaseActivity implements XListView.IXListViewListener, HttpOnNextListener {

    /**
     * Request codes for the search screen and the add-record screen; onActivityResult reloads the
     * list for either without checking them.
     */
    private static final int SEARCH = 2012;
    private static final int ADDSUMMER = 2013;
    /**
     * Both are static, so they are shared by every instance of this activity and outlive it;
     * onCreate resets account, and onRefresh resets epage to 1.
     */
    public static int epage=1;//分页面
    public  static int account=0;//记录总数
    /**
     * Static sort order for the borrowing-history request: 1 while the sort toggle is unchecked, 2
     * while checked. It keeps its last value across instances.
     */
    private static int sort=1;//排序方式
    private XListView xlv;
    private LinearLayout ll_type_inout;
    private TextView tb_in;
    private TextView tb_out;
    private TextView title;
    private LendKeyAdapter adapter;
    private GradeFlatAdapter flatadapter;
    private String flatid;
    private ListView lv_flat;
    /**
     * Rows of tab 0 and tab 1. onNext replaces these references on a page-1 reply, so the adapter
     * is handed the current one again after each reply.
     */
    private List<LendKey> inlist,outlist;
    private ToggleButton history_sort;
    private List<TextView> tvlist;
    private int pagesize=8;
    /**
     * Set by getNetData while a request is outstanding and cleared by stop or
     * resendPendingRefresh; tab switches and load-more do nothing while it is set.
     */
    private boolean loading=false;
    /**
     * Set when a refresh arrives during a request, so the next reply or error is discarded and
     * page 1 is requested again.
     */
    private boolean refreshPending=false;
    /**
     * Indexed by status. A tab switch stores the current epage and account here and loads the
     * other tab's saved values: after reading 3 pages of 30 records in tab 0, switching to tab 1
     * and back, epage is 3 and account 30 again.
     */
    private int[] tabpage=new int[]{1,1};//各标签页的分页
    private int[] tabcount=new int[]{0,0};//各标签页的记录总数
    /**
     * Text colours and background resources handed with status to WidgetUtils.changeChoose to
     * restyle the two tab labels.
     */
    private int[] textcoclor=new int[]{0xFF3B3D40,0xFF2B5499};
    private int[] textbg=new int[]{R.color.group_gray,R.color.white};
    /**
     * Active tab, 0 or 1; it selects inlist or outlist and is sent as status+1 by the large-item
     * and borrowing requests.
     */
    public  int status=0;
    private TextView tv_lendaccount;
    private TextView tv_content,iv_record_add;
    private int type;
    private ImageView iv_right,iv_record_clear;
    private RelativeLayout rl_search_ill;
    private String keyword;
    private TextView tv_ill_search;
    /**
     * Position of the current building in the side list, -1 until initFlatListview resolves it.
     */
    private int index=-1;
    /**
     * Stay record from the getStayId reply; passed to the add screen, and its id is used for
     * getStayList.
     */
    private SummerBean summerid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_late_record);
        // -1 when the extra is missing; that value matches no case in initView or getNetData.
        type=getIntent().getIntExtra("type",-1);
        account=0;
        findView();
        initView();
        initFlatListview();
        // Without a network the list stays empty and only a toast is shown.
        if(NetUtil.isCheckNet(this)){
            xlv.autoRefresh();
        }else{
            ShowToast(this, getResources().getString(R.string.toast_noNet));
        }

    }

    private void findView() {
        // The sort toggle starts hidden; initView shows it again only for type 1.
        findViewById(R.id.btn_sort).setVisibility(View.GONE);
        iv_right= (ImageView) findview(R.id.right_iv);
        iv_right.setVisibility(View.GONE);
        tv_content= (TextView) findview(R.id.tv_content);
        ll_type_inout= (LinearLayout) findview(R.id.ll_type_inout);
        iv_record_clear= (ImageView) findview(R.id.iv_record_clear);
        iv_record_clear.setOnClickListener(this);
        title=(TextView)findview(R.id.mid_tv);
        tb_in= (TextView) findview(R.id.tb_in);
        tb_in.setOnClickListener(this);
        tb_out= (TextView) findview(R.id.tb_out);
        tb_out.setOnClickListener(this);
        tvlist=new ArrayList<>();
        tvlist.add(tb_in);
        tvlist.add(tb_out);
        inlist=new ArrayList<>();
        outlist=new ArrayList<>();

        history_sort= (ToggleButton) findViewById(R.id.btn_sort);
        history_sort.setOnClickListener(this);
        tv_ill_search= (TextView) findview(R.id.tv_ill_search);
        rl_search_ill= (RelativeLayout) findview(R.id.rl_search_ill);
        rl_search_ill.setOnClickListener(this);
        xlv= (XListView) findview(R.id.xlv_backlate_record);
        // Pull-down, pull-up and automatic load-more call back onRefresh or onLoadMore on this
        // activity.
        xlv.setPullLoadEnable(true);
        xlv.setPullRefreshEnable(true);
        xlv.setAutoLoadEnable(true);
        xlv.setXListViewListener(this);

        adapter=new LendKeyAdapter(inlist,this);
        xlv.setAdapter(adapter);
        tv_lendaccount= (TextView) findview(R.id.tv_lendaccount);
        tv_lendaccount.setText(account + "");
        // Subscribes to the app-wide RxBus until this activity is destroyed, reacting only to the
        // posted string "recordDelete".
        RxBus.getInstance().toObserverable(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if(o instanceof String && o.equals("recordDelete")){
                    if(type==10){  //违章物品记录
                        xlv.autoRefresh();
                    }else{
                        // Other types only decrement the shown total, stopping at 0: account 5
                        // becomes 4 and "4" is shown, while with account 0 the text is "0" and
                        // account is unchanged.
                        tv_lendaccount.setText(account>=1 ? (--account)+"" : "0");
                    }
                }
            }
        });
    }

    /**
     * Sets the title, the count suffix and the tab labels per type. Only types 1 and 2 keep the
     * two tabs visible.
     */
    private void initView() {
        switch (type){
            case 1://借用记录
                iv_right.setVisibility(View.VISIBLE);
                iv_right.setImageResource(R.drawable.search_history);
                history_sort.setVisibility(View.VISIBLE);
                title.setText("历史记录");
                tv_content.setText("条借用记录");
                tb_in.setText("学生");
                tb_out.setText("非学生");
                break;
            case 2://出入记录
                tv_content.setText("条出入记录");
                title.setText("大宗物品出入记录");
                tb_in.setText("进入");
                tb_out.setText("外出");
                break;
            case 3://晚归记录
                tv_content.setText("条晚归记录");
                title.setText("晚归记录");
                ll_type_inout.setVisibility(View.GONE);
                break;
            case 4://晚出记录
                tv_content.setText("条晚出记录");
                title.setText("晚出记录");
                ll_type_inout.setVisibility(View.GONE);
            break;
            case 8://留宿记录
                tv_content.setText("条留宿记录");
                title.setText("留宿人员名单");
                ll_type_inout.setVisibility(View.GONE);
                // mid_tv is the same view as title, so the semester name from the saved "time"
                // JSON replaces the title set just above.
                TextView mid_tv= (TextView) findview(R.id.mid_tv);
                mid_tv.setText((CharSequence)JsonUtils.parseDate(SharePreUtils.read(this,"time")).get("semesterName"));
                // The right-hand text becomes the add button; its visibility is decided in onNext
                // once the stay record's dates are known.
                iv_record_add= (TextView) findview(R.id.right_tv);
                iv_record_add.setText("新增补录");
                iv_record_add.setCompoundDrawables(null, null, null, null);
                iv_record_add.setOnClickListener(this);
                break;
            case 9://异常出入记录
                tv_content.setText("条异常出入记录");
                title.setText("异常出入记录");
                ll_type_inout.setVisibility(View.GONE);
                break;
            case 10://违章物品记录
                tv_content.setText("条违章物品记录");
                title.setText("物品列表");
                ll_type_inout.setVisibility(View.GONE);
                rl_search_ill.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the building list from the saved "flats" JSON and selects the saved current building,
     * which sets flatid for the requests.
     */
    private void initFlatListview() {
        lv_flat= (ListView) findViewById(R.id.lv_backlate_flat);
        final List<Flat> flatlist= JsonUtils.getFlat(SharePreUtils.read(this, "flats"));
        // If the saved current flat is not in the list, the first flat is used. With no flat
        // stored, a toast asks for the data to be reloaded.
        if(flatlist.size()==0){
            ShowToast(this, "没有楼栋数据，请重新加载数据");
            return;
        }
        index= Utils.getIndexOfFlat(SharePreUtils.read(this,"currentflatid"),flatlist);
        index=index==-1?0:index;
        flatid=flatlist.get(index).getFlatId();
        flatadapter=new GradeFlatAdapter(this,flatlist);
        flatadapter.setCurrentItem(index);
        lv_flat.setAdapter(flatadapter);
        lv_flat.setSelection(index < flatlist.size() ? index : 0);
        // A transparent drawable replaces the list's default selector.
        lv_flat.setSelector(new ColorDrawable(0));
        lv_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking another building empties both tabs' rows before reloading, so rows of
                // the old building are not mixed with the new one.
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

    /**
     * Pull-down refresh: restarts at page 1, clears the room search and empties what the adapter
     * shows before fetching.
     */
    @Override
    public void onRefresh() {
        epage=1;
        keyword="";
        tv_ill_search.setText("搜索寝室号");
        iv_record_clear.setVisibility(View.GONE);
        // A fresh empty list is handed to the adapter; inlist and outlist keep their rows until
        // the page-1 reply replaces them.
        adapter.setList(new ArrayList<LendKey>());
        adapter.notifyDataSetChanged();
        // A request already in flight is not duplicated: its reply is dropped and page 1 is sent
        // again.
        if(loading){
            refreshPending=true;
        }else{
            getNetData(type);
        }
        xlv.setString("查看更多");


    }

    /**
     * Fetches the next page only while fewer records than account have been requested. With
     * pagesize 8, epage 2 and account 20, 16 < 20, so page 3 is asked for; with account 16 the
     * footer says everything is shown. During a request the call does nothing.
     */
    @Override
    public void onLoadMore() {
        if(epage*pagesize<account){
            if(!loading) {
                epage++;
                getNetData(type);
            }
        }else{
            stop();
            xlv.setString("已经是全部了!");
        }

    }
    /**
     * Called first in onNext and onError. When a refresh was deferred, it clears both flags, sends
     * page 1 for the current type and returns true so the caller drops the stale result.
     */
    private boolean resendPendingRefresh(){
        if(!refreshPending){
            return false;
        }
        refreshPending=false;
        // loading must be cleared before getNetData, whose guard would otherwise drop the request.
        loading=false;
        getNetData(type);
        return true;
    }
    /**
     * Ends a request: allows the next one and ends the list's refresh and load-more states.
     */
    private void stop(){
        loading=false;
        xlv.stopLoadMore();
        xlv.stopRefresh();
    }

    /**
     * Sets loading and sends the request for the given type. The tag string of each request is the
     * name onNext switches on.
     */
    private void getNetData(int type) {
        if(!loading){
            loading=true;
            switch(type){
                case 1:
                    getLendKeyHistory();
                    break;
                case 2:
                    getLargeRecord();
                    break;
                case 3:
                    getBacklateRecord();
                    break;
                case 4:
                    getNightoutRecord();
                    break;
                case 8:
                    getStayId();
                    break;
                case 9:
                    getInoutList();
                    break;
                case 10:
                    // Paging sends the current keyword. Refresh clears it first, so it sends none.
                    getIllageList(keyword);
                    break;
            }
        }

    }

    /**
     * 得到违章记录
     * @param key 寝室号
     */
    public void getIllageList(String key) {
        // Adds building, page and page size to the common parameter map; the keyword goes in only
        // when non-empty.
        Map<String,Object> map= CallWSUtil.getParaMap(this);
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",pagesize);
        if(!TextUtils.isEmpty(key)){
            map.put("keyword",key);
        }
        HttpGetPage get=new HttpGetPage("getIllageList", "http://api.example/apartment/register/registerillegarecord/get_recordlist",map);
        manager.doHttpDeal(get);
    }

    /**
     * 得到晚归记录
     */
    public void getBacklateRecord() {
        Map<String,Object> map=CallWSUtil.getParaMap(this);
        // These two requests drop the common adminid parameter.
        map.remove("adminid");
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize", pagesize);
        HttpGetPage get=new HttpGetPage("getBacklateRecord","http://api.example/apartment/register/backlate/get_list",map);
        manager.doHttpDeal(get);
    }

    /**
     * 得到晚出记录
     */
    public void getNightoutRecord() {
        Map<String,Object> map=CallWSUtil.getParaMap(this);
        map.remove("adminid");
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",pagesize);
        HttpGetPage get=new HttpGetPage("getNightoutRecord","http://api.example/apartment/register/nightout/getlistnight",map);
        manager.doHttpDeal(get);
    }

    /**
     * 得到大宗物品出入记录
     */

    public void getLargeRecord() {
        Map<String,Object> map=CallWSUtil.getParaMap(this);
        map.put("flatid",flatid);
        map.put("epage", epage);
        // status+1 sends 1 for the first tab and 2 for the second.
        map.put("status",status + 1);
        map.put("pagesize", pagesize);
        HttpGetPage get=new HttpGetPage("getLargeRecord","http://api.example/apartment/register/large/getstuallmessage",map);
        manager.doHttpDeal(get);
    }

    /**
     * 得到借用记录
     */
    private void getLendKeyHistory() {
        Map<String,Object> map= CallWSUtil.getParaMap(this);
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",pagesize);
        // Asks only for records whose status is 已归还, ordered by the static sort value.
        map.put("status","已归还");
        map.put("sort",sort);
        map.put("flag",status+1);//传的值为1或者2
        HttpGetPage get=new HttpGetPage("getLendKeyHistory","http://api.example/apartment/register/borrowkey/get_list",map);
        manager.doHttpDeal(get);


    }
    /**
     * First step for type 8: asks for a single stay record (page 1, size 1) for the semester id in
     * the saved "time" JSON. onNext then calls getStayList with its id.
     */
    public void getStayId() {//获得留宿ID
        Map<String,Object> map= CallWSUtil.getParaMap(this);
        map.put("semesterid",JsonUtils.parseDate(SharePreUtils.read(this,"time")).get("semesterid"));
        map.put("epage",1);
        map.put("pagesize",1);
        HttpGetPage get=new HttpGetPage("getStayId","http://api.example/apartment/summer/stay/get_list",map);
        manager.doHttpDeal(get);
    }
    /**
     * Second step for type 8: pages the stay entries of the given stay id for the current
     * building, with a fixed status of 2.
     */
    public void getStayList(String stayid) {
        Map<String,Object> map=CallWSUtil.getParaMap(this);
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",pagesize);
        map.put("summerid",stayid);
        map.put("status",2);
        HttpGetPage get=new HttpGetPage("getStayList","http://api.example/apartment/summer/staydetail/get_list",map);
        manager.doHttpDeal(get);
    }
    public void getInoutList(){  //异常出入记录
        Map<String,Object> map=CallWSUtil.getParaMap(this);
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",pagesize);
        HttpGetPage get=new HttpGetPage("getInoutList", "http://api.example/apartment/inout/abnormalinoutrecord/get_inoutlist_android",map);
        manager.doHttpDeal(get);
    }

    /**
     * Handles tab switches, the room search and its clear icon, the sort toggle, back, and the two
     * header buttons.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tb_in:
                // Ignored during a request, so a pending reply is not merged into the other tab's
                // list.
                if(!loading) {
                    tabpage[status]=epage;
                    tabcount[status]=account;
                    status = 0;
                    epage=tabpage[status];
                    account=tabcount[status];
                    tv_lendaccount.setText(account>=0 ? account+"" : "0");
                    adapter.setList(inlist);
                    adapter.notifyDataSetChanged();
                    // A tab is fetched when first shown; later switches reuse its kept rows, page
                    // and count.
                    if(inlist.size()==0){
                        xlv.autoRefresh();
                    }
                    WidgetUtils.changeChoose(tvlist, textcoclor, textbg, status);
                }
                break;
            case R.id.tb_out:
                if(!loading) {
                    tabpage[status]=epage;
                    tabcount[status]=account;
                    status = 1;
                    epage=tabpage[status];
                    account=tabcount[status];
                    tv_lendaccount.setText(account>=0 ? account+"" : "0");
                    adapter.setList(outlist);
                    adapter.notifyDataSetChanged();
                    if(outlist.size()==0) {
                        xlv.autoRefresh();
                    }
                    WidgetUtils.changeChoose(tvlist, textcoclor, textbg, status);
                }
                break;
            case R.id.rl_search_ill:
                // Room picker for the current building; the chosen room name becomes the keyword.
                PickDromDiaglog drom=new PickDromDiaglog(this,flatid);
                drom.show();
                drom.setOnDromListener(new PickDromDiaglog.OnDromListener() {
                    @Override
                    public void onClick(String strPlace, String strFloor, String strDrom, String strDromId) {
                        // The search goes out directly, without the loading guard, and starts
                        // again at page 1.
                        keyword=strDrom;
                        epage=1;
                        getIllageList(strDrom);
                        tv_ill_search.setText(strDrom);
                        iv_record_clear.setVisibility(View.VISIBLE);

                    }
                });
                DialogUtils.getBottom(drom);
                break;
            case R.id.iv_record_clear:
                // Clearing the search is done by a full reload; onRefresh empties keyword and
                // restores the search label.
                xlv.autoRefresh();
                break;
            // The toggle state sets sort, and the list reloads from page 1 in the new order.
            case R.id.btn_sort:
                if(!history_sort.isChecked()){
                    sort=1;

                }else{
                    sort=2;
                }
                xlv.autoRefresh();
                break;
            // The back arrow and the back key both return RESULT_OK.
            case R.id.left_iv:
                setResult(RESULT_OK);
                finish();
                break;
            // Opens the search screen with "HistoryRecordActivity" as its origin.
            case R.id.right_iv:
                Intent intent=new Intent(this,SearchinfoActivity.class);
                intent.putExtra("comfrom","HistoryRecordActivity");
                startActivityForResult(intent,SEARCH);
                break;
            // Opens the add screen with the stay record and the type.
            case R.id.right_tv:
                Intent intent_addhistory=new Intent(this,VisitRejisterActivity.class);
                intent_addhistory.putExtra("summer", summerid);
                intent_addhistory.putExtra("type",type);
                startActivityForResult(intent_addhistory,ADDSUMMER);
                break;
        }
    }
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Any returning screen, whatever its result, triggers a reload from page 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        xlv.autoRefresh();
    }

    /**
     * Handles each reply by its request tag. List tags are merged into the active tab and update
     * the total; "getStayId" chains to getStayList.
     */
    @Override
    public void onNext(String res, String mothead) {
        if(resendPendingRefresh()){
            return;
        }
        switch(mothead){
            case "getBacklateRecord":
            case "getNightoutRecord":
            case "getLargeRecord":
            case "getInoutList":
            case "getStayList":
            case "getIllageList":
            case "getLendKeyHistory":
                if (status == 0) {
                    // A page-1 reply empties the old list and replaces the tab's rows with the
                    // parsed ones; later pages are appended.
                    if (epage == 1) {
                        inlist.clear();
                        inlist = JsonUtils.getLendKeyList(res);
                    } else {
                        inlist.addAll(JsonUtils.getLendKeyList(res));
                    }
                    adapter.setList(inlist);
                    adapter.notifyDataSetChanged();
                } else if (status == 1) {
                    if (epage == 1) {
                        outlist.clear();
                        outlist = JsonUtils.getLendKeyList(res);
                    } else {
                        outlist.addAll(JsonUtils.getLendKeyList(res));
                    }
                    adapter.setList(outlist);
                    adapter.notifyDataSetChanged();
                }
                // The total is read from a top-level "recordCount", or, when that gives -1, from
                // "recordCount" inside "data".
                try {
                    JSONObject jres = new JSONObject(res.toString());
                    if (-1 != JSONCatch.parseInt("recordCount", jres)) {
                        account = JSONCatch.parseInt("recordCount", jres);
                        tv_lendaccount.setText(account + "");
                    } else {
                        JSONObject data = JSONCatch.parseJsonobject("data", jres);
                        account = JSONCatch.parseInt("recordCount", data);
                        tv_lendaccount.setText(account + "");
                    }
                    // account stays -1 here, which also ends onLoadMore at page 1, since 1*8 < -1
                    // is false.
                    if ( - 1 == account) {
                        tv_lendaccount.setText("" + 0);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            case "getStayId":
                // A null stay record means the semester has none: a toast is shown, and the break
                // leads to stop().
                summerid= JsonUtils.getSummer(res);
                if(summerid==null){
                    ShowToast(this,"本学期没有留宿记录");
                    break;
                }else{
                    // The add button is shown only when subtractSS gives at most 0 for the start
                    // time and at least 0 for the end time.
                    if(TimeUtils.subtractSS(summerid.getStarttime())<=0&&TimeUtils.subtractSS(summerid.getEndtime())>=0){
                        iv_record_add.setVisibility(View.VISIBLE);
                    }else{
                        iv_record_add.setVisibility(View.GONE);
                    }
                    // Sent directly, bypassing getNetData's guard, while loading is still set from
                    // getStayId.
                    getStayList(""+summerid.getSummerid());

                }
                // Returning skips stop(), so loading stays set until the getStayList reply arrives
                // and is merged under its own tag.
                return;
            default:break;
        }
        // Reached for list replies and for the null stay case, including replies to the direct
        // room search, which never set loading.
        stop();
    }

    /**
     * A failure keeps the rows already shown; a deferred refresh is still replayed.
     */
    @Override
    public void onError(Throwable e) {
        if(resendPendingRefresh()){
            return;
        }
        stop();
    }
}
