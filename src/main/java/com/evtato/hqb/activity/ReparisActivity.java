package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.RepariAdapter;
import com.evtato.hqb.entity.Reparis;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 报修
 * 
 */
public class ReparisActivity extends BaseActivity implements Netcallback, XListView.IXListViewListener {

	private XListView xlv_repari;
	private List<Reparis> list;
	private RepariAdapter adapter;
	/**
	 * Static, so the page number is shared by every instance; onCreate's refresh starts it at
	 * page 1, and each load-more asks for the next 5 rows.
	 */
	private static int currentpage=1;
	private static int pagesize=5;//每页的大小

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		initView();
		onRefresh();
	}

	private void initView() {
		((TextView)findViewById(R.id.mid_tv)).setText("报修列表");
		((ImageView)findViewById(R.id.right_iv)).setVisibility(View.GONE);
		list = new ArrayList<Reparis>();
		xlv_repari = (XListView) findViewById(R.id.xlv_repairs);
		xlv_repari.setPullLoadEnable(true);
		xlv_repari.setPullRefreshEnable(true);
		xlv_repari.setXListViewListener(this);
		adapter = new RepariAdapter(this,list);
		xlv_repari.setAdapter(adapter);
	}

	/**
	 * Builds the getFlatRepairList request from the stored admin, flat and university ids. The
	 * reply is handled in preccess.
	 */
	private void getAllOrder() {
		NetRequestConstant nrc = new NetRequestConstant();
		nrc.methodname="getFlatRepairList";
		Map<String, Object> content = CallWSUtil.getParamMap();
		content.put("adminid", SharePreUtils.read(this, "adminid"));
		content.put("flatids", SharePreUtils.read(this, "flatids"));
		content.put("universityid", SharePreUtils.read(this, "universityid"));
		content.put("currentpage", currentpage);
		content.put("pagesize", pagesize);
		nrc.map=content;
		getServer(this, nrc);
	}

	@Override
	public void onRefresh() {
		currentpage = 1;
		getAllOrder();
	}

	@Override
	public void onLoadMore() {
		currentpage++;
		getAllOrder();
	}

	@Override
	public void preccess(Object res, boolean flag, String methodName) {
		if (JsonUtils.isOK(this, res)) {
			// Page 1 replaces the whole list, and a later page is added below it. A failed reply
			// leaves the rows already shown, and the same page is asked for again next time.
			if (currentpage == 1)
				list = JsonUtils.repairsList(res);
			else
				list.addAll(JsonUtils.repairsList(res));
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		} else if (currentpage > 1) {
			currentpage--;
		}
		xlv_repari.stopRefresh();
		xlv_repari.stopLoadMore();
	}
}
