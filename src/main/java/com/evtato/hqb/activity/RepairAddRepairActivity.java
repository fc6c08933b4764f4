/*
 * Builds and submits a repair request form. On start it turns the saved school code into a
 * university id, then fetches the form configuration. That configuration sets which text fields
 * are required and fills three cascading pickers (area, project, appointment time); isDataOK
 * blocks every click until this has run. Photos are taken with the system camera and kept as paths
 * in pathlist. On submit, required fields are checked, then the form is either posted at once or,
 * with photos, posted after temporary OSS credentials are fetched and every photo is uploaded on a
 * worker thread. Network callbacks arrive off the UI thread and post UI work back with
 * runOnUiThread.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.adapter.RepairPhotoAdapter;
import com.evtato.hqb.entity.RepairGetOSSDataBean;
import com.evtato.hqb.entity.RepairGetUniversityIdBean;
import com.evtato.hqb.entity.RepairRepairDataBean;
import com.evtato.hqb.entity.RepairSubmitSuccessBean;
import com.evtato.hqb.entity.RepairThreeStepDataBean;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.DialogUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.NonScrollGridView;
import com.evtato.hqb.widget.RepairPickAreaDialog;
import com.evtato.hqb.widget.RepairTimeView;
import com.evtato.hqb.zxing.camera.ImageTools;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Some state is shared across threads: OkHttp callbacks write universityIdString, and the upload
 * worker writes displayerString and repairpicURLString, which submitRepairData later reads.
 */
public class RepairAddRepairActivity extends AppCompatActivity {

