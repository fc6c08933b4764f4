/*
 * Entry screen for grading: two touch targets open GradetypeActivity in grading or record mode,
 * and a sync icon starts SyncService when the network is up. ProgressReceiver is registered in
 * onCreateView and unregistered in onDestroy, and it moves the progress bar from
 * "android.intent.action.progress" broadcasts. checksync sets the icon from the count of grades
 * not yet synced for the stored adminid.
 */
package com.evtato.hqb.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradetypeActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.List;
import java.util.Map;

public class GradeFragment extends  BaseFragment implements View.OnClickListener{
	private RelativeLayout rl_grade;
	private ImageView iv_grade_sync;
	private LinearLayout ll_record;
	private ProgressBar pb_sync;
	private ProgressReceiver receiver;
	private IntentFilter intentFilter;
	private Intent  sintent;
	private View v;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_grade,null);
		//评分
		rl_grade = (RelativeLayout) v.findViewById(R.id.rl_grade);
		// This is a touch listener, not a click listener: BaseFragment's onTouch shrinks the view
		// and calls onClick on release, while the sync icon below uses a plain click listener.
		rl_grade.setOnTouchListener(this);
		//同步
		iv_grade_sync = (ImageView) v.findViewById(R.id.iv_grade_sync);
		iv_grade_sync.setOnClickListener(this);
		//评分记录
		ll_record = (LinearLayout) v.findViewById(R.id.ll_record);
		ll_record.setOnTouchListener(this);
		
		pb_sync = (ProgressBar) v.findViewById(R.id.pb_sync);
		//广播接受进度
		receiver=new ProgressReceiver();
		intentFilter=new IntentFilter();
		intentFilter.addAction("android.intent.action.progress");
		getActivity().registerReceiver(receiver, intentFilter);
		// Runs after the views are found, since it sets the icon and the bar.
		checksync();
			
		
		return v;
	}

	public  void checksync(){
		GradeService s=new GradeService(getActivity());
		List<Map<String, Object>> list = s.getNotSyncGrade(SharePreUtils.read(getActivity(), "adminid"), 0);
		// With nothing to sync, the icon is disabled so the service cannot be started; otherwise
		// progress resets to 0. The bar is hidden in both cases until a sync starts.
		if (list==null||list.size()==0) {
			iv_grade_sync.setImageResource(R.drawable.sync_finish);
			pb_sync.setVisibility(View.GONE);
			iv_grade_sync.setEnabled(false);
		}else {
			iv_grade_sync.setImageResource(R.drawable.sync);
			pb_sync.setProgress(0);
			pb_sync.setVisibility(View.GONE);
			iv_grade_sync.setEnabled(true);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_grade:
			Intent intent = new Intent(getActivity(),GradetypeActivity.class);
			intent.putExtra("comfrom", "Grade");
			startActivityForResult(intent, 0);
			break;
		case R.id.iv_grade_sync:
			if(NetUtil.isCheckNet(getActivity())){
				sintent=new Intent(getActivity(), SyncService.class);
				getActivity().startService(sintent);
				pb_sync.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ll_record:
			Intent intent1 = new Intent(getActivity(),GradetypeActivity.class);
			intent1.putExtra("comfrom", "Record");
			startActivityForResult(intent1, 1);
			break;

		default:
			break;
		}
	
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from grading (request 0) rechecks the sync state; a return from records
		// leaves the icon unchanged.
		if (requestCode==0) {
			checksync();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// sintent is set only when a sync was started here, so the service is stopped only in that
		// case.
		if (sintent!=null) {
			getActivity().stopService(sintent);
		}
		getActivity().unregisterReceiver(receiver);
	}
	public class ProgressReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int num=intent.getIntExtra("progress", 0);
			pb_sync.setProgress(num);
			// Only exactly 100 swaps in the finished icon; the bar stays visible and the icon
			// stays enabled until checksync runs again. A broadcast without the extra reads as 0.
			if (num==100) {
				iv_grade_sync.setImageResource(R.drawable.sync_finish);
			}
			
		}
		
	}
}
