/*
 * Collects and submits a key-borrowing registration for a person who is not a student: name, ID
 * number, phone, room, purpose, an optional remark and an optional photo. The form is filled by
 * typing, by a worker picker, by room and purpose dialogs, and by a camera shot that is scaled
 * down and saved to storage. makeSure validates the fields and captures them into instance fields
 * that the later submit methods read. Online, it either posts the record or first uploads the
 * photo, whose callback stores file ids and then posts. Offline, the record goes to the local
 * database instead, and a success dialog's OK result closes this screen with RESULT_OK.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.OSS;
import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Worker;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.DialogUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.ContainsEmojiEditText;
import com.evtato.hqb.widget.dialog.PickDromDiaglog;
import com.evtato.hqb.widget.dialog.PurposeDiaglog;
import com.evtato.hqb.zxing.camera.ImageTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登记信息界面
 */
public class RegInfoActivity extends BaseActivity implements View.OnClickListener, Netcallback {
    private EditText et_phone;
    private EditText et_IDcard;
    private ContainsEmojiEditText et_name;

    /**
     * makeSure captures the form values here, and addBrwKeyRecord and saveInLoacl read them later.
     * A submit therefore sends what the form held at the last confirm tap, not what it holds when
     * the upload finishes.
     */
    private String name;
    private String phone;
    private String IDcard;
    private String time;
    private String purpose;
    private String remark;
    /**
     * room is only the display label, checked for emptiness; the id actually sent is roomId, which
     * the room dialog sets.
     */
    private String room;
    /**
     * Path of the scaled photo saved after the camera returns. When it is empty or null, makeSure
     * skips the upload step and submits directly.
     */
    private String picpath;
    private String roomId;
    private ImageView take_picture;
    /**
     * TAKE_PICTURE, LEND_SUCCESS and WORKER are request codes that onActivityResult dispatches on,
     * so they must stay distinct.
     */
    private static final int TAKE_PICTURE = 0;
    private static final int LEND_SUCCESS = 1;
    private ImageView title_left_iv;
    private TextView title_mid_tv;
    private Button reginfo_makesure;
    private TextView tv_re_dorm;
    private TextView tv_purpose;
    private EditText et_remark;
    /**
     * Divisor applied to both photo dimensions; for example, a 4000×3000 capture becomes 800×600
     * before it is shown and saved.
     */
    private static final int SCALE = 5;
    private TextView tv_time;
    //是否为宿舍
    private int isroom = 1;
    /**
     * File ids returned by the photo upload. They are sent as fileid only when non-empty, so a
     * submit without a photo leaves that key out.
     */
    private String fileids;
    private ImageView iv_name_add;
    private final int WORKER = 4010;
    private OSS oss;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reginfo_activity);
        oss = NetUtil.initOSS();
        initTitle();
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        et_name = (ContainsEmojiEditText) findview(R.id.et_name);
        et_name.setOnFocusChangeListener(this);
        et_IDcard = (EditText) findViewById(R.id.et_IDcard);
        et_IDcard.setOnFocusChangeListener(this);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setOnFocusChangeListener(this);
        et_remark = (EditText) findViewById(R.id.et_remark);
        et_remark.setOnFocusChangeListener(this);
        reginfo_makesure = (Button) findViewById(R.id.reginfo_makesure);
        take_picture = (ImageView) findViewById(R.id.take_picture);
        iv_name_add = (ImageView) findViewById(R.id.iv_name_add);

        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_re_dorm = (TextView) findViewById(R.id.tv_re_dorm);
        tv_purpose = (TextView) findViewById(R.id.tv_purpose);
        // The shown time is fixed when the screen opens, and it is the starttime sent with an
        // online submit.
        tv_time.setText(TimeUtils.getSysTime("yyyy-MM-dd HH:mm"));

        reginfo_makesure.setOnClickListener(this);
        tv_re_dorm.setOnClickListener(this);
        tv_purpose.setOnClickListener(this);
        take_picture.setOnClickListener(this);
        iv_name_add.setOnClickListener(this);
    }

    // 初始化title布局
    private void initTitle() {
        take_picture = (ImageView) findViewById(R.id.take_picture);
        take_picture.setOnClickListener(this);
        title_left_iv = (ImageView) findViewById(R.id.left_iv);
        title_left_iv.setOnClickListener(this);
        title_mid_tv = (TextView) findViewById(R.id.mid_tv);
        title_mid_tv.setText("登记信息");
        ((ImageView) findViewById(R.id.right_iv)).setVisibility(View.GONE);
    }

    /**
     * 点击确定功能
     */
    private void makeSure() {
        // Checks run in a fixed order and stop at the first failure with a toast, so only one
        // message shows per tap; for example, an empty name hides a bad phone number.
        name = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ShowToast(this, "姓名不能为空");
        } else {
            IDcard = et_IDcard.getText().toString().trim();
            if (TextUtils.isEmpty(IDcard)) {
                ShowToast(this, "证件号不能为空");
            } else {
                phone = et_phone.getText().toString().trim();
                // Phone validity is decided by ActivityUtils.isOkPhone, and a failing value blocks
                // submission.
                if (!ActivityUtils.isOkPhone(5, phone)) {
                    ShowToast(this, "请填入正确的手机号");
                } else {
                    room = tv_re_dorm.getText().toString().trim();
                    if (TextUtils.isEmpty(room)) {
                        ShowToast(this, "寝室号不能为空");
                    } else {
                        purpose = tv_purpose.getText().toString().trim();
                        if (TextUtils.isEmpty(purpose)) {
                            ShowToast(this, "请选择借钥匙用途");
                        } else {
                            time = tv_time.getText().toString().trim();
                            remark = et_remark.getText().toString().trim();
                            //联网
                            if (NetUtil.isCheckNet(this)) {
                                // With no photo, the record goes straight out. With a photo, the
                                // upload runs first, and its callback (preccess or onNext) stores
                                // the file ids and then calls addBrwKeyRecord.
                                if (TextUtils.isEmpty(picpath)) {
                                    addBrwKeyRecord();
                                } else {
                                    List<String> list = new ArrayList<>();
                                    list.add(picpath);
                                    NetMethod.uploadPic(this, this, list);
                                }
                            } else {
                                // Without a network, the record is stored in the local database
                                // instead of posted.
                                saveInLoacl();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 提交借钥匙登记
     */
    private void addBrwKeyRecord() {
        // Starts from the common parameter map and adds the form values. memo joins purpose and
        // remark with no separator; for example, 其他 and 门锁 give 其他门锁.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("starttime", tv_time.getText().toString().trim());
        map.put("name", name);
        map.put("roomid", roomId);
        map.put("phone", phone);
        map.put("idno", IDcard);
        map.put("isroom", isroom);
        map.put("memo", purpose + remark);
        if (!TextUtils.isEmpty(fileids)) {
            map.put("fileid", fileids);
        }
        // The request name addBrwKeyRecord is the value onNext switches on to open the success
        // dialog.
        HttpPost post = new HttpPost("addBrwKeyRecord",
                "https://ap.campus-portal.example/Apartment/register/borrowkey/add_notstu_record", map);
        manager.doHttpDeal(post);
    }

    /**
     * 本地暂存
     */
    private void saveInLoacl() {
        // The local record uses its own keys. It takes the current time instead of tv_time, stores
        // isroom as parameterType, sets funcType 1 and type 2, leaves bedid and studentKey empty,
        // and puts the local photo path in imgpaths instead of an uploaded file id.
        Map<String, Object> parameter = CallWSUtil.getParaMap(this);
        parameter.put("name", name);
        parameter.put("time", TimeUtils.getSysTime("yyyy-MM-dd HH:mm"));
        parameter.put("bedid", "");
        parameter.put("phone", phone);
        parameter.put("studentKey", "");
        parameter.put("memo", purpose + remark);
        parameter.put("roomid", roomId);
        parameter.put("funcType", 1);
        parameter.put("type", 2);
        parameter.put("idno", IDcard);
        parameter.put("parameterType", isroom);
        if (!TextUtils.isEmpty(picpath)) {
            List<String> list = new ArrayList<>();
            list.add(picpath);
            parameter.put("imgpaths", list);
        }
        GradeService service = new GradeService(this);
        // After the insert, the screen returns to MainActivity and closes, so nothing more happens
        // here for an offline record.
        service.insertRegisterRecord(parameter);
        ShowToast(this, "保存成功");
        startActivity(MainActivity.class);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            //拍照
            case R.id.take_picture:
                // 直接打开摄像头拍照存放入指定目录中
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full-size photo to image.jpg at the root of external
                // storage, and onActivityResult decodes that same path, so both must change
                // together. Each capture overwrites the previous file.
                String fileName = "image.jpg";
                Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, TAKE_PICTURE);
                break;
            //添加名字
            case R.id.iv_name_add:
                intent = new Intent(RegInfoActivity.this, ChooseWorkerActivity.class);
                startActivityForResult(intent, WORKER);
                break;
            //选择宿舍
            case R.id.tv_re_dorm:
                PickDromDiaglog drom = new PickDromDiaglog(this,
                        (ArrayList) JsonUtils.getFlats(SharePreUtils.read(this, "flats")));
                drom.show();
                drom.setOnDromListener(new PickDromDiaglog.OnDromListener() {
                    @Override
                    public void onClick(String strPlace, String strFloor, String strDrom, String roomid) {
                        // The label depends on whether a room was picked: with one it reads
                        // place-floor-dorm, and without one it reads place - floor, with spaces.
                        tv_re_dorm.setText(!TextUtils.isEmpty(strDrom) ? strPlace + "-" + strFloor + "-"
                                + strDrom : strPlace + " - " + strFloor);
                        roomId = roomid;
                        // isroom becomes 2 when the floor choice is 整栋楼, else 0 when the room
                        // choice is 整层楼, else 1. The building test runs first, so it wins if both
                        // match.
                        if (!TextUtils.isEmpty(strFloor) && "整栋楼".equals(strFloor)) {
                            isroom = 2;
                        } else if (!TextUtils.isEmpty(strDrom) && "整层楼".equals(strDrom)) {
                            isroom = 0;
                        } else {
                            isroom = 1;
                        }
                    }
                });
                DialogUtils.getBottom(drom);
                break;
            //选择用途
            case R.id.tv_purpose:
                PurposeDiaglog pur = new PurposeDiaglog(this, getPur());
                pur.show();
                pur.setPurposeListener(new PurposeDiaglog.OnPurposeListener() {
                    @Override
                    public void onClick(String purpose) {
                        tv_purpose.setText(purpose);
                        // Choosing 其他 reveals the remark row. Nothing hides the row again, so a
                        // remark typed earlier is still sent after switching to another purpose.
                        if ("其他".equals(purpose)) {
                            ((LinearLayout) findViewById(R.id.ll_remark)).setVisibility(View.VISIBLE);
                        }
                    }
                });
                DialogUtils.getBottom(pur);
                break;
            //点击确定
            case R.id.reginfo_makesure:
                makeSure();
                break;
            case R.id.left_iv:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code, so the form stays
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case TAKE_PICTURE:
                    //读取原图bitmap
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
                    // Shrinks the decoded image by SCALE in each dimension, then frees the
                    // original bitmap because only the smaller copy is used afterward.
                    Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, bitmap.getWidth() / SCALE, bitmap.getHeight() / SCALE);
                    bitmap.recycle();// bitmap资源释放内存
                    // The rotation step receives the scaled bitmap together with the path of the
                    // original capture.
                    newBitmap = ImageTools.rotateBitmap(newBitmap, Environment.getExternalStorageDirectory() + "/image.jpg");
                    take_picture.setImageBitmap(newBitmap);
                    //生成图片存储至sd卡
                    String name = "/" + String.valueOf(System.currentTimeMillis());
                    ImageTools.savePhotoToSDCard(newBitmap, ActivityUtils.getInnerSDCardPath(), name);
                    picpath = ActivityUtils.getInnerSDCardPath() + "/" + name + ".png";
                    break;
                case LEND_SUCCESS:
                    // The success dialog's OK result closes this form and passes RESULT_OK back to
                    // the screen that opened it.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case WORKER:
                    // Copies the picked worker's name, its getLxfs value into the phone field and
                    // its work number into the ID field. A null worker leaves the form as it was.
                    Worker worker = (Worker) data.getSerializableExtra("worker");
                    if (worker != null) {
                        et_name.setText(worker.getName());
                        et_phone.setText(worker.getLxfs());
                        et_IDcard.setText(worker.getWorkno());
                    }
                    break;
            }
        }
    }

    /**
     * 获取用途列表
     */
    private ArrayList<String> getPur() {
        // Fixed purpose options; the last one, 其他, is the choice that reveals the remark field.
        ArrayList<String> list = new ArrayList<>();
        list.add("水电维修");
        list.add("家具维修");
        list.add("电器维修");
        list.add("卫生检查");
        list.add("其他");
        return list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void preccess(Object res, boolean flag, String methodName) {
        // A successful uploadPic result is the file id text used for the record. Any other
        // response that JsonUtils.isSuccess accepts opens the success dialog.
        dismissDialog();
        if (flag && "uploadPic".equals(methodName)) {
            fileids = res.toString().trim();
            addBrwKeyRecord();
        } else if (JsonUtils.isSuccess(this, res)) {
            Intent intent = new Intent(this, SuccessDialogActivity.class);
            intent.putExtra("comfrom", "reginfo");
            startActivityForResult(intent, LEND_SUCCESS);
        }
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // Routes a string result by request name. addBrwKeyRecord opens the success dialog, and
        // uploadImg parses file ids and then submits, giving a second upload path alongside
        // preccess.
        switch (mothead) {
            //登记
            case "addBrwKeyRecord":
                Intent intent = new Intent(this, SuccessDialogActivity.class);
                intent.putExtra("comfrom", "reginfo");
                startActivityForResult(intent, LEND_SUCCESS);
                break;
            //上传
            case "uploadImg":
                fileids = JsonUtils.parseUpdowmPic(resulte);
                addBrwKeyRecord();
                break;
        }
    }
}
