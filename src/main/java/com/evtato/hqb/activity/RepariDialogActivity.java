/*
 * Repair details screen whose button asks, through a confirmation dialog, whether the repairer has
 * arrived. Confirming rewrites the button text to the current time followed by 师傅来修了 and turns it
 * gray. Declining runs an empty handler. makeSure creates a request constant named
 * doConfirmRepairCompList and calls CallWSUtil.getParamMap(). The Netcallback preccess method has
 * no body.
 */
package com.evtato.hqb.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.NetRequestConstant;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.dialog.AlertDialog;

public class RepariDialogActivity extends BaseActivity implements Netcallback {
	private Button btn_reparied;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reparis);
		((TextView) findViewById(R.id.mid_tv)).setText("报修详情");
		((ImageView) findViewById(R.id.right_iv)).setVisibility(View.GONE);

		btn_reparied = (Button) findViewById(R.id.btn_reparied);
		btn_reparied.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog comes from the app's own AlertDialog builder, not the platform one
				// imported elsewhere.
				new AlertDialog(RepariDialogActivity.this)
						.builder()
						.setContent("确认师傅已经来修理？")
						.setNegativeButton("不，还没来",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
									}
								})
						.setPositiveButton("是，确认", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The label combines TimeUtils.getSysTime() with the fixed suffix;
								// the button stays clickable, so it can be confirmed again.
								btn_reparied.setText(TimeUtils.getSysTime()
										+ " 师傅来修了");
								btn_reparied.setTextColor(getResources()
										.getColor(R.color.textcolor_gray));
							}
						}).show();

			}
		});
	}

	// 确认修理完毕
	public void makeSure() {
		NetRequestConstant constant = new NetRequestConstant();
		// The method name is set on a local constant that is not passed anywhere else in this
		// method.
		constant.methodname = "doConfirmRepairCompList";
		CallWSUtil.getParamMap();
	}

	@Override
	public void preccess(Object res, boolean flag, String methodName) {
	}

}