	private NonScrollGridView gv_photo;
	/**
	 * Local paths of captured photos, in capture order. The same list instance is given to the
	 * adapter, so additions appear once it is notified. Its size decides whether submit uploads
	 * first.
	 */
	private List<String> pathlist;
	private RepairPhotoAdapter adapter;
	/**
	 * The two permission request codes let onRequestPermissionsResult tell which step to resume;
	 * TAKE_PICTURE tags the camera result in onActivityResult.
	 */
	private static final int TAKE_PHOTO_REQUEST_CODE = 111;
	private static final int READ_EXTERNAL_REQUEST_CODE = 222;
	public static final int TAKE_PICTURE = 1024;
	/**
	 * Sent as the SOURCE extra to ImagePagerActivity along with the local paths.
	 */
	String PIC = "SDCARD";
	private KeyValueTextView repairZone_kvtv;
	private EditText repairAddress_et;
	private KeyValueTextView repairProject_kvtv;
	private EditText repairDetail_et;
	private KeyValueTextView repairTime_kvtv;
	private EditText repairPerson_et;
	private EditText repairTel_et;
	private Button submit_btn;
	/**
	 * Each picker has three structures filled by parseRepairData: list holds first-level items,
	 * list2 holds one child list per first-level item, and list3 holds one grandchild list per
	 * second-level item, flattened across all parents in order. For example, parents A(a1,a2) and
	 * B(b1) give list3 = [children of a1, children of a2, children of b1].
	 */
	List<RepairThreeStepDataBean.NewListBean> area_list = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> area_list2 = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> area_list3 = new ArrayList<>();
	List<RepairThreeStepDataBean.NewListBean> project_list = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> project_list2 = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> project_list3 = new ArrayList<>();
	List<RepairThreeStepDataBean.NewListBean> time_list = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> time_list2 = new ArrayList<>();
	List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> time_list3 = new ArrayList<>();
	/**
	 * Set on the UI thread in the same runnable that calls parseRepairData, so a click can never
	 * see it true while the lists are still unfilled.
	 */
	private boolean isDataOK = false;
	/**
	 * Appointment item type from the configuration; 联级列表 selects the cascading picker, and any
	 * other value selects the date-time picker.
	 */
	String itemTypeString;
	/**
	 * How many picker levels (1 to 3) go into the result; a value outside 1..3 makes the listener
	 * set nothing.
	 */
	int area_launchNumInt;
	int pro_launchNumInt;
	int time_launchNumInt;
	/**
	 * Read only in the date-time branch, where the part after the first '-' is parsed as a number
	 * of hours, so it must have that form there.
	 */
	String contentTips = "";
	/**
	 * Required flags per text field. Only 1 makes verifyData reject an empty value, so a field
	 * missing from the configuration stays optional at 0.
	 */
	int addressRequiredInt = 0;
	int contentRequiredInt = 0;
	int manRequiredInt = 0;
	int manPhoneRequiredInt = 0;
	private String displayerString = "";
	/**
	 * Selections posted by submitRepairData; any that were never chosen are posted as empty
	 * strings.
	 */
	private String repairAreaId = "";
	private String repairProjectId = "";
	private String repairappointmentTimeId = "";
	private String repairContentString = "";
	private String repairAddressString = "";
	private String repairManString = "";
	private String repairManPhoneString = "";
	/**
	 * Comma-joined URLs of uploaded pictures; it stays empty when no photo was taken.
	 */
	private String repairpicURLString = "";
	/**
	 * Written on the OkHttp callback thread and sent with every submission.
	 */
	String universityIdString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repair_add_repair);

		// The only input to the startup request chain.
		String schoolCodeString = SharePreUtils.read(this, "schoolCode");

		// Views are bound before any request starts, because the callbacks and click handlers use
		// submit_btn and the picker fields.
		initView();

		//初始化获取报修数据
		if (NetUtil.isCheckNet(this)) {
			//获取UniversityId
			getUniversityId(schoolCodeString);
		} else {
			//网络不通
			showNotNetResult();
		}
	}

	private void initView() {
		repairZone_kvtv = (KeyValueTextView) findViewById(R.id.repair_addRepair_repairZone_kvtv);
		repairZone_kvtv.setRightDrawable();

		repairAddress_et = (EditText) findViewById(R.id.repair_addRepair_repairAddress_et);

		repairProject_kvtv = (KeyValueTextView) findViewById(R.id.repair_addRepair_repairProject_kvtv);
		repairProject_kvtv.setRightDrawable();

		repairDetail_et = (EditText) findViewById(R.id.repair_addRepair_repairDetail_et);

		repairTime_kvtv = (KeyValueTextView) findViewById(R.id.repair_addRepair_repairTime_kvtv);
		repairTime_kvtv.setRightDrawable();

		repairPerson_et = (EditText) findViewById(R.id.repair_addRepair_repairPerson_et);

		repairTel_et = (EditText) findViewById(R.id.repair_addRepair_repairTel_et);

		submit_btn = (Button) findViewById(R.id.repair_addRepair_submit_btn);

		//验证数据
		repairTel_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when the phone field loses focus. It only warns; blocking an empty
				// phone at submit depends on manPhoneRequiredInt.
				if(!hasFocus){
					String str = repairTel_et.getText().toString().trim();
					if(TextUtils.isEmpty(str)){
						Toast.makeText(RepairAddRepairActivity.this,"手机号码不可以为空",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		gv_photo = (NonScrollGridView) findViewById(R.id.repair_photo_nsc);
		// A transparent drawable removes the grid's default press highlight.
		gv_photo.setSelector(new ColorDrawable(0));
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on index pathlist.size(), the cell after the last photo, starts a capture,
				// but only while fewer than six photos are held; a tap on a photo opens the pager
				// there. With 3 photos, position 3 captures and positions 0 to 2 preview.
				if (pathlist.size() == position && position < 6) {
					adapter.setTakepic(true);
					adapter.notifyDataSetChanged();
					// Below Android 6.0 permissions are granted at install, so the camera opens at
					// once. Otherwise, if the camera grant is missing, all three permissions are
					// requested and capture resumes in onRequestPermissionsResult.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
						showPicturePicker();
					} else {
						//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
						if (ActivityCompat.checkSelfPermission(RepairAddRepairActivity.this, android.Manifest.permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED) {
							//申请权限
							String permissions[] = {android.Manifest.permission.CAMERA,
									android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
									android.Manifest.permission.READ_EXTERNAL_STORAGE};
							ActivityCompat.requestPermissions(RepairAddRepairActivity.this, permissions, TAKE_PHOTO_REQUEST_CODE);
						} else {
							showPicturePicker();
						}
					}
				} else {
					Intent intent = new Intent(RepairAddRepairActivity.this, ImagePagerActivity.class);
					// The paths are copied into an array because the pager gets them as a String[]
					// extra.
					String[] path = new String[pathlist.size()];
					for (int i = 0; i < pathlist.size(); i++) {
						path[i] = pathlist.get(i);
					}
					intent.putExtra("image_urls", path);
					intent.putExtra("image_index", position);
					intent.putExtra("SOURCE", PIC);
					startActivity(intent);
				}
			}
		});

		// Created during initView, before any tap can reach the listener above, and shared with
		// the adapter.
		pathlist = new ArrayList<>();
		adapter = new RepairPhotoAdapter(pathlist, this);
		gv_photo.setAdapter(adapter);

	}

	/**
	 * 获取拍照图片
	 */
	public void showPicturePicker() {
		// Every capture targets the same image.jpg in the external storage root, so each shot
		// replaces the last file; the result returns through onActivityResult under TAKE_PICTURE.
		String fileName = null;
		//跳转到调用系统相机
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
		fileName = "image.jpg";
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		//指定照片保存路径（SD卡），image.jpg为一个临时文件，每次拍照后这个图片都会被替换
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}


	/**
	 * 权限申请结果
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each request code resumes the step that asked for it. The camera request reopens capture
		// only when the first three results are all granted. The storage request passes pathlist
		// and adapter to ActivityUtils.setJPGPhoto.
		switch (requestCode) {
			case TAKE_PHOTO_REQUEST_CODE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
					showPicturePicker();
				} else {
					Toast.makeText(this, "拍照授权失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case READ_EXTERNAL_REQUEST_CODE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					ActivityUtils.setJPGPhoto(pathlist, adapter);
				} else {
					Toast.makeText(this, "读取存储授权失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}


	/**
	 * Click handler shared by several views, chosen by view id. Every branch waits for isDataOK
	 * because the pickers index into lists that parseRepairData fills.
	 */
	public void onClick(View view) {
		if (!isDataOK) {
			Toast.makeText(this, "数据正在加载中，请稍候...", Toast.LENGTH_SHORT).show();
			return;
		}
		switch (view.getId()) {
			//选择区域
			case R.id.repair_addRepair_repairZone_kvtv:
				// The dialog starts with the first parent's children and the first second-level
				// item's grandchildren as its initial columns, so list2 and list3 each need at
				// least one entry or get(0) throws.
				final RepairPickAreaDialog areaDialog = new RepairPickAreaDialog(this, area_list, area_list2.get(0),
						area_list3.get(0), area_launchNumInt);
				areaDialog.setArea_list(area_list);
				areaDialog.setArea_list2(area_list2);
				areaDialog.setArea_list3(area_list3);
				areaDialog.show();
				areaDialog.setOnClickButtonListener(new RepairPickAreaDialog.OnClickButtonListener() {
					@Override
					public void onClick(String firstString, String secondString, String thirdString, String firstId, String secondId,
					                    String thirdId) {
						// Only launchNum levels are kept. With launchNum 2 and picks Building A
						// and Floor 3 with ids 7 and 12, the field shows 'Building A-Floor 3' and
						// repairAreaId becomes '7,12'.
						switch (area_launchNumInt) {
							case 1:
								repairZone_kvtv.setValue(firstString);
								repairAreaId = firstId;
								break;
							case 2:
								repairZone_kvtv.setValue(firstString + "-" + secondString);
								repairAreaId = firstId + "," + secondId;
								break;
							case 3:
								repairZone_kvtv.setValue(firstString + "-" + secondString + "-" + thirdString);
								repairAreaId = firstId + "," + secondId + "," + thirdId;
								break;
						}
					}
				});
				DialogUtils.getBottom(areaDialog);
				break;

			//选择故障项目
			case R.id.repair_addRepair_repairProject_kvtv:
				final RepairPickAreaDialog proDialog = new RepairPickAreaDialog(this, project_list, project_list2.get(0),
						project_list3.get(0), pro_launchNumInt);
				proDialog.setArea_list(project_list);
				proDialog.setArea_list2(project_list2);
				proDialog.setArea_list3(project_list3);
				proDialog.show();
				proDialog.setOnClickButtonListener(new RepairPickAreaDialog.OnClickButtonListener() {
					@Override
					public void onClick(String firstString, String secondString, String thirdString, String firstId, String secondId,
					                    String thirdId) {
						// Same level rule as the area picker, written to repairProjectId.
						switch (pro_launchNumInt) {
							case 1:
								repairProject_kvtv.setValue(firstString);
								repairProjectId = firstId;
								break;
							case 2:
								repairProject_kvtv.setValue(firstString + "-" + secondString);
								repairProjectId = firstId + "," + secondId;
								break;
							case 3:
								repairProject_kvtv.setValue(firstString + "-" + secondString + "-" + thirdString);
								repairProjectId = firstId + "," + secondId + "," + thirdId;
								break;
						}
					}
				});
				DialogUtils.getBottom(proDialog);
				break;

			//选择预约时间
			case R.id.repair_addRepair_repairTime_kvtv:
				// itemTypeString is set by the appointmentTime item in parseRepairData.
				if (itemTypeString.equals("联级列表")) {//联级列表
					final RepairPickAreaDialog timeDialog = new RepairPickAreaDialog(this, time_list, time_list2.get(0), time_list3.get(0)
							, time_launchNumInt);
					timeDialog.setArea_list(time_list);
					timeDialog.setArea_list2(time_list2);
					timeDialog.setArea_list3(time_list3);
					timeDialog.show();
					timeDialog.setOnClickButtonListener(new RepairPickAreaDialog.OnClickButtonListener() {
						@Override
						public void onClick(String firstString, String secondString, String thirdString, String firstId, String secondId,
						                    String thirdId) {
							// Unlike area and project, the time choice stores the chosen labels
							// joined by commas, not their ids.
							switch (time_launchNumInt) {
								case 1:
									repairTime_kvtv.setValue(firstString);
									repairappointmentTimeId = firstString;
									break;
								case 2:
									repairTime_kvtv.setValue(firstString + "-" + secondString);
									repairappointmentTimeId = firstString + "," + secondString;
									break;
								case 3:
									repairTime_kvtv.setValue(firstString + "-" + secondString + "-" + thirdString);
									repairappointmentTimeId = firstString + "," + secondString + "," + thirdString;
									break;
							}
						}
					});
					DialogUtils.getBottom(timeDialog);
				} else {//时间控件
					//时间提示
					int time_up = Integer.parseInt(contentTips.split("-")[1]);

					final RepairTimeView timeView = new RepairTimeView(this);
					timeView.show();
					timeView.setOnClickButton(new RepairTimeView.OnClickButtonListener() {
						@Override
						public void onClickButtonListener(String date, String time) {
							// The value is stored before the range check, so an out-of-range pick
							// is kept; the check below only shows a toast.
							repairTime_kvtv.setValue(date + " " + time);
							repairappointmentTimeId = date + "," + time;
							//提示最大允许时间
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时mm分");
							Date dateStr = new Date(System.currentTimeMillis());
							String date11 = sdf.format(dateStr);
							Long s1;
							try {
								s1 = sdf.parse(date + time).getTime();
								Long s2 = sdf.parse(date11).getTime();
								// Warns for picks at or before the current minute, and for picks
								// at or after time_up hours from now.
								if (s1 <= s2 || s1 >= (s2 + time_up * 1000 * 3600)) {
									Toast.makeText(RepairAddRepairActivity.this, "选取的时间不符合要求", Toast.LENGTH_SHORT).show();
								}
							} catch (ParseException e) {
							}
						}
					});
					DialogUtils.getBottom(timeView);
				}
				break;

			//提交数据
			case R.id.repair_addRepair_submit_btn:
				// Fields are read only at submit and trimmed, so input of only spaces counts as
				// empty.
				repairAddressString = repairAddress_et.getText().toString().trim();
				repairContentString = repairDetail_et.getText().toString().trim();
				repairManString = repairPerson_et.getText().toString().trim();
				repairManPhoneString = repairTel_et.getText().toString().trim();
				// The checks stop at the first failure, and one generic toast covers every field.
				if (verifyData(repairAddressString, addressRequiredInt) && verifyData(repairContentString, contentRequiredInt) && verifyData
						(repairManString, manRequiredInt) && verifyData(repairManPhoneString, manPhoneRequiredInt)) {
					//获取OSSPolicy
					if (pathlist.size() > 0) {
						getOssPolicyNumber();
						submit_btn.setText("提交中...");
					} else {
						//没有上传图片
						submitRepairData();
						submit_btn.setText("提交中...");
					}
				} else {
					Toast.makeText(this, "数据不可以为空", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	/**
	 * 必填数据验证是否为空填
	 */
	private boolean verifyData(String valueString, int valueInt) {
		// Returns false only when valueInt is 1 and valueString is empty. For example, ('', 0)
		// passes and ('', 1) fails.
		if (valueInt == 1)
			if (TextUtils.isEmpty(valueString))
				return false;
		return true;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful TAKE_PICTURE result is handled, so a cancelled capture leaves pathlist
		// unchanged. From Android 6.0 the storage read grant is checked first; if it is missing,
		// the step resumes under READ_EXTERNAL_REQUEST_CODE.
		if (RESULT_OK == resultCode) {
			if (TAKE_PICTURE == requestCode) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					ActivityUtils.setJPGPhoto(pathlist, adapter);
				} else {
					//检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
					if (ActivityCompat.checkSelfPermission(RepairAddRepairActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {
						String permissions[] = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
						ActivityCompat.requestPermissions(RepairAddRepairActivity.this, permissions, READ_EXTERNAL_REQUEST_CODE);
					} else {
						ActivityUtils.setJPGPhoto(pathlist, adapter);
					}
				}
			}
		}
	}

	/**
	 * 获取后台UniversityId
	 */

	private void getUniversityId(String schoolCodeString) {
		// First startup step. On success it calls getRepairData on the UI thread.
		String urlString = "http://bx.campus-repair.example/changeSchool?schoolCode=" + schoolCodeString;
		// Each request builds its own client with 10-second connect, read and write timeouts.
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS).
						writeTimeout(10L, TimeUnit.SECONDS).
						build();
		Request.Builder builder = new Request.Builder();
		final Request request = builder.get().url(urlString).build();
		final Call call = okHttpClient.newCall(request);
		// enqueue runs the callbacks on an OkHttp worker thread, so each dialog call is posted
		// back with runOnUiThread.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorDataResult("服务器暂时停止服务");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// An empty body leaves the screen unchanged and isDataOK false, and so does a
				// success code with an empty university id.
				final String str = response.body().string();
				if (!TextUtils.isEmpty(str)) {
					try {
						Gson gson = new Gson();
						final RepairGetUniversityIdBean bean = gson.fromJson(str, RepairGetUniversityIdBean.class);
						// Only a code of 100000 counts as success; the code is compared through
						// its string form.
						if ("100000".equals(String.valueOf(bean.getCode()))) {
							universityIdString = bean.getData().getUniversityId();
							if (!TextUtils.isEmpty(universityIdString)) {
								//数据成功,获取UI数据
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										getRepairData(universityIdString);
									}
								});
							}
						} else {
							final String errorString = bean.getMsg();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showErrorDataResult(errorString);
								}
							});
						}
					} catch (final Exception e) {
						// Any parse or access failure, such as a missing data object, shows the
						// generic service message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorDataResult("服务器暂时停止服务");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Second startup step. On success it marks the data ready and parses the same response text
	 * again in parseRepairData.
	 */
	private void getRepairData(String universityIdString) {
		String urlString = "http://bx.campus-repair.example/bxFormT/addWeChatRepair?universityId=" + universityIdString;
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS).
						writeTimeout(10L, TimeUnit.SECONDS).
						build();
		Request.Builder builder = new Request.Builder();
		final Request request = builder.get().url(urlString).build();
		final Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorDataResult("服务器暂时停止服务");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String str = response.body().string();
				if (!TextUtils.isEmpty(str)) {
					try {
						Gson gson = new Gson();
						final RepairRepairDataBean bean = gson.fromJson(str, RepairRepairDataBean.class);
						if ("100000".equals(String.valueOf(bean.getCode()))) {
							//数据成功,获取UI数据
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									isDataOK = true;
									parseRepairData(str);
								}
							});
						} else {
							final String errorString = bean.getMsg();
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showErrorDataResult(errorString);
								}
							});
						}
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorDataResult("服务器暂时停止服务");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 请求上传图片OSSPolicy
	 */
	private void getOssPolicyNumber() {
		// Fetches temporary upload credentials. A parse failure leaves parsedBean null and falls
		// into the error branch, which also restores the button text.
		String urlString = "https://bx.campus-repair.example/AliyunSTS/index";
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS).
						writeTimeout(10L, TimeUnit.SECONDS).
						build();
		Request.Builder builder = new Request.Builder();
		final Request request = builder.get().url(urlString).build();
		final Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorDataResult("服务器暂时停止服务");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String str = response.body().string();
				if (!TextUtils.isEmpty(str)) {
					Gson gson = new Gson();
					RepairGetOSSDataBean parsedBean = null;
					try {
						parsedBean = gson.fromJson(str, RepairGetOSSDataBean.class);
					} catch (Exception e) {
					}
					final RepairGetOSSDataBean bean = parsedBean;
					// On success, sendToOSS runs on a new thread because it uploads each file
					// synchronously, one after another, which would otherwise block the calling
					// thread.
					if (bean != null && 100000 == bean.getCode() && bean.getData() != null) {
						//数据成功
						new Thread(new Runnable() {
							@Override
							public void run() {
								final String tokenString = bean.getData().getSecurityToken();
								final String accessIdString = bean.getData().getAccessKeyId();
								final String accessKeyString = bean.getData().getAccessKeySecret();
								String expireString = bean.getData().getExpiration();
								// displayerString is stored in the field and also passed on; it
								// prefixes each object key and each picture URL.
								displayerString = bean.getData().getDisplayer();
								final String ossBucketString = bean.getData().getOssBucket();
								final String ossEndPointString = bean.getData().getOssEndpoint();

								//图片上传
								sendToOSS(accessIdString, accessKeyString, tokenString, expireString, displayerString, ossBucketString,
										ossEndPointString);
							}
						}).start();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								submit_btn.setText("提交");
								showErrorDataResult("服务器暂时停止服务");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 上传图片，上传完最后一张后提交报修数据
	 */
	private void sendToOSS(String accessidString, String accessKeyString, String tokenString, String expireString, String displayerString,
	                       String ossBucketString, String ossEndPointString) {
		//1初始化OSS相关的内容
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessidString, accessKeyString, tokenString);
		OSS oss = new OSSClient(getApplicationContext(), "http://" + ossEndPointString, credentialProvider);
		// Files are uploaded one at a time in list order. The first bad status or exception shows
		// an error and returns, so later photos are skipped and submitRepairData is not called.
		for (int ii = 0; ii < pathlist.size(); ii++) {
			final int submitLimit = ii;
			String n = pathlist.get(ii).trim();
			// replaceAll treats the inner SD card path plus '//' as a regular expression and
			// removes it to form the object name. With displayer 'D/' and names a.jpg and b.jpg,
			// the URL string becomes 'D/a.jpg,D/b.jpg'.
			n = n.replaceAll(ActivityUtils.getInnerSDCardPath() + "//", "").trim();
			//文件拼接
			if (ii == 0) {
				repairpicURLString = displayerString + n;
			} else {
				repairpicURLString = repairpicURLString + "," + displayerString + n;
			}
			final String name = n;
			//2.创建上传请求
			PutObjectRequest por = new PutObjectRequest(ossBucketString, displayerString + name, pathlist.get(ii).trim());
			try {
				// Any status other than 200 counts as a failure.
				if (200 != oss.putObject(por).getStatusCode()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showErrorDataResult("上传图片失败");
						}
					});
					return;
				}
				// Only the final successful upload triggers submission, so the form is posted
				// once, from this worker thread; submitRepairData only enqueues the request.
				if (submitLimit == pathlist.size() - 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(RepairAddRepairActivity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
						}
					});
					submitRepairData();
				}
			} catch (final ClientException e1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorDataResult("服务器暂时停止服务");
					}
				});
				return;
			} catch (final ServiceException e1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorDataResult("服务器暂时停止服务");
					}
				});
				return;
			}
		}
	}

	/**
	 * Walks the configuration items by itemKey and ignores unknown keys. Each picker case wraps
	 * selectValue as {newList: ...} so it parses as RepairThreeStepDataBean, which relies on Gson
	 * accepting the unquoted key. list2 and list3 are appended to, not replaced.
	 */
	private void parseRepairData(String str) {
		Gson gson = new Gson();
		RepairRepairDataBean bean = gson.fromJson(str, RepairRepairDataBean.class);
		List<RepairRepairDataBean.DataBean.ListBeanXX> listBean = bean.getData().getList();
		for (int i = 0; i < listBean.size(); i++) {
			String itemKeyString = listBean.get(i).getItemKey();
			switch (itemKeyString) {
				case "repairAddress"://地址
					addressRequiredInt = bean.getData().getList().get(i).getReqired();
					break;
				case "repairContent"://描述
					contentRequiredInt = bean.getData().getList().get(i).getReqired();
					break;
				case "repairMan"://联系人
					manRequiredInt = bean.getData().getList().get(i).getReqired();
					break;
				case "repairManPhone"://电话
					manPhoneRequiredInt = bean.getData().getList().get(i).getReqired();
					break;
				case "repairArea"://区域
					area_launchNumInt = bean.getData().getList().get(i).getLaunchnum();
					// selectValue is turned back into JSON text before it is wrapped.
					String selectString = gson.toJson(listBean.get(i).getSelectValue());
					if (listBean.get(i).getSelectValue() != null && !"".equals(selectString)) {
						selectString = "{newList:" + selectString + "}";
						//数据解析
						RepairThreeStepDataBean newBean = gson.fromJson(selectString, RepairThreeStepDataBean.class);
						// area_list is replaced by the parsed list, while area_list2 and
						// area_list3 keep their instances and grow.
						area_list = newBean.getNewList();
						//解析数据
						for (int j = 0; j < area_list.size(); j++) {
							List<RepairThreeStepDataBean.NewListBean.ListBeanX> new_area_list2 = area_list.get(j).getList();
							area_list2.add(new_area_list2);
							// A grandchild list is added for every second-level item under every
							// parent, giving the flat indexing described at the fields.
							for (int m = 0; m < new_area_list2.size(); m++) {
								List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> new_area_list3 = new_area_list2.get(m).getList();
								area_list3.add(new_area_list3);
							}
						}
					}
					break;
				case "repairProject"://类型
					pro_launchNumInt = bean.getData().getList().get(i).getLaunchnum();
					String selectStringPro = gson.toJson(listBean.get(i).getSelectValue());
					if (listBean.get(i).getSelectValue() != null && !TextUtils.isEmpty(selectStringPro)) {
						selectStringPro = "{newList:" + selectStringPro + "}";
						RepairThreeStepDataBean projectBean = gson.fromJson(selectStringPro, RepairThreeStepDataBean.class);
						project_list = projectBean.getNewList();
						//解析数据
						for (int j = 0; j < project_list.size(); j++) {
							List<RepairThreeStepDataBean.NewListBean.ListBeanX> new_pro_list2 = project_list.get(j).getList();
							project_list2.add(new_pro_list2);
							for (int m = 0; m < new_pro_list2.size(); m++) {
								List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> new_pro_list3 = new_pro_list2.get(m).getList();
								project_list3.add(new_pro_list3);
							}
						}
					}

					break;
				case "appointmentTime"://时间
					itemTypeString = bean.getData().getList().get(i).getItemType();
					time_launchNumInt = bean.getData().getList().get(i).getLaunchnum();
					contentTips = bean.getData().getList().get(i).getContentTips();
					// Unlike the two cases above, selectValue is joined in through its string form
					// rather than toJson, and the wrapped text is never empty, so only the null
					// check decides.
					String selectStringTime = "{newList:" + listBean.get(i).getSelectValue() + "}";
					if (listBean.get(i).getSelectValue() != null && !TextUtils.isEmpty(selectStringTime)) {
						// Lists are built only for the cascading type; the date-time picker uses
						// nothing from selectValue.
						if (itemTypeString.equals("联级列表")) {
							RepairThreeStepDataBean timeBean = gson.fromJson(selectStringTime, RepairThreeStepDataBean.class);
							time_list = timeBean.getNewList();
							//解析数据
							for (int j = 0; j < time_list.size(); j++) {
								List<RepairThreeStepDataBean.NewListBean.ListBeanX> new_time_list2 = time_list.get(j).getList();
								time_list2.add(new_time_list2);
								for (int m = 0; m < new_time_list2.size(); m++) {
									List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> new_time_list3 = new_time_list2.get(m)
											.getList();
									time_list3.add(new_time_list3);
								}
							}
						} else if (itemTypeString.equals("时间控件")) {

						}
					}
					break;
			}
		}
	}

	/**
	 * 提交数据
	 */

	private void submitRepairData() {
		// Posts every field as URL-encoded form data. It is called either from the submit click or
		// from the upload worker, and every outcome is shown on the UI thread.
		String urlString = "http://bx.campus-repair.example/bxForm/addBx";
		OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(10L, TimeUnit.SECONDS)
				.readTimeout(10L, TimeUnit.SECONDS).
						writeTimeout(10L, TimeUnit.SECONDS).
						build();
		Request.Builder builder = new Request.Builder();
		RequestBody requestBody = new FormBody.Builder().add("repairArea", repairAreaId).add("repairProject", repairProjectId).add
				("repairContent", repairContentString).
				add("repairAddress", repairAddressString).add("repairMan", repairManString).
				add("repairManPhone", repairManPhoneString).add("picURL", repairpicURLString).
				add("appointmentTime", repairappointmentTimeId).add("universityId", universityIdString).build();
		final Request request = builder.post(requestBody).url(urlString).build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						submit_btn.setText("提交");
						showErrorDataResult("服务器暂时停止服务");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				final String str = response.body().string();
				if (!TextUtils.isEmpty(str)) {
					try {
						Gson gson = new Gson();
						final RepairSubmitSuccessBean bean = gson.fromJson(str, RepairSubmitSuccessBean.class);
						// Success shows the dialog that leads to RepairSystemActivity; any other
						// code shows the server's message.
						if (100000 == bean.getCode()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									submit_btn.setText("提交");
									showSubmitSuccessResult();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									submit_btn.setText("提交");
									showErrorDataResult(bean.getMsg());
								}
							});
						}
					} catch (final Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showErrorDataResult("服务器暂时停止服务");
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Closes the screen at once, without confirmation; entered data is dropped.
	 */
	public void onClickForBack(View view) {
		finish();
	}

	/**
	 * 网络不通提示信息
	 */
	public void showNotNetResult() {
		// All three result dialogs inflate the same layout and differ only in icon, text and what
		// the confirm button does. This one shows when onCreate finds no network; nothing retries
		// the load, so isDataOK stays false.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
		ImageView image = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
		image.setImageResource(R.drawable.sd_warn);
		TextView text = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
		text.setText("网络连接出错");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog netFailResultDialog = builder.create();
		Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
		makeSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netFailResultDialog.dismiss();
			}
		});
		netFailResultDialog.show();
	}

	/**
	 * 错误提示信息
	 */
	public void showErrorDataResult(String errorString) {
		// Used for every failure message from the network and upload steps.
		View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
		ImageView image = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
		image.setImageResource(R.drawable.sd_fail);
		TextView text = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
		text.setText(errorString);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog netFailResultDialog = builder.create();
		Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
		makeSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netFailResultDialog.dismiss();
			}
		});
		netFailResultDialog.show();

	}

	/**
	 * 报修提交成功
	 */
	public void showSubmitSuccessResult() {
		View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
		ImageView image = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
		image.setImageResource(R.drawable.sd_success);
		TextView text = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
		text.setText("报修提交成功");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog netFailResultDialog = builder.create();
		Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
		makeSureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netFailResultDialog.dismiss();
				// Confirming opens RepairSystemActivity; this activity itself is not finished
				// here.
				Intent intent = new Intent(RepairAddRepairActivity.this, RepairSystemActivity.class);
				startActivity(intent);
			}
		});
		netFailResultDialog.show();
	}
}
