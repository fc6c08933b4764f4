/*
 * Shows a paged list of key loans with status "未归还", filtered by the selected flat, ordered by a
 * toggle, and shows the server's total record count. Pull-to-refresh, the sort toggle, a flat
 * choice and a successful child screen all call autoRefresh, while load-more advances epage until
 * the pages cover the count. Replies arrive through either preccess or onNext, and errors through
 * onError. All three share the loading and refreshPending flags, so only one request is in flight;
 * a refresh asked for meanwhile discards the stale reply and sends a fresh request.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.LendKeyAdapter;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BorrowKeyActivity extends FlatActivity implements View.OnClickListener,XListView.IXListViewListener ,Netcallback,View.OnTouchListener{
    private LinearLayout ll_search,ll_stu_register,ll_notstu_register;
    private XListView lv_lend;
    private ToggleButton btn_sort;
    private Intent intent;
    private int screenWidth;
    private ImageView title_left_iv;
    public TextView tv_lendaccount;
    private LendKeyAdapter lendadapter;
    private String method;
    private List<LendKey> list=null;
    /**
     * True from getAllRecord until a reply or error is handled, so load-more and refresh cannot
     * stack a second request.
     */
    private boolean loading =false;
    /**
     * Set when a refresh arrives during a request; the next reply or error is then ignored and
     * page 1 is fetched instead.
     */
    private boolean refreshPending =false;

    private static final int REGINFO = 1;
    private static final int MAKESURE = 2;
    private static final int CODER=3;
    private static final int SEARCH=4;
    private static final int HISTORY=5;

    /**
     * These are static, so paging, sort and count carry over to any later instance; onCreate
     * resets only account, and epage goes back to 1 only in onRefresh.
     */
    private static int epage=1;
    private static int epagesize=5;
    private static int sort=1;
    /**
     * Last recordCount from the server and the upper bound for load-more; a value of -1 is
     * displayed as 0 but kept here, so load-more then treats the list as complete.
     */
    public static int account=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_borrowkey);
        intent=getIntent();
        account=0;
        method = intent.getStringExtra("method");
        initTitle();
        initView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                lv_lend.autoRefresh();
            }
        }, 500);
    }
    private void initTitle(){
        title_left_iv=(ImageView)findViewById(R.id.left_iv);
        title_left_iv.setOnClickListener(this);
        ((TextView)findview(R.id.mid_tv)).setText("借钥匙");
    }
    private void initView(){
        initFlatListview(null);
        list = new ArrayList<LendKey>();
        ll_notstu_register=(LinearLayout)findViewById(R.id.ll_notstu_register);
        ll_notstu_register.setOnTouchListener(this);
        ll_stu_register=(LinearLayout)findViewById(R.id.ll_stu_register);
        ll_stu_register.setOnTouchListener(this);
        ll_search=(LinearLayout)findViewById(R.id.ll_search);
        ll_search.setOnClickListener(this);
        initSearchWidth();
        tv_lendaccount=(TextView)findViewById(R.id.tv_lendaccount);
        btn_sort=(ToggleButton)findViewById(R.id.btn_sort);
        btn_sort.setOnClickListener(this);

        lv_lend= (XListView)findViewById(R.id.lv_lendkey);
        lv_lend.setPullLoadEnable(true);
        lv_lend.setPullRefreshEnable(true);
        lv_lend.setAutoLoadEnable(true);
        lv_lend.setXListViewListener(this);
        lendadapter = new LendKeyAdapter(list,this);
        lv_lend.setAdapter(lendadapter);
        tv_lendaccount.setText(""+account);
    }
    /**
     * Sizes the search bar to 87% of the screen width with integer math, e.g. 1080 px gives
     * 1080*87/100 = 939 px.
     */
    private void initSearchWidth(){
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ll_search.getLayoutParams();
        lp.width=screenWidth*87/100;
        ll_search.setLayoutParams(lp);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_stu_register:
                intent=new Intent(this,VisitRejisterActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent, MAKESURE);
                break;
            case R.id.ll_notstu_register:
                intent=new Intent(this,RegInfoActivity.class);
                startActivityForResult(intent,REGINFO);
                break;
            case R.id.ll_search:
                intent=new Intent(this,SearchinfoActivity.class);
                startActivityForResult(intent,SEARCH);
                break;
            case R.id.btn_sort:
                // An unchecked toggle sends sort 1 and a checked one sends 2; either way the list
                // is refreshed with the new order.
                if(btn_sort.isChecked()==false){
                    sort = 1;
                }else
                    sort = 2;
                lv_lend.autoRefresh();
                break;
            case R.id.left_iv:
                finish();
                break;
            case R.id.right_iv:
                intent=new Intent(this,BackLateRecordActivity.class);
                intent.putExtra("type",1);
                startActivityForResult(intent,HISTORY);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a child screen that reports success reloads the list; a cancelled one leaves it as
        // is.
        if (RESULT_OK == resultCode){
            lv_lend.autoRefresh();
        }
    }

    @Override
    protected void onFlatItemClick(int position) {
        // Switches the flat id that getAllRecord sends and highlights the chosen row before
        // reloading.
        flatid = flatlist.get(position).getFlatId();
        flatadapter.setCurrentItem(position);
        flatadapter.notifyDataSetChanged();
        lv_lend.autoRefresh();

    }

    @Override
    public void preccess(Object res, boolean flag, String methodName) {
        // Checked before anything else, so a stale reply that crossed a newer refresh is dropped
        // without touching the list or stopping the spinners.
        if(resendPendingRefresh()){
            return;
        }
        if(JsonUtils.isSuccess(this,res) && "getAllRecord".equals(methodName)){
            // Page 1 replaces the list reference and later pages append to it; the adapter is
            // handed the list again in both cases.
            if(epage==1){
                list =JsonUtils.getLendKeyList(res);
            }else{
                list.addAll(JsonUtils.getLendKeyList(res));
            }
            lendadapter.setList(list);
            lendadapter.notifyDataSetChanged();
           try {
                JSONObject jres = new JSONObject(res.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", jres);
                // recordCount is read from the "data" object; a JSON error only logs, leaving the
                // updated list and the old count in place.
                account = JSONCatch.parseInt("recordCount", data);
                if (account == -1) {
                    tv_lendaccount.setText("0");
                } else
                    tv_lendaccount.setText("" + account);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // Cleared after any reply, successful or not, so the next refresh or load-more can send.
        loading =false;
        stop();
    }

    @Override
    public void onRefresh() {
        // epage is reset even while a request is in flight; that response is then dropped and
        // page 1 is requested again.
        epage=1;
        if(!loading){
            getAllRecord();
        }else{
            refreshPending=true;
        }
       lv_lend.setString("查看更多");
    }

    @Override
    public void onLoadMore() {
        // Loads another page only while the rows already requested fall short of the count: with
        // account 12 and 5 per page, epage 2 (10 rows) loads page 3, and epage 3 (15 rows) shows
        // the end message. While a request runs, the call does nothing and leaves the footer as it
        // is.
        if((epage*epagesize)<account){
            if (!loading) {
               epage++;
               getAllRecord();
            }
        }else{
            stop();
            lv_lend.setString("已经是全部了!");
        }

    }
    /**
     * When a refresh was queued, clears the flag and sends page 1 again while loading stays true,
     * and returns true so the caller skips its own handling.
     */
    private boolean resendPendingRefresh(){
        if(!refreshPending){
            return false;
        }
        refreshPending=false;
        getAllRecord();
        return true;
    }
    private void stop(){
        lv_lend.stopLoadMore();
        lv_lend.stopRefresh();
    }

    /**
     * Sets loading before sending so that concurrent triggers are held back. The request carries
     * the common CallWSUtil parameters plus status, sort, flat and paging, and is named
     * "getAllRecord", the name both reply handlers check.
     */
    private void getAllRecord(){
        loading =true;
        Map<String, Object> map = CallWSUtil.getParaMap(BorrowKeyActivity.this);
        map.put("status", "未归还");
        map.put("sort", sort);
        map.put("flatid",flatid);
        map.put("epage",epage);
        map.put("pagesize",epagesize);
        HttpGetPage getPage = new HttpGetPage("getAllRecord", "http://ap.example/Geese_Apartment/register/borrowkey/get_list", map);
        manager.doHttpDeal(getPage);
    }
    @Override
    public void onNext(String resulte,String mothead) {
        if(resendPendingRefresh()){
            return;
        }
        // This path parses the list without a success check, so the reply is used whenever the
        // method name matches.
        if("getAllRecord".equals(mothead)) {
            if (epage == 1) {
                list = JsonUtils.getLendKeyList(resulte);
            } else {
                list.addAll(JsonUtils.getLendKeyList(resulte));
            }
            lendadapter.setList(list);
            lendadapter.notifyDataSetChanged();
            try {
                JSONObject jres = new JSONObject(resulte.toString());
                JSONObject data = JSONCatch.parseJsonobject("data", jres);
                account = JSONCatch.parseInt("recordCount", data);
                if (account == -1) {
                    tv_lendaccount.setText("0");
                } else
                    tv_lendaccount.setText("" + account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        loading =false;
        stop();
    }


    @Override
    public void onError(Throwable e) {
        if(resendPendingRefresh()){
            return;
        }
        loading=false;
        stop();
        // The offline hint appears only when NetUtil reports no network; other failures just stop
        // the spinners.
        if(!NetUtil.isCheckNet(this)){
            lv_lend.setString("暂无网络，可离线添加记录");
        }
    }

}
