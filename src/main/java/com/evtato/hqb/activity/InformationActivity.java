/*
 * Confirms a student's details before a key is lent or returned, and submits the loan or the
 * return. The record comes either directly from the student extra or from a lookup by student
 * number whose reply arrives in onNext. setData then fills the form and sets the mode, and the
 * confirm button's text doubles as the mode flag that onClick reads. A successful loan or return
 * broadcasts a result and opens the success dialog, and once that dialog reports OK the screen
 * finishes with RESULT_OK. A failed lookup or an error swaps in the failure layout.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.utils.TimeUtils;

import java.util.Map;

/**the student information and lend&returnkey*/
public class InformationActivity extends BaseActivity implements View.OnClickListener{

	private static final int LEND_SUCCESS = 1;
	private String time,status, comfrom;
	private Intent intent;
	/* information page*/
	private TextView info_stuNo, info_name, info_dorm,info_lendtime;
	private EditText info_phone, info_remark;
	private Button info_makesure;
	private ImageView iv_info_head;
	private String stuno, userid;
	/*title_bar*/
	private TextView title_mid_tv;
	private ImageView title_left_iv;
	private LendKey lend;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infomation_activity);
		intent = getIntent();
		initTitle();
		initView();
		lend = (LendKey) intent.getSerializableExtra("student");
		// comfrom is read only on the lookup path, so a record passed in directly is never shown
		// in the read-only history mode.
		if(lend!=null){
			setData();
		}else{
			comfrom =intent.getStringExtra("comfrom");
			// The stuno extra takes precedence over keyword when both are present.
			stuno = intent.hasExtra("stuno") ? intent.getStringExtra("stuno") : intent.getStringExtra("keyword");
			userid =intent.getStringExtra("userid");
			ShowDialog("正在加载中");
			if("HistoryRecordActivity".equals(comfrom))
				status = "已归还";
			NetMethod.getBorrowedByStuno(this, this, stuno,false);
		}
	
	}

	private void initView() {
		iv_info_head = (ImageView) findViewById(R.id.iv_info_head);
		iv_info_head.setOnClickListener(this);
		info_lendtime = (TextView) findViewById(R.id.info_lendtime);
		info_lendtime.setOnClickListener(this);
		// get the nowtime
		time = TimeUtils.getSysTime("yyyy-MM-dd HH:mm");
		info_stuNo = (TextView) findViewById(R.id.info_stuno);
		info_name = (TextView) findViewById(R.id.info_name);
		info_dorm = (TextView) findViewById(R.id.info_dorm);
		info_phone = (EditText) findViewById(R.id.info_phone);
		info_remark = (EditText) findViewById(R.id.info_remark);
		info_makesure = (Button) findViewById(R.id.info_makesure);
		info_makesure.setOnClickListener(this);
	}

	private void initTitle() {
		title_left_iv = (ImageView) findViewById(R.id.left_iv);
		title_left_iv.setOnClickListener(this);
		title_mid_tv = (TextView) findViewById(R.id.mid_tv);
		title_mid_tv.setText("确认信息");
		findViewById(R.id.right_iv).setVisibility(View.GONE);
	}
	
	public void setData(){
		// Without a head URL a default picture is shown; the remaining fields are filled in either
		// case.
		if(TextUtils.isEmpty(lend.getHeadurl())){
			iv_info_head.setImageResource(R.drawable.info_head_boy);
		}else
			loader.displayImage(lend.getHeadurl(), iv_info_head, options);
			info_phone.setText(lend.getPhone());
			if(TextUtils.isEmpty(lend.getStudentNumber())){
				info_stuNo.setText(lend.getStudentKey().substring(6));
			}else
				info_stuNo.setText(lend.getStudentNumber());
			info_name.setText(lend.getName());
			info_remark.setText(lend.getMemo());
			info_dorm.setText(lend.getRoomPath());
		// When opened from the history list, everything is read-only, the confirm button is hidden
		// and the original lend time is shown.
		if("HistoryRecordActivity".equals(comfrom)){
			info_makesure.setVisibility(View.GONE);
			info_remark.setEnabled(false);
			info_phone.setEnabled(false);
			info_phone.setKeyListener(null);
			info_phone.setCursorVisible(false);
			info_lendtime.setText(lend.getStartTime());
		}else{
			// A record that is not marked unreturned and has a num of zero or less is a new loan,
			// stamped with the current time. Otherwise it is an open loan, shown with its start
			// time and with the button switched to return mode.
			if(!"未归还".equals(lend.getStatusName())&&lend.getNum()<=0)
				info_lendtime.setText(time);
			else{
				info_lendtime.setText(lend.getStartTime());
				info_makesure.setText("确定归还");
				info_remark.setEnabled(false);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_info_head:
			ActivityUtils.enlargeImages(this, new String[]{lend.getHeadurl()}, 1);
			break;
		case R.id.info_makesure:
			// The phone number must be non-empty and pass StringUtils.checkMobile before anything
			// is sent; the button text then chooses between returning the key by its borrow id and
			// registering a new loan.
			if(TextUtils.isEmpty(info_phone.getText().toString().trim())){
				ShowToast(this, "请留下电话号码");
			}else if (!StringUtils.checkMobile(info_phone.getText().toString()
					.trim())) {
				ShowToast(this, "请输入正确的电话号码");
			} else if ("确定归还".equals(info_makesure.getText())) {
				NetMethod.returnKey(this, this, lend.getBorrowkeyId());
			} else {
				registBorrowKey();
			}
			break;
		case R.id.left_iv:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			// The success dialog was started with this request code; its OK result is passed back
			// to the caller together with a finish extra.
			case LEND_SUCCESS:
				intent.putExtra("finish", "finish");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
		
	}
	
	/**
	 * Handles a response whose success is judged by JsonUtils.isSuccess, treating student-info and
	 * borrowed-record lookups alike. The server message is reported for any other method name or
	 * for a failed response, and the progress dialog is dismissed after every branch.
	 */
	public void preccess(Object res, boolean flag, String methodName) {
		intent = new Intent();
		intent.setAction("android.intent.action.infomation");
		String msg = JsonUtils.getMsg(res);
		if (JsonUtils.isSuccess(this, res)) {
			if ("getStudentInfo".equals(methodName)||"getBorrowedByStuno".equals(methodName)) {
				if (JsonUtils.getLendKeyList(res).size() != 0) {
					lend = JsonUtils.getLendKeyList(res).get(0);
					setData();
				} else {
					searchFailed("未找到该学生");
				}
			} else if ("addBorrowKey".equals(methodName) ||"returnKey".equals(methodName)) {
				intent = new Intent();
				intent.setAction("android.intent.action.infomation");
				intent.putExtra("result", "success");
				sendBroadcast(intent);
				// registered 注册 succeed
				intent = new Intent(this, SuccessDialogActivity.class);
				intent.putExtra("comfrom", methodName);
				intent.putExtra("userid", userid);
				intent.putExtra("code", lend.getRoomPath());
				startActivityForResult(intent, LEND_SUCCESS);
				
			} else {
				searchFailed(msg);
			}

		} else {
			searchFailed(msg);
		}
		dismissDialog();
	}
	@Override
	public void onNext(String resulte, String mothead) {
		// Unlike preccess, this does not check the response for success; for the lookup, an empty
		// record list is the only failure case.
		dismissDialog();
		switch (mothead) {
		case "getBorrowedByStuno":
			if (JsonUtils.getLendKeyList(resulte).size() != 0) {
				lend = JsonUtils.getLendKeyList(resulte).get(0);
				setData();
			} else {
				searchFailed("未找到该学生");
			}
			break;
		// Loan and return share the success path; the method name tells the success dialog which
		// one happened, and lend must already be set because its room path is sent along.
		case "addBorrowKey":
		case "returnKey":
			intent = new Intent();
			intent.setAction("android.intent.action.infomation");
			intent.putExtra("result", "success");
			sendBroadcast(intent);
			// registered 注册 succeed
			intent = new Intent(this, SuccessDialogActivity.class);
			intent.putExtra("comfrom", mothead);
			intent.putExtra("userid", userid);
			intent.putExtra("code", lend.getRoomPath());
			startActivityForResult(intent, LEND_SUCCESS);
			break;
		}
	}

	@Override
	public void onError(Throwable e) {
		dismissDialog();
		searchFailed("未找到该学生");
	}
	
	/**borrow*/
	private void registBorrowKey() {
		Map<String, Object> map = CallWSUtil.getParaMap(this);
		// The start time is the time captured when the screen opened, not when the button was
		// pressed.
		map.put("starttime", time);
		map.put("name", lend.getName());
		map.put("bedid", lend.getBedId());
		map.put("phone", info_phone.getText().toString().trim());
		map.put("studentkey", lend.getStudentKey());
		// The memo key is left out entirely when the trimmed remark is empty.
		if (!TextUtils.isEmpty(info_remark.getText().toString().trim())) {
			map.put("memo", info_remark.getText().toString().trim());
		}
		NetMethod.addBorrowKey(this, this, map);
	}
	
	/**search the student information failure */
	private void searchFailed(String msg) {
		// Failure broadcasts "failed" with the infomation action, then swaps the whole content
		// view for the failure layout.
		intent = new Intent();
		intent.setAction("android.intent.action.infomation");
		intent.putExtra("result", "failed");
		sendBroadcast(intent);
		setContentView(R.layout.failed_activity);
		((TextView)findViewById(R.id.mid_tv)).setText("查询失败");
		((TextView) findViewById(R.id.tv_failed))
				.setText(msg);
		((ImageView)findViewById(R.id.right_iv)).setVisibility(View.GONE);
	}
	
}
