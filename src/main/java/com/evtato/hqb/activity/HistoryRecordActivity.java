/*
 * Shows a paged list of key-borrowing records filtered to returned status, with the number of
 * matching records above it. The list view's refresh and load-more callbacks reset or advance the
 * page and call getAlllender, which sends page, page size and sort order. onNext appends the
 * parsed records, stores the total count and stops the list's loading indicators. The static
 * paging and sort fields and the loading flag are shared by these methods, so a new request is
 * sent only while none is outstanding.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.LendKeyAdapter;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.Api.HttpGetPage;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*History record*/
public class HistoryRecordActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	private LendKeyAdapter adapter;
	private List<LendKey> list;
	private Intent intent;
	private LendKey lend;
	private ToggleButton history_sort;
	/**
	 * Static, so page, total count and page size outlive a single instance of the screen; epage is
	 * set back to 1 on every refresh before any request.
	 */
	private static int epage = 2,account=0,epagesize = 8;
	public static int SEARCH =2012;
	/**
	 * 1 when the sort toggle is unchecked and 2 when it is checked; sent unchanged as the sort
	 * parameter.
	 */
	private static int sort=1;
	
	/**record listview*/
	private XListView xlv_record;
	private TextView tv_lendaccount;
	private ImageView right_iv;
	/**
	 * Set when a request starts and cleared in onNext; refresh and load-more send nothing while it
	 * is true.
	 */
	private boolean loading=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_record);
		initTitle();
		initView();
		xlv_record.autoRefresh();
	}

	/**Initialize title*/
	private void initTitle(){
		right_iv = (ImageView)findViewById(R.id.right_iv);
		right_iv.setImageResource(R.drawable.search_history);
		right_iv.setOnClickListener(this);
		((TextView)findViewById(R.id.mid_tv)).setText("历史记录");
		((TextView)findViewById(R.id.tv_content)).setText("条借用记录");
	}
	
	private void initView(){
		list = new ArrayList<LendKey>();
		tv_lendaccount = (TextView) findViewById(R.id.tv_lendaccount);
		xlv_record =(XListView) findViewById(R.id.xlv_record);
		xlv_record.setPullLoadEnable(true);
		xlv_record.setPullRefreshEnable(true);
		xlv_record.setAutoLoadEnable(true);
		xlv_record.setXListViewListener(this);
		adapter = new LendKeyAdapter(list, this);
		xlv_record.setAdapter(adapter);
		
		history_sort =(ToggleButton) findViewById(R.id.btn_sort);
		history_sort.setOnClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		epage=1;
		// The list is cleared even when a request is still running, and in that case no new page
		// is requested.
		list.clear();
		if(!loading)
			getAlllender();
		xlv_record.setString("查看更多");
	}

	@Override
	public void onLoadMore() {
		// More pages exist while the pages loaded so far cover fewer rows than the total: with 20
		// records and 8 per page, page 2 covers 16 < 20 so page 3 is loaded, then 24 >= 20 ends
		// paging.
		if(epage*epagesize<account){
			epage++;
			if(!loading)
				getAlllender();
		}else{
			stop();
			xlv_record.setString("已经是全部了!");
		}
	}
	private void stop(){
		xlv_record.stopLoadMore();
		xlv_record.stopRefresh();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sort:
			if(!history_sort.isChecked())
				sort=1;
			else
				sort=2;
			xlv_record.autoRefresh();
			break;
		case R.id.left_iv:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.right_iv:
			intent = new Intent(this, SearchinfoActivity.class);
			intent.putExtra("comfrom", "HistoryRecordActivity");
			startActivityForResult(intent, SEARCH);
			break;
		}
		
	}
	
	
	private void getAlllender(){
		loading =true;
		Map<String, Object> map = CallWSUtil.getParaMap(this);
		map.put("status", "已归还");
		map.put("epage", epage);
		map.put("pagesize", epagesize);
		map.put("sort", sort);
		HttpGetPage get =new HttpGetPage("getAllRecord", "http://api.example/apartment/register/borrowkey/get_list", map);
		manager.doHttpDeal(get);
	}
	
	@Override
	public void onNext(String resulte, String mothead) {
		// Records are appended, not replaced; onRefresh clears the list first, so a refresh starts
		// again from page 1.
		list.addAll(JsonUtils.getLendKeyList(resulte));
		adapter.notifyDataSetChanged();
		try {
			JSONObject jres = new JSONObject(resulte);
			JSONObject data = JSONCatch.parseJsonobject("data", jres);
			account =JSONCatch.parseInt("recordCount", data);
			tv_lendaccount.setText(account+"");
			// A recordCount of -1 is displayed as 0.
			if(account==-1){
				tv_lendaccount.setText("0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		loading=false;
		stop();
	}
}
