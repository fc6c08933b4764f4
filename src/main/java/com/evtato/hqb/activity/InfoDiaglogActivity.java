/*
 * Fills a details dialog for one borrowing record passed as the serialized user extra, changing
 * labels and highlighting according to the record's flag and type. Fields that are empty in the
 * record keep the layout's default text, and nothing is filled when the extra is absent.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.utils.ActivityUtils;

/**key details information*/
public class InfoDiaglogActivity extends BaseActivity {

	private LendKey user;
	private DisplayMetrics dm;
	private LinearLayout info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infodialog_activity);
		dm = getResources().getDisplayMetrics();
		initView();
	}
	
	private void findView(){
	}
	
	
	private void initView(){
		ImageView head = (ImageView)findViewById(R.id.iv_lendKey_head);
		user = (LendKey) getIntent().getSerializableExtra("user");
		if(user!=null){
			// Flag 2 relabels the number row as an ID card number; the value shown below it is
			// still the student number or key.
			if(2 == user.getFlag()){
				((TextView)findViewById(R.id.dialog_stuno)).setText("身份证号");
			}
			// Without a student number, the student key is shown minus its first six characters,
			// so that key must be at least six characters long.
			if(TextUtils.isEmpty(user.getStudentNumber())){
				((TextView)findViewById(R.id.item_stuno)).setText(user.getStudentKey().substring(6));
			}else
			((TextView)findViewById(R.id.item_stuno)).setText(user.getStudentNumber());
			if(!TextUtils.isEmpty(user.getName()))
				((TextView)findViewById(R.id.item_name)).setText(user.getName());
			if(!TextUtils.isEmpty(user.getRoomPath()))
				((TextView)findViewById(R.id.item_room)).setText(user.getRoomPath());
			if(!TextUtils.isEmpty(user.getPhone()))
				((TextView)findViewById(R.id.item_phone)).setText(user.getPhone());
			if(!TextUtils.isEmpty(user.getStartTime()))
				((TextView)findViewById(R.id.tv_borrowed_date)).setText(user.getStartTime());
			// Type 1 records that have an end time are shown as returned: the return row gets the
			// highlighted background and a green date, and the borrowed row is greyed out. Type 3
			// hides the return row and relabels the borrowed row as a late-return entry.
			if(1==user.getType()){
				if(!TextUtils.isEmpty(user.getEndTime())){
					((RelativeLayout)findViewById(R.id.rl_history_return)).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_returned));
					((RelativeLayout)findViewById(R.id.rl_histroy_borrowed)).setBackgroundDrawable(getResources().getDrawable(R.drawable.notreturned));
					((TextView)findViewById(R.id.tv_return_date)).setText(user.getEndTime());
					((TextView)findViewById(R.id.tv_return_date)).setTextColor(getResources().getColor(R.color.bg_green));
					((TextView)findViewById(R.id.tv_borrowed)).setTextColor(getResources().getColor(R.color.textcolor_gray));
					((TextView)findViewById(R.id.tv_borrowed_date)).setTextColor(getResources().getColor(R.color.textcolor_gray));
					((TextView)findViewById(R.id.tv_returned)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.tv_return)).setVisibility(View.GONE);
				}
			}else if(3==user.getType()){
				findViewById(R.id.rl_history_return).setVisibility(View.GONE);
				((TextView)findViewById(R.id.tv_borrowed)).setText("晚归");
			}
			if(!TextUtils.isEmpty(user.getMemo()))
				((TextView)findViewById(R.id.item_memo)).setText(user.getMemo());
			
			// The head image is loaded with the circular display options, and only in that case
			// does tapping it open the enlarged picture.
			if(!TextUtils.isEmpty(user.getHeadurl())){
				loader.displayImage(user.getHeadurl(),head, optionCircle);
			head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityUtils.enlargeImages(InfoDiaglogActivity.this, new String[]{user.getHeadurl()}, 1);
				}
			});
			}
		}
	}
}
