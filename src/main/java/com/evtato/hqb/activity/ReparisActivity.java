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
public class ReparisActivity extends BaseActivity implements Netcallback {

	private XListView xlv_repari;
	private List<Reparis> list;
	private RepariAdapter adapter;
	/**
	 * Static, so the page number is shared by every instance and survives recreation. Nothing in
	 * this class changes it, so every request asks for page 1 of 5 rows.
	 */
	private static int currentpage=1;
	private static int pagesize=5;//每页的大小

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair);
		initView();
		getAllOrder();
	}

	private void initView() {
		((TextView)findViewById(R.id.mid_tv)).setText("报修列表");
		((ImageView)findViewById(R.id.right_iv)).setVisibility(View.GONE);
		list = new ArrayList<Reparis>();
		xlv_repari = (XListView) findViewById(R.id.xlv_repairs);
		xlv_repari.setPullLoadEnable(true);
		xlv_repari.setPullRefreshEnable(true);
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
	public void preccess(Object res, boolean flag, String methodName) {
		if (JsonUtils.isOK(this, res)) {
			// A successful reply replaces the whole list rather than appending to it. A failed one
			// leaves the rows already shown.
			list = JsonUtils.repairsList(res);
			adapter.setList(list);
			adapter.notifyDataSetChanged();
		}
	}
}
