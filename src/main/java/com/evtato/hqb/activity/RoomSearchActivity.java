/*
 * Searches dormitory students by keyword in the local database through GradeService and shows them
 * eight rows at a time in a pull-to-refresh XListView. The scope toggle picks between the building
 * given by flatid and the wider permission-based queries. A search, refresh, load-more or scope
 * switch all funnel into getStu, which shares page, account, keyword and list with them. When
 * launched with a non-negative type, tapping a student returns that row as "registerInfo". For
 * type 1 with a network, the server is first asked about borrowed keys and onNext decides whether
 * to finish.
 */
package com.evtato.hqb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.DromStudentAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.wheel.views.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomSearchActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xlv_stu;
	private EditText et_stu_search;
	private TextView tv_stu_cancel;
	// 数据库操作类
	private GradeService service;
	/**
	 * Both start from the launching intent; keyword is replaced by each search action and cleared
	 * by the cancel button.
	 */
	private String keyword, flatid;
	private int type;
	private LinearLayout ll_type;
	/**
	 * page is 1-based, account holds the total number of matches for the current query, and
	 * pagesize fixes rows per query at 8.
	 */
	private int page = 1, account, pagesize = 8;
	private DromStudentAdapter adapter;
	private List<Map<String, Object>> list;
	/**
	 * False limits queries to flatid; true switches getStu to the WithPermission count and select
	 * methods.
	 */
	private boolean all = false;
	private TextView tv_all, tv_current;
	/**
	 * Order matters: index 0 is tv_current and index 1 is tv_all, matching the indices passed to
	 * WidgetUtils.changeChoose in onClick.
	 */
	private List<TextView> tvlist;
	private int[] textcoclor = { 0xFF3B3D40, 0xFF2B5499 };
	private int[] textbg = { R.color.group_gray, R.color.white };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_room_search);
		type = getIntent().getIntExtra("type", -1);
		initView();
	}

	private void initView() {
		((TextView) findview(R.id.mid_tv)).setText("宿舍花名册");
		findview(R.id.right_iv).setVisibility(View.GONE);
		tv_all = (TextView) findview(R.id.tv_all);
		tv_all.setOnClickListener(this);
		tv_current = (TextView) findview(R.id.tv_current);
		tv_current.setOnClickListener(this);
		tvlist = new ArrayList<TextView>();
		tvlist.add(tv_current);
		tvlist.add(tv_all);
		et_stu_search = (EditText) findview(R.id.et_stu_search);
		tv_stu_cancel = (TextView) findview(R.id.tv_stu_cancel);
		ll_type = (LinearLayout) findview(R.id.ll_type);
		tv_stu_cancel.setOnClickListener(this);
		xlv_stu = (XListView) findview(R.id.xlv_stu);
		xlv_stu.setPullLoadEnable(true);
		xlv_stu.setPullRefreshEnable(true);
		xlv_stu.setAutoLoadEnable(true);
		xlv_stu.setXListViewListener(this);
		// Stays hidden until getStu runs for the first time.
		xlv_stu.setVisibility(View.GONE);
		service = new GradeService(this);
		keyword = getIntent().getStringExtra("keyword");
		flatid = getIntent().getStringExtra("flatid");
		type = getIntent().getIntExtra("type", -1);
		list = new ArrayList<Map<String, Object>>();
		// The adapter starts on this list, but getStu later swaps in a new list object, so it
		// always calls adapter.setList before notifying.
		adapter = new DromStudentAdapter(list, this);
		xlv_stu.setAdapter(adapter);
		et_stu_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String etText = et_stu_search.getText().toString().trim();
				if (TextUtils.isEmpty(etText)) {
					ShowToast(RoomSearchActivity.this, "搜索内容不能为空");
					return false;
				} else {
					keyword = etText;
					// A new keyword restarts at page 1 so getStu replaces the rows instead of
					// appending.
					page = 1;
					getStu();
				}
				return false;
			}
		});
		et_stu_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean b) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (b) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});

		// Rows are clickable only when the intent carried a type; the default of -1 leaves them
		// inert.
		if (type >= 0) {
			xlv_stu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Click positions run one ahead of list indices, hence position - 1; a row
					// with an empty studentName is an empty bed and returns nothing.
					if (TextUtils.isEmpty(list.get(position - 1).get("studentName").toString())) {
						ShowToast(RoomSearchActivity.this, "该床位是空的！");
					} else {
						Intent intent = getIntent();
						Map<String, Object> registerInfo = list.get(position - 1);
						// dormpath 取 currentAddress 的值
						registerInfo.put("dormpath", registerInfo.get("currentAddress"));
						switch (type) {
							case 10:
								registerInfo.put("type", "1");
								break;
							case 1://借钥匙
								// Online, the key lookup is asynchronous and its reply reaches
								// onNext; the activity stays open because type 1 is excluded from
								// the finish below.
								if(NetUtil.isCheckNet(RoomSearchActivity.this)){
									NetMethod.getBorrowedByStuno(RoomSearchActivity.this, RoomSearchActivity.this, list.get(position - 1)
											.get("studentNumber").toString(), false);
									break;
								}else{
									// Offline, the row is returned straight away without the
									// borrowed-key check.
									intent.putExtra("registerInfo", (Serializable) registerInfo);
									setResult(RESULT_OK, intent);
									finish();
								}
								break;
							default:
								break;
						}
						// The result is set before finishing; for types 1 and 6 it stays pending
						// until something else finishes the activity.
						intent.putExtra("registerInfo", (Serializable) registerInfo);
						setResult(RESULT_OK, intent);
						if (type != 1&&type != 6) {
							finish();
						}
					}
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		// Does nothing without a keyword; otherwise restarts at page 1.
		if (!TextUtils.isEmpty(keyword)) {
			account = service.getStuCountByName(keyword);
			page = 1;
			getStu();
		}
	}

	@Override
	public void onLoadMore() {
		// Example: account 15, page 2, pagesize 8 gives 16 > 15, so every row is loaded and the
		// footer shows the no-more text; with account 20 the page becomes 3.
		if ((page) * pagesize > account) {
			stop();
			xlv_stu.setString(getResources().getString(R.string.xlv_noMore));
		} else {
			page++;
			getStu();
		}
	}

	private void stop() {
		xlv_stu.stopLoadMore();
		xlv_stu.stopRefresh();
	}

	// 获取学生
	private void getStu() {
		stop();
		// The count is recomputed on every call, so onLoadMore compares against the count for the
		// current scope.
		account = all ? service.getStuCountWithPermission(keyword)
				: service.getStuCountByName(flatid, keyword);
		if (account == 0) {
			list.clear();
			xlv_stu.setString("未找到相应的学生");
		} else {
			// Page 1 replaces the list reference with a fresh query result; later pages append to
			// it.
			if (page == 1) {
				list.clear();
				list = all ? service.selectStuWithPermission(keyword, page,
						pagesize) : service.selectStuByName(flatid, keyword,
						page, pagesize);
			} else {
				list.addAll(all ? service.selectStuWithPermission(keyword,
						page, pagesize) : service.selectStuByName(flatid,
						keyword, page, pagesize));
			}
		}
		ll_type.setVisibility(View.VISIBLE);
		xlv_stu.setVisibility(View.VISIBLE);
		adapter.setList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_stu_cancel:
				// Clearing leaves the shown rows in place and only hides the scope bar.
				keyword = "";
				et_stu_search.setText(keyword);
				ll_type.setVisibility(View.GONE);
				break;
			case R.id.tv_current:
				// Switching scope reruns a page-1 search, then highlights entry 0 of tvlist.
				all = false;
				onRefresh();
				WidgetUtils.changeChoose(tvlist, textcoclor, textbg, 0);
				break;
			case R.id.tv_all:
				all = true;
				onRefresh();
				WidgetUtils.changeChoose(tvlist, textcoclor, textbg, 1);
				break;
			default:
				break;
		}
	}

	@Override
	public void onNext(String resulte, String mothead) {
		super.onNext(resulte, mothead);
		switch (mothead) {
			case "getBorrowedByStuno":
				// A non-empty reply whose first LendKey has num 0 finishes with the RESULT_OK
				// already set by the click handler; otherwise the result becomes RESULT_CANCELED
				// and a toast explains why.
				if(JsonUtils.getLendKeyList(resulte).size()!=0){
					LendKey lend = JsonUtils.getLendKeyList(resulte).get(0);
					if (lend.getNum() == 0) {
						finish();
					}else{
						setResult(RESULT_CANCELED);
						ShowToast(RoomSearchActivity.this,"该学生已经接过钥匙，请先归还后再继续借");
					}
				}else{
					setResult(RESULT_CANCELED);
					ShowToast(RoomSearchActivity.this,"该学生不属于本楼栋");
				}
				break;
			default:
				break;
		}
	}

}
