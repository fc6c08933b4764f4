/*
 * Single registration screen for student rooms and beds. The integer "type" extra picks what it
 * records: a visitor, a borrowed key, large items moving in or out, a late return or late
 * departure, a summer stay, an abnormal entry or exit, or prohibited items. When a record is
 * passed in, it shows that record read-only instead. onCreate builds the form through findView and
 * initView, and the student chosen in RoomActivity comes back as the registerInfo map that most
 * request builders read. On submit, photos are uploaded first when present and the record is
 * posted from the upload callback; otherwise the form is posted at once, or stored locally through
 * GradeService when NetUtil.isCheckNet returns false. Replies reach onNext, which either closes
 * the screen or opens the record list and, when that returns OK, rebuilds the form for the next
 * entry.
 */
package com.evtato.hqb.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.sdk.android.oss.OSS;
import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.adapter.PhotoGrideViewAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.BusEntity;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.entity.SummerBean;
import com.evtato.hqb.entity.Visiter;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.DialogUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.Netcallback;
import com.evtato.hqb.utils.NumberUtils;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.utils.constants.SystemConstants;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.NonScrollGridView;
import com.evtato.hqb.widget.TagCloudView;
import com.evtato.hqb.widget.WidgetUtils;
import com.evtato.hqb.widget.dialog.AlertDialog;
import com.evtato.hqb.widget.dialog.ChooseBedDiaglog;
import com.evtato.hqb.widget.dialog.DoubleDatePickerDialog;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import rx.functions.Action1;

/**
 * Acts as the click listener for the fixed views and as the Netcallback for NetMethod uploads.
 * Replies to the HttpPost requests sent through manager arrive in onNext and onError.
 */
public class VisitRejisterActivity extends BaseActivity implements View.OnClickListener, Netcallback {

    /**
     * Visit passed in for the type 0 detail view. It is null while a new visit is being entered,
     * and outFloor reads its visit id.
     */
    private Visiter visitor;
    private ImageView history, add_large;
    private TextView title, tv_phone, tv_gvReason, tv_relation, tv_tip_addTag;
    private KeyValueTextView reg_date, reg_time;
    private KeyValueTextView visit_name, visit_dorm, visit_class;
    /**
     * Items entered so far, each stored as name*count, e.g. "desk*2". The text before the first
     * star is the name and the rest is the count; onActivityResult and getArticleList both split
     * on that star.
     */
    private List<String> Tags = new ArrayList<>();
    /**
     * Existing item record for the detail mode of types 2 and 10. When it is non-null for type 10,
     * the submit button returns the goods instead of creating a record.
     */
    private LendKey record;
    /**
     * File ids returned by NetMethod.uploadPic, set in preccess and sent by addVisitRecord,
     * insertLarge and addInoutrecord. The form reset after a saved record empties it again.
     */
    private String fileids = "";
    /**
     * Result of the background upload started by ossUpload, set in handler and sent as memopath or
     * imgpaths by addBacklate, addNightout and insertIllage.
     */
    private String picpath = "";
    private EditText visit_IDCard, visit_phone, visit_memo, et_register_name;
    private Button btn_visit;
    private TagCloudView normalTag;
    private LinearLayout ll_register_name, ll_viewGroup, ll_IDCard,
            ll_reason, ll_gvReason, ll_photo, ll_choose_visit, ll_relation, ll_normalTag;
    private NonScrollGridView gv_photo;
    private List<TextView> tvlist;
    /**
     * Paired style tables indexed by newTextView's index argument: entry 0 is the unselected chip
     * look and entry 1 the chosen look. WidgetUtils.changeChoose receives both arrays when a chip
     * is tapped.
     */
    private int[] textcolor = {0xff2b5499, 0xff1ea41e, 0xff2b5499};
    private int[] textbg = {R.drawable.bg_stu_info, R.drawable.bg_stu_info_chossed, R.color.white};
    private PhotoGrideViewAdapter adapter;
    /**
     * Photos of the current form: local paths while entering, or server paths split from a stored
     * record in detail mode. The same list instance is given to PhotoGrideViewAdapter, so changes
     * show after notifyDataSetChanged.
     */
    private List<String> pathlist;
    /**
     * Receives the result of ossUpload's worker thread on the thread that created the activity and
     * finishes the submit. Only types 3, 4 and 10 reach ossUpload, through ifPic, so only they are
     * dispatched here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The upload result is stored before dispatch because the request builders read it
            // from picpath.
            picpath = msg.obj.toString();
            switch (type) {
                case 3:
                    addBacklate();
                    break;
                case 4:
                    addNightout();
                    break;
                case 10:
                    insertIllage();
                    break;
            }
        }
    };
    /**
     * Bed id delivered over RxBus under the key changebedid. insertStuSummer uses it only when no
     * bed type was picked in the bed dialog.
     */
    private String changebedid;
    /**
     * 访客人的身份及其他备注
     */
    private String visitrelation;
    private Intent intent;
    private SummerBean summerBean;
    /**
     * Summer-stay range as yyyy-MM-dd text. It is set only after the range picked in the double
     * date picker passes the checks against summerBean, and it stays null until then.
     */
    private String starttime, endtime;
    private GradeService service;
    /**
     * Student, room and bed data returned by RoomActivity under keys such as studentName,
     * studentKey, bedid, roomid and dormpath. It is null until a selection returns or saved state
     * restores it. Reads use + "", so a missing key turns into the text "null".
     */
    private Map<String, Object> registerInfo;
    private OSS oss;
    /**
     * Function mode read from the launching intent. It indexes the title table and chooses the
     * layout in initView, the checks in onClick and the request that is sent.
     */
    private int type;
    /**
     * Photo source flag passed to ImagePagerActivity. It starts as SDCARD for local photos and
     * becomes NET once a stored record's server paths are loaded.
     */
    String PIC = "SDCARD";
    /**
     * Request codes for LargeDialogActivity (add an item, edit an item), RoomActivity and the
     * record list; onActivityResult tells the replies apart by them.
     */
    private static final int TAGADD = 20012;
    private static final int TAGDELETE = 20013;
    public static final int STUDENTNAME = 20011;
    public static final int ADDBACKLAT = 30011;
    /**
     * Position of the tag last tapped, read when the edit dialog replies. It is static, so every
     * instance of this activity shares it.
     */
    private static int index;
    /**
     * Chosen direction, numbered from 1 in chip order; 0 means no chip was tapped, which the
     * submit checks reject for types 2 and 9.
     */
    private int inout = 0;
    /**
     * Abnormal-entry reason code for type 9, sent as status. A new type 9 form sets it to 1
     * together with its single chip, which is drawn in the chosen style.
     */
    private int status = 0;

    /**
     * 根据传入的类型动态显示控件
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_scroll_register);
        // The object-storage client is built once here and later handed to ossUpload for the
        // photos of types 3, 4 and 10.
        oss = NetUtil.initOSS();
        service = new GradeService(this);
        // type must be read before findView and initView, because initView and every later branch
        // switch on it. A missing extra gives 0, the visitor form.
        type = getIntent().getIntExtra("type", 0);
        findView();
        initView();
        // After recreation, the saved student map is restored and the name and room labels are
        // filled from it again; the submit builders then read the same map.
        if (savedInstanceState != null && savedInstanceState.getSerializable("registerInfo") != null) {
            registerInfo = (Map<String, Object>) savedInstanceState.getSerializable("registerInfo");
            visit_name.setValue(registerInfo.get("studentName") + "");
            visit_dorm.setValue(registerInfo.get("dormpath") + "");
        }
    }

    /**
     * Shows, hides and relabels parts of the shared layout for the current type, and builds
     * tap-to-select chips for new entries of types 0 and 9. When a record is passed in, it fills
     * the form read-only through setData. It ends by subscribing to RxBus for bed changes until
     * the activity is destroyed.
     */
    private void initView() {
        // The title comes from a table indexed by type, so type must be a valid index there;
        // several branches below overwrite it.
        title.setText(SystemConstants.getFunctionTitle()[type]);
        switch (type) {
            case 1://借钥匙
                ll_viewGroup.setVisibility(View.GONE);
                ll_IDCard.setVisibility(View.GONE);
                visit_name.setValue("请选择学生");
                reg_time.setKey("出借时间");
                reg_date.setKey("出借日期");
                ll_photo.setVisibility(View.GONE);
                btn_visit.setText("确定登记");
                history.setVisibility(View.GONE);
                break;
            case 0://访客
                // -1 is MATCH_PARENT; the width is then fixed at 340 pixels for the relation label
                // on the visitor form.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
                params.width = 340;
                tv_relation.setLayoutParams(params);
                tvlist = new ArrayList<>();
                visit_name.setKey("受访人");
                visit_name.setValue("请选择受访人");
                visit_dorm.setKey("被访寝室");
                history.setVisibility(View.GONE);
                ll_register_name.setVisibility(View.VISIBLE);
                visitor = (Visiter) getIntent().getSerializableExtra("visitor");
                // A passed visit switches to detail mode: the fields are filled and locked, and
                // the chooser arrow is hidden.
                if (visitor != null) {
                    title.setText("登记详情");
                    setData(visitor);
                    findViewById(R.id.iv_into).setVisibility(View.GONE);
                } else {
                    title.setText("新增访客登记");
                    ll_relation.removeAllViews();
                    // Relation chips are added in this order, and a tap stores the tapped chip's
                    // index as text, e.g. the third chip gives "2"; that string is sent as
                    // visitrelation.
                    String[] relation = new String[]{"父母", "亲戚", "同学", "老师", "朋友", "其他"};
                    for (String item : relation) {
                        TextView tv = newTextView(item, 30, 0);
                        ll_relation.addView(tv);
                        tvlist.add(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // indexOf depends on tvlist holding exactly these chips in the
                                // same order as they were added.
                                visitrelation = tvlist.indexOf(v) + "";
                                WidgetUtils.changeChoose(tvlist, textcolor, textbg, tvlist.indexOf(v));
                            }
                        });
                    }
                }
                break;
            case 2://物品
                reg_time.setKey("登记时间");
                reg_date.setKey("登记日期");
                initTagActivity(type);
                break;
            case 9://异常
                // An entity extra means an existing abnormal entry is shown; without one, a new
                // form is built.
                LendKey inOut = (LendKey) getIntent().getSerializableExtra("entity");
                ll_reason.setVisibility(View.VISIBLE);
                ll_IDCard.setVisibility(View.GONE);
                reg_time.setKey("登记时间");
                reg_date.setKey("登记日期");
                tv_relation.setText("出入类型");
                if (inOut != null) {
                    title.setText("异常出入登记详情");
                    setData(inOut);
                    findViewById(R.id.iv_into).setVisibility(View.GONE);
                    findViewById(R.id.right_iv).setVisibility(View.GONE);
                } else {
                    ll_relation.removeAllViews();
                    // Here the out chip comes first, so out maps to inout 1 and in maps to 2,
                    // which matches how setData decodes getInoutType for this type.
                    String[] outin = new String[]{"外出", "进入"};
                    tvlist = new ArrayList<>();
                    for (String item : outin) {
                        TextView tv = newTextView(item, 30, 0);
                        ll_relation.addView(tv);
                        tvlist.add(tv);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WidgetUtils.changeChoose(tvlist, textcolor, textbg, tvlist.indexOf(v));
                                inout = 1 + tvlist.indexOf(v);
                            }
                        });
                    }

                    // Only one reason chip is offered. It is drawn in the chosen style (index 1)
                    // and status is set to 1, so the reason check passes without a tap.
                    TextView tv = newTextView("未带卡", 30, 1);
                    ll_gvReason.addView(tv);
                    status = 1;
                }
                break;
            case 3://晚归
            case 4://晚出
                // Types 3 and 4 share one form; only the labels differ, chosen by type == 3. An
                // entity extra turns it into a read-only detail view.
                LendKey back = (LendKey) getIntent().getSerializableExtra("entity");
                visit_name.setValue("请选择学生");
                btn_visit.setText("确定登记");
                visit_class.setKey("学院班级");
                ll_viewGroup.setVisibility(View.GONE);
                ll_IDCard.setVisibility(View.GONE);
                reg_time.setKey(type == 3 ? "晚归时间" : "晚出时间");
                reg_date.setKey(type == 3 ? "晚归日期" : "晚出日期");
                ((TextView) findview(R.id.tv_memo)).setText(type == 3 ? "晚归原因" : "晚出原因");
                if (back != null) {
                    setData(back);
                    title.setText("登记详情");
                    findViewById(R.id.right_iv).setVisibility(View.GONE);
                    findViewById(R.id.iv_into).setVisibility(View.GONE);
                }
                break;
            case 10://违禁物品
                initTagActivity(type);
                break;
            // The summer stay reuses the date row as the bed selector and the time row as a date
            // range. onClick therefore opens the bed and range dialogs for these rows instead of
            // the date and time pickers.
            case 8:
                // summerBean supplies the allowed stay window and both dialogs need it; a missing
                // extra leaves it null.
                summerBean = (SummerBean) getIntent().getSerializableExtra("summer");
                ll_viewGroup.setVisibility(View.GONE);
                ll_IDCard.setVisibility(View.GONE);
                reg_date.setKey("留宿床位");
                reg_date.setValue("请选择床位");
                reg_date.setRightDrawable();
                reg_time.setKey("留宿时间");
                reg_time.setValue("请选择时间");
                ll_photo.setVisibility(View.GONE);
                findViewById(R.id.right_iv).setVisibility(View.GONE);
                ((TextView) findview(R.id.tv_memo)).setText("留宿原因");
                break;
        }
        // The subscription lasts until the activity is destroyed. Only BusEntity events with the
        // key changebedid are handled.
        RxBus.getInstance().toObserverable(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (o instanceof BusEntity) {
                    if ("changebedid".equals(((BusEntity) o).getKey())) {
                        // The value must be a map holding bedid and currentAddress. A missing
                        // bedid gives an empty id, while the address is shown in the bed row.
                        Map<String, Object> map = (Map<String, Object>) ((BusEntity) o).getStrValue();
                        if (map != null) {
                            changebedid = null != map.get("bedid") ? map.get("bedid").toString() : "";
                            reg_date.setValue(map.get("currentAddress").toString());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets up the item-list form shared by large items (2) and prohibited items (10). With an
     * entity extra it shows the stored record. Otherwise it wires the add hint and tag taps to
     * LargeDialogActivity, whose replies onActivityResult merges into Tags.
     */
    private void initTagActivity(final int type) {
        ll_IDCard.setVisibility(View.GONE);
        ll_normalTag.setVisibility(View.VISIBLE);
        ll_viewGroup.setVisibility(View.GONE);
        add_large.setVisibility(View.GONE);
        // record stays set for the rest of the session; for type 10 it later turns the submit into
        // a return of the goods.
        record = (LendKey) getIntent().getSerializableExtra("entity");
        if (record != null) {
            tv_tip_addTag.setVisibility(View.GONE);
            title.setText("登记详情");
            history.setVisibility(View.GONE);
            ll_viewGroup.setVisibility(View.GONE);
            ll_normalTag.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_into).setVisibility(View.GONE);
            add_large.setVisibility(View.GONE);
            setData(record);
            if (type == 10) {
                // A record without a student name is shown with the collective label.
                if (TextUtils.isEmpty(record.getName()))
                    visit_name.setValue("集体");
                reg_time.setKey("登记时间");
                reg_date.setKey("登记日期");
                // The return button appears only while getIsOld() is 0.
                btn_visit.setVisibility(record.getIsOld() == 0 ? View.VISIBLE : View.GONE);
                btn_visit.setText("确认归还");
            }
        } else {
            tv_tip_addTag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(VisitRejisterActivity.this, LargeDialogActivity.class);
                    intent.putExtra("type", type);
                    startActivityForResult(intent, TAGADD);
                }
            });
            normalTag.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
                @Override
                public void onTagClick(int position) {
                    Intent intent = new Intent(VisitRejisterActivity.this, LargeDialogActivity.class);
                    intent.putExtra("type", type);
                    // The tapped tag's full name*count text goes to the dialog, and index
                    // remembers which entry to replace or remove when the dialog replies.
                    intent.putExtra("thing", Tags.get(position));
                    startActivityForResult(intent, TAGDELETE);
                    index = position;
                }
            });
            // For large items the direction chips sit in the reason row with the in chip first, so
            // in maps to inout 1 and out maps to 2. The in chip's left margin is 20 instead of 30.
            if (type == 2) {
                ll_reason.setVisibility(View.VISIBLE);
                tv_gvReason.setText("进出类型");
                String[] outin = new String[]{"进入", "外出"};
                tvlist = new ArrayList<>();
                for (final String str : outin) {
                    TextView inouttv;
                    if (str.equals("进入")) {
                        inouttv = newTextView(str, 20, 0);
                    } else {
                        inouttv = newTextView(str, 30, 0);
                    }
                    ll_gvReason.addView(inouttv);
                    tvlist.add(inouttv);
                    inouttv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WidgetUtils.changeChoose(tvlist, textcolor, textbg, tvlist.indexOf(v));
                            inout = 1 + tvlist.indexOf(v);
                        }
                    });
                }
            }
        }
    }

    /**
     * Builds a chip with wrap-content width, a 50-pixel height and the given left margin. index
     * picks the colour and background pair (0 unselected, 1 chosen), so it must be a valid index
     * into both style tables.
     */
    private TextView newTextView(String text, int left, int index) {
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.width = -2;
        params.height = 50;
        params.setMargins(left, 0, 0, 0);
        tv.setPadding(10, 0, 10, 0);
        tv.setText(text);
        tv.setTextSize(20);
        tv.setTextColor(textcolor[index]);
        tv.setGravity(Gravity.CENTER);
        tv.setBackgroundResource(textbg[index]);
        tv.setLayoutParams(params);
        return tv;
    }

    /**
     * Binds every view and listener and creates a fresh photo list and adapter. It runs again
     * after the layout is set anew when a record list returns, so all these fields then point at
     * the new views.
     */
    private void findView() {
        history = (ImageView) findview(R.id.right_iv);
        title = (TextView) findViewById(R.id.mid_tv);
        normalTag = (TagCloudView) findview(R.id.normalTag);
        tv_tip_addTag = (TextView) findview(R.id.tv_tip_addTag);
        tv_gvReason = (TextView) findview(R.id.tv_gvReason);
        reg_date = (KeyValueTextView) findview(R.id.reg_date);
        reg_date.setOnClickListener(this);
        reg_time = (KeyValueTextView) findview(R.id.reg_time);
        reg_time.setOnClickListener(this);
        ll_register_name = (LinearLayout) findViewById(R.id.ll_register_name);
        ll_relation = (LinearLayout) findViewById(R.id.ll_relation);
        ll_reason = (LinearLayout) findViewById(R.id.ll_reason);
        ll_gvReason = (LinearLayout) findViewById(R.id.ll_gvReason);
        ll_viewGroup = (LinearLayout) findViewById(R.id.ll_viewGroup);
        ll_IDCard = (LinearLayout) findViewById(R.id.ll_IDCard);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_choose_visit = (LinearLayout) findViewById(R.id.ll_choose_visit);
        ll_normalTag = (LinearLayout) findViewById(R.id.ll_normalTag);
        ll_choose_visit.setOnClickListener(this);
        tv_phone = (TextView) findview(R.id.tv_phone);
        tv_relation = (TextView) findview(R.id.tv_relation);
        visit_IDCard = (EditText) findViewById(R.id.visit_IDCard);
        et_register_name = (EditText) findViewById(R.id.et_register_name);
        visit_phone = (EditText) findViewById(R.id.visit_phone);
        visit_memo = (EditText) findViewById(R.id.visit_memo);
        visit_name = (KeyValueTextView) findViewById(R.id.visit_name);
        visit_dorm = (KeyValueTextView) findViewById(R.id.visit_dorm);
        visit_class = (KeyValueTextView) findViewById(R.id.visit_class);
        // New entries default to the current date and time; detail mode and the summer form
        // overwrite these values.
        reg_date.setValue(TimeUtils.getSysdate());
        reg_time.setValue(TimeUtils.getSysTime("HH:mm:ss"));
        btn_visit = (Button) findViewById(R.id.btn_visit);
        btn_visit.setOnClickListener(this);
        add_large = (ImageView) findview(R.id.add_large);
        add_large.setOnClickListener(this);
        gv_photo = (NonScrollGridView) findViewById(R.id.gv_visit_photo);
        gv_photo.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While fewer than four photos are held, the slot just past the last photo acts as
                // the add tile: with three photos, position 3 opens the picker. Any other tap
                // opens the viewer at the tapped photo.
                if (pathlist.size() == position && position < 4) {
                    adapter.setTakepic(true);
                    adapter.notifyDataSetChanged();
                    showPicturePicker();
                } else {
                    Intent intent = new Intent(VisitRejisterActivity.this, ImagePagerActivity.class);
                    // Copies the list into an array for the viewer; PIC tells the viewer whether
                    // these are local or server paths.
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
        // The adapter keeps a reference to this same list, which later code fills and clears
        // directly.
        pathlist = new ArrayList<>();
        adapter = new PhotoGrideViewAdapter(pathlist, this);
        gv_photo.setAdapter(adapter);
    }

    /**
     * 查看访客登记详情
     *
     * @param visitor
     */
    private void setData(Visiter visitor) {
        // Locks the inputs so the visit is read-only and hides the date row; the stored start time
        // goes into the time row.
        ll_choose_visit.setEnabled(false);
        visit_IDCard.setEnabled(false);
        visit_phone.setEnabled(false);
        visit_memo.setEnabled(false);
        reg_time.setEnabled(false);
        reg_date.setVisibility(View.GONE);
        // A student number, when present, is appended in parentheses, e.g. name A with number 1001
        // shows as A(1001).
        visit_name.setValue(TextUtils.isEmpty(visitor.getStudentNumber()) ? visitor.getPeopleName() : visitor.getPeopleName() + "(" + visitor.getStudentNumber() + ")");
        et_register_name.setText(visitor.getName());
        et_register_name.setEnabled(false);
        visit_dorm.setValue(visitor.getRoomPath());
        reg_time.setValue(visitor.getStartTime());
        visit_class.setValue(visitor.getCoverpeople());
        visit_IDCard.setText(visitor.getCredential());
        // A blank phone is shown as a single space rather than left empty.
        visit_phone.setText(TextUtils.isEmpty(visitor.getPhone()) ? " " : visitor.getPhone());
        visit_memo.setText(visitor.getMemo());
        ll_relation.removeAllViews();
        // The stored relation name replaces the chips as one chip in the chosen style, with a
        // 620-pixel left margin.
        TextView tv = newTextView(visitor.getAtionName(), 620, 1);
        ll_relation.addView(tv);
        adapter.onlyShow(true);
        // Status 0 keeps the button and sets the confirm-leaving text, which registVisitor
        // recognises by that text. Any other status hides the button and shows the end time.
        if (visitor.getStatus() == 0) {
            btn_visit.setText("确认出楼");
        } else {
            btn_visit.setVisibility(View.GONE);
            findview(R.id.visit_endTime).setVisibility(View.VISIBLE);
            ((KeyValueTextView) findview(R.id.visit_endTime)).setValue(visitor.getEndTime());
        }
        // Stored photo paths are comma separated. They fill the list and switch PIC to NET so the
        // viewer loads them from the server.
        if (!TextUtils.isEmpty(visitor.getMemoPath())) {
            pathlist.addAll(Arrays.asList(visitor.getMemoPath().split(",")));
            PIC = "NET";
            adapter.setList(pathlist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 查看特殊登记详情
     *
     * @param lend
     */
    private void setData(LendKey lend) {
        // Gives the other record types the same read-only treatment and hides the submit button;
        // initTagActivity shows it again for a prohibited-item record that has not been returned.
        visit_name.setValue(TextUtils.isEmpty(lend.getStudentNumber()) ? lend.getName() : lend.getName() + "(" + lend.getStudentNumber() + ")");
        visit_phone.setEnabled(false);
        ll_choose_visit.setEnabled(false);
        visit_memo.setEnabled(false);
        reg_time.setEnabled(false);
        reg_date.setVisibility(View.GONE);
        btn_visit.setVisibility(View.GONE);
        visit_memo.setText(lend.getMemo());
        visit_dorm.setValue(lend.getRoomPath());
        reg_time.setValue(lend.getStartTime());
        visit_class.setValue(lend.getCoverpeople());
        visit_phone.setText(TextUtils.isEmpty(lend.getPhone()) ? " " : lend.getPhone());
        adapter.onlyShow(true);
        // The record's file ids are split on commas into the photo list, and the viewer is
        // switched to server paths.
        if (!TextUtils.isEmpty(lend.getFileid())) {
            pathlist.addAll(Arrays.asList(lend.getFileid().split(",")));
            PIC = "NET";
            adapter.setList(pathlist);
            adapter.notifyDataSetChanged();
        }
        // Adds the type-specific parts. Prohibited items restore their tags. Abnormal entries show
        // direction (1 out, 2 in) and reason (1 no card, 2 other) as chosen chips. Large items
        // show direction with 1 as in and 2 as out. Codes outside these add no chip.
        switch (type) {
            case 10:
                // String2List turns the stored article names into Tags, which is also the list the
                // tag cloud shows.
                Tags = StringUtils.String2List(lend.getArticleAllName());
                normalTag.setTags(Tags);
                break;
            case 9:
                switch (lend.getInoutType()) {
                    case 1:
                        ll_relation.addView(newTextView("外出", 30, 1));
                        break;
                    case 2:
                        ll_relation.addView(newTextView("进入", 30, 1));
                        break;
                }
                switch (lend.getFlag()) {
                    case 1:
                        ll_gvReason.addView(newTextView("未带卡", 30, 1));
                        break;
                    case 2:
                        ll_gvReason.addView(newTextView("其他", 30, 1));
                        break;
                }
                break;
            case 2:
                ll_reason.setVisibility(View.VISIBLE);
                switch (lend.getInoutType()) {
                    case 1:
                        ll_gvReason.addView(newTextView("进入", 30, 1));
                        Tags = StringUtils.String2List(lend.getArticleAllName());
                        normalTag.setTags(Tags);
                        break;
                    case 2:
                        ll_gvReason.addView(newTextView("外出", 30, 1));
                        Tags = StringUtils.String2List(lend.getArticleAllName());
                        normalTag.setTags(Tags);
                        break;
                    default:
                        Tags = StringUtils.String2List(lend.getArticleAllName());
                        normalTag.setTags(Tags);
                        break;
                }
                break;
        }
    }

    /**
     * Handles the back and history buttons, submit, student choice, adding an item, and the date
     * and time rows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                // Photos are cleared and "register" is posted on RxBus before the screen closes.
                pathlist.clear();
                RxBus.getInstance().post("register");
                finish();
                break;
            case R.id.right_iv:
                // Opens the record list for the current type.
                intent = new Intent(this, BackLateRecordActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            case R.id.btn_visit:
                // Submit first needs a chosen name that is not the student placeholder and a
                // non-empty room. ActivityUtils.isOkPhone then checks the phone for this type.
                final String phone = visit_phone.getText().toString().trim();
                final String name = visit_name.getValue().toString().trim();
                if (!TextUtils.isEmpty(name) && !"请选择学生".equals(name) && !TextUtils.isEmpty(visit_dorm.getValue().toString().trim())) {
                    if (!ActivityUtils.isOkPhone(type, phone)) {
                        ShowToast(this, "请填入正确的手机号");
                    } else if (!NetUtil.isCheckNet(this)) {
                        switch (type) {
                            case 0:
                                String ID = visit_IDCard.getText().toString().trim();
                                // A visit needs the student, a relation chip, an ID and the
                                // visitor's name.
                                if (TextUtils.isEmpty(registerInfo.get("studentName") + "") || TextUtils.isEmpty(visitrelation) || TextUtils.isEmpty(ID) || TextUtils.isEmpty(et_register_name.getText().toString().trim())) {
                                    ShowToast(this, "请填入完整的信息");
                                    return;
                                }
                                // Accepted ID lengths are 5 to 12, 15 or 18 characters: 10 passes,
                                // while 13 and 16 are rejected.
                                if (!(ID.length() >= 5 && ID.length() <= 12) && ID.length() != 15 && ID.length() != 18) {
                                    ShowToast(this, "请填入正确学号或身份证号");
                                    return;
                                }
                                break;
                            case 2:
                                if (Tags.size() == 0) {
                                    ShowToast(this, "请先添加物品");
                                    return;
                                }
                                if (inout == 0) {
                                    ShowToast(this, "请选择出入类型");
                                    return;
                                }
                                break;
                            case 10:
                                if (record != null) {
                                    ShowToast(this, "请检查网络");
                                    return;
                                }
                                if (Tags.size() == 0) {
                                    ShowToast(this, "请先添加物品");
                                    return;
                                }
                                break;
                            case 9:
                                if (inout == 0) {
                                    ShowToast(this, "请选择出入类型");
                                    return;
                                } else if (status == 0) {
                                    ShowToast(this, "请选择异常原因");
                                    return;
                                }
                                break;
                            case 8:
                                insertStuSummer();
                                return;
                        }
                        saveInLoacl();
                    } else {
                        switch (type) {
                            case 0:
                                registVisitor();
                                break;
                            case 1:
                                registBorrowKey();
                                break;
                            case 2:
                                if (Tags.size() == 0) {
                                    ShowToast(this, "请先添加物品");
                                } else if (pathlist.size() == 0) {
                                    // With no photos, the record is posted at once with empty
                                    // fileids. Otherwise uploadPic's reply in preccess sets
                                    // fileids and calls insertLarge.
                                    insertLarge();
                                } else {
                                    NetMethod.uploadPic(this, this, pathlist);
                                }
                                break;
                            case 3:
                                // ifPic returns true and starts the background upload when photos
                                // exist, and handler then sends the record. With no photos, the
                                // record is sent now.
                                if (!ifPic())
                                    addBacklate();
                                break;
                            case 4:
                                if (!ifPic())
                                    addNightout();
                                break;
                            case 10:
                                // For an existing record, the button returns the goods.
                                if (record != null) {
                                    retrunIllage();
                                } else if (Tags.size() == 0) {
                                    ShowToast(this, "请先添加物品");
                                } else if (!ifPic())
                                    insertIllage();
                                break;
                            case 9:
                                if (inout == 0) {
                                    ShowToast(this, "请选择出入类型");
                                } else if (status == 0) {
                                    ShowToast(this, "请选择异常原因");
                                } else if (pathlist.size() == 0) {
                                    addInoutrecord();
                                } else {
                                    NetMethod.uploadPic(this, this, pathlist);
                                }
                                break;
                            case 8:
                                // A placeholder still showing means the bed or the range was never
                                // chosen.
                                if ("请选择床位".equals(reg_date.getValue())) {
                                    ShowToast(this, "请选择床位");
                                    return;
                                }
                                if ("请选择时间".equals(reg_time.getValue())) {
                                    ShowToast(this, "请选择时间");
                                    return;
                                }
                                insertStuSummer();
                                break;
                        }
                    }
                } else
                    ShowToast(this, "请选择你的信息");
                break;
            case R.id.ll_choose_visit:
                // RoomActivity's OK reply fills registerInfo in onActivityResult.
                intent = new Intent(this, RoomActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("studentName", "studentName");
                startActivityForResult(intent, STUDENTNAME);
                break;
            case R.id.add_large:
                Intent intent1 = new Intent(this, LargeDialogActivity.class);
                intent1.putExtra("type", type);
                startActivityForResult(intent1, TAGADD);
                break;
            case R.id.reg_time:
                // The time picker opens at the current time. Because it offers only hours and
                // minutes, the seconds captured here are reused in the result. The summer form
                // opens a range picker from this row instead.
                Calendar calendar1 = Calendar.getInstance(TimeZone.getDefault());
                int hourOfDay = calendar1.get(Calendar.HOUR_OF_DAY);
                int minute = calendar1.get(Calendar.MINUTE);
                final int second = calendar1.get(Calendar.SECOND);
                if (type == 8) {
                    new DoubleDatePickerDialog(this, 0, new DoubleDatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear, int
                                startDayOfMonth, DatePicker endDatePicker, int endYear, int endMonthOfYear, int endDayOfMonth) {
                            // Picker months are zero-based, hence the +1.
                            starttime = startYear + "-" + NumberUtils.addZeroFront(startMonthOfYear + 1) + "-" + NumberUtils.addZeroFront(startDayOfMonth);
                            endtime = endYear + "-" + NumberUtils.addZeroFront(endMonthOfYear + 1) + "-" + NumberUtils.addZeroFront(endDayOfMonth);
                            // The range must lie inside summerBean's window. A start earlier than
                            // the window's start or an end later than its end is refused with a
                            // toast, and the row keeps its old value.
                            if (TimeUtils.subtract(starttime, summerBean.getStarttime(), "yyyy-MM-dd") < 0) {
                                ShowToast(VisitRejisterActivity.this, "开始时间不能早于" + summerBean.getStarttime(), 2000);
                            } else if (TimeUtils.subtract(endtime, summerBean.getEndtime(), "yyyy-MM-dd") > 0) {
                                ShowToast(VisitRejisterActivity.this, "结束时间不能晚于" + summerBean.getEndtime(), 2000);
                            } else {
                                reg_time.setValue(starttime + "——" + endtime);
                            }
                        }
                    }, calendar1.get(Calendar.YEAR), calendar1.get(Calendar.MONTH), calendar1.get(Calendar.DAY_OF_MONTH), summerBean.getStarttime(), summerBean.getEndtime()).show();
                } else {
                    TimePickerDialog dialog = new TimePickerDialog(this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            reg_time.setValue(NumberUtils.addZeroFront(selectedHour) + ":" +
                                    NumberUtils.addZeroFront(selectedMinute) + ":" + NumberUtils.addZeroFront(second));
                        }
                    }, hourOfDay, minute, true);
                    dialog.show();
                }
                break;
            case R.id.reg_date:
                if (type == 8) {
                    // In the bed choice, the student's original bed sets visitrelation to "1" and
                    // any other place sets it to "2"; insertStuSummer sends this as bedtype.
                    ChooseBedDiaglog bed = new ChooseBedDiaglog(this, summerBean, new ChooseBedDiaglog.OnChooseListener() {
                        @Override
                        public void onClick(String place) {
                            reg_date.setValue(place);
                            visitrelation = "学生原床位".equals(place) ? "1" : "2";
                        }
                    });
                    bed.show();
                    DialogUtils.getBottom(bed);
                } else {
                    Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
                    DatePickerDialog dialog1 = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                    reg_date.setValue(+year + "-"
                                            + NumberUtils.addZeroFront(monthOfYear + 1) + "-"
                                            + NumberUtils.addZeroFront(dayOfMonth));
                                }
                            },
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH));
                    dialog1.show();
                }
                break;
        }
    }

    /**
     * Builds one parameter map covering every type, hands it to GradeService.insertRegisterRecord,
     * then opens MainActivity and posts "register". Fields a type does not use are still written:
     * illJson is "[]" when no items were added, and parameterType holds the relation for visitors
     * and status for the other types.
     */
    private void saveInLoacl() {
        Map<String, Object> parameter = CallWSUtil.getParaMap(this);
        // Visits store the visitor's typed name; the other types store the chosen student's label.
        parameter.put("name", type == 0 ? et_register_name.getText().toString().trim() : visit_name.getValue());
        parameter.put("time", reg_date.getValue().trim() + " " + reg_time.getValue());
        parameter.put("bedid", registerInfo.get("bedid") + "");
        parameter.put("phone", visit_phone.getText());
        parameter.put("studentKey", registerInfo.get("studentKey") + "");
        parameter.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        parameter.put("roomid", registerInfo.get("roomid") + "");
        parameter.put("funcType", type);
        //物品类型是一样的 区别是外出登记和进入登记
        if (type == 10) {
            // Prohibited items take their type from the chosen room data; the other types record
            // the chosen direction.
            parameter.put("type", registerInfo.get("type") + "");
        } else {
            parameter.put("type", inout);
        }
        parameter.put("idno", visit_IDCard.getText());
        parameter.put("parameterType", type == 0 ? visitrelation : status);
        parameter.put("illJson", getArticleList(Tags));
        // The photo list itself is stored, or an empty string when there are no photos.
        parameter.put("imgpaths", pathlist.size() != 0 ? pathlist : "");
        service.insertRegisterRecord(parameter);
        ShowToast(this, "保存成功");
        startActivity(MainActivity.class);
        RxBus.getInstance().post("register");
        finish();
    }

    /**
     * 上传图片
     *
     * @return
     */
    private boolean ifPic() {
        // Returns false when there are no photos so the caller sends at once. Otherwise it shows a
        // progress dialog, starts the background upload and returns true, leaving the send to
        // handler; dismissDialog in onNext or onError closes the dialog.
        if (pathlist.size() == 0)
            return false;
        ShowDialog("正在上传图片");
        ossUpload(oss, pathlist);
        return true;
    }

    /**
     * Dispatches on the button text. A new registration is validated like the local path and
     * uploads its photos first if there are any. A visitor still inside is confirmed in a dialog
     * before outFloor runs. Any other text does nothing.
     */
    private void registVisitor() {
        if ("确认登记".equals(btn_visit.getText())) {
            String ID = visit_IDCard.getText().toString().trim();
            if (TextUtils.isEmpty(registerInfo.get("studentName") + "") || TextUtils.isEmpty(visitrelation) || TextUtils.isEmpty(ID) || TextUtils.isEmpty(et_register_name.getText().toString().trim())) {
                ShowToast(this, "请填入完整的信息");
            } else if ((ID.length() >= 5 && ID.length() <= 12) || ID.length() == 15 || ID.length() == 18) {
                // The upload reply reaches preccess, which calls addVisitRecord with the returned
                // fileids.
                if (pathlist.size() > 0)//上传完图片在添加记录
                    NetMethod.uploadPic(this, this, pathlist);
                else
                    addVisitRecord();
            } else {
                ShowToast(this, "请填入正确学号或身份证号");
            }
        } else if ("确认出楼".equals(btn_visit.getText())) {
            new AlertDialog(this).builder()
                    .setContent("确认访客已出楼了吗？")
                    .setNegativeButton("否，我点错了", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).setPositiveButton("是的", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    outFloor();
                }
            }).show();
        }
    }

    /**
     * Posts the key loan through NetMethod.addBorrowKey with the chosen student's bed and key;
     * onNext handles addBorrowKey by finishing with RESULT_OK.
     */
    private void registBorrowKey() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("name", visit_name.getValue());
        map.put("starttime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("phone", visit_phone.getText());
        map.put("studentkey", registerInfo.get("studentKey") + "");
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        NetMethod.addBorrowKey(this, this, map);
    }

    /**
     * 添加暑假留宿
     */
    private void insertStuSummer() {
        // bedtype falls back to "3" when no bed choice was made, e.g. on the local path. Bed type
        // 1 sends the student's own bed as changebedid and bed type 2 sends none. The fallback
        // sends the bed from RxBus or, when there is none, the student's own bed.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("studentkey", registerInfo.get("studentKey") + "");
        visitrelation = TextUtils.isEmpty(visitrelation) ? "3" : visitrelation;
        map.put("bedtype", visitrelation);//留宿床位 1 ：原床位 2：寝室提供
        switch (visitrelation) {
            case "1":
                map.put("changebedid", registerInfo.get("bedid") + "");
                break;
            case "2":
                break;
            default:
                map.put("changebedid", TextUtils.isEmpty(changebedid) ? registerInfo.get("bedid") + "" : changebedid);
                break;
        }
        // starttime and endtime stay null unless a valid range was picked.
        map.put("starttime", starttime);
        map.put("endtime", endtime);
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("remark", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        map.put("phone", visit_phone.getText());
        HttpPost post = new HttpPost("insertStuSummer", "http://api.dorm-service.example/Apartment/summer/studentsummer/insertstusummer_flatuser", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增访客记录
     */
    private void addVisitRecord() {
        // Sends a new visit for the chosen student's bed and key, with credentialtype and label
        // fixed at 1. memo and fileid are added only when they are non-empty.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("starttime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("name", et_register_name.getText().toString().trim());
        map.put("visitrelation", visitrelation);
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("credentialtype", 1);
        map.put("credential", visit_IDCard.getText());
        map.put("studentkey", registerInfo.get("studentKey") + "");
        map.put("phone", visit_phone.getText());
        map.put("label", 1);
        if (!TextUtils.isEmpty(visit_memo.getText()))
            map.put("memo", visit_memo.getText());
        if (!TextUtils.isEmpty(fileids))
            map.put("fileid", fileids);
        HttpPost post = new HttpPost("addVisitRecord", "https://api.dorm-service.example/Apartment/register/visitrecord/add_record", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增晚归记录
     */
    private void addBacklate() {
        // Sends the late return with picpath from the background upload, or an empty memopath when
        // there were no photos.
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("backlatetime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("name", registerInfo.get("studentName") + "");
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("studentkey", registerInfo.get("studentKey") + "");
        map.put("phone", visit_phone.getText());
        map.put("memopath", !TextUtils.isEmpty(picpath) ? picpath : "");
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        HttpPost post = new HttpPost("addBacklate", "http://api.dorm-service.example/Apartment/register/backlate/add_record", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增晚出记录
     */
    private void addNightout() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("outtime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("name", registerInfo.get("studentName") + "");
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("studentkey", registerInfo.get("studentKey") + "");
        // systemuserid copies whatever getParaMap placed under adminid.
        map.put("systemuserid", map.get("adminid"));
        map.put("phone", visit_phone.getText());
        map.put("memopath", !TextUtils.isEmpty(picpath) ? picpath : "");
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        HttpPost post = new HttpPost("addNightout", "http://api.dorm-service.example/Apartment/register/nightout/insertnight", map);
        manager.doHttpDeal(post);
    }

    private void outFloor() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Closes the shown visit at the current system time.
        map.put("endtime", TimeUtils.getSysTimeS());
        map.put("visitid", visitor.getVisitid());
        HttpPost post = new HttpPost("outFloor", "http://api.dorm-service.example/Apartment/register/visitrecord/out_floor", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增大件登记
     */
    private void insertLarge() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Identifies the student by studentNumber rather than by bed, and sends the items as JSON
        // built by getArticleList.
        map.put("studentnumber", registerInfo.get("studentNumber") + "");
        map.put("articlelist", getArticleList(Tags));
        map.put("phone", visit_phone.getText());
        map.put("inout", inout);
        map.put("addtime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        map.put("fileids", !TextUtils.isEmpty(fileids) ? fileids : "");
        HttpPost post = new HttpPost("insertLarge", "http://api.dorm-service.example/Apartment/register/large/insertlarge", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增违禁记录
     */
    private void insertIllage() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        map.put("roomid", registerInfo.get("roomid") + "");
        // The record type comes from the room selection data, not from a chip.
        map.put("type", registerInfo.get("type") + "");
        map.put("studentkey", registerInfo.get("studentKey") + "");
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("illegaGoodsJson", getArticleList(Tags));
        map.put("phone", visit_phone.getText());
        map.put("addtime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        map.put("imgpaths", !TextUtils.isEmpty(picpath) ? picpath : "");
        HttpPost post = new HttpPost("insertIllage", "http://api.dorm-service.example/Apartment/register/registerillegarecord/add_illegarecord", map);
        manager.doHttpDeal(post);
    }

    /**
     * 返还违禁品
     */
    private void retrunIllage() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Marks the shown record as returned now, using getBorrowkeyId() as the illegal id and the
        // admin from getParaMap as the receiver.
        map.put("backadmin", map.get("adminid"));
        map.put("illegalid", record.getBorrowkeyId());
        map.put("backtime", TimeUtils.getSysTimeS());
        HttpPost post = new HttpPost("retrunIllage", "http://api.dorm-service.example/Apartment/register/registerillegarecord/give_back", map);
        manager.doHttpDeal(post);
    }

    /**
     * 新增异常出入登记
     */
    private void addInoutrecord() {
        Map<String, Object> map = CallWSUtil.getParaMap(this);
        // Sends direction and reason as the chip codes chosen on the form; fileid is added only
        // after an upload.
        map.put("studentkey", registerInfo.get("studentKey") + "");
        map.put("phone", visit_phone.getText());
        map.put("bedid", registerInfo.get("bedid") + "");
        map.put("inout", inout);
        map.put("status", status);
        map.put("addtime", reg_date.getValue().trim() + " " + reg_time.getValue());
        map.put("memo", !TextUtils.isEmpty(visit_memo.getText()) ? visit_memo.getText() : "");
        if (!TextUtils.isEmpty(fileids))
            map.put("fileid", fileids);
        HttpPost post = new HttpPost("addInoutrecord", "http://api.dorm-service.example/Apartment/inout/abnormalinoutrecord/add_inoutrecord", map);
        manager.doHttpDeal(post);
    }

    /**
     * 获取物品和物品数量的json
     */
    private String getArticleList(List<String> list) {
        // Turns name*count tags into a JSON array of objects. For type 2 the tag "desk*2" becomes
        // an object with articlename desk and articlenum 2; for type 10 the keys are itemname and
        // num. Any other type adds an empty object per tag, and an empty list gives "[]". Every
        // tag must contain a star.
        List<Map<String, String>> articlelist = new ArrayList<>();
        Map<String, String> map;
        for (String thing : list) {
            map = new HashMap<>();
            int starIndex = thing.indexOf("*");
            if (type == 2) {
                map.put("articlename", thing.substring(0, starIndex));
                map.put("articlenum", thing.substring(starIndex + 1, thing.length()));
            } else if (type == 10) {
                map.put("itemname", thing.substring(0, starIndex));
                map.put("num", thing.substring(starIndex + 1, thing.length()));
            }
            articlelist.add(map);
        }
        Gson gson = new Gson();
        return gson.toJson(articlelist);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are used; a cancelled dialog or picker leaves the form unchanged.
        if (RESULT_OK == resultCode) {
            if (STUDENTNAME == requestCode && null != data) {
                // The student label gets the number in parentheses when one exists. College and
                // class are joined with no separator and shown only when both are present.
                registerInfo = (Map<String, Object>) data.getSerializableExtra("registerInfo");
                visit_name.setValue(registerInfo.get("studentNumber") != null ? registerInfo.get("studentName") + "(" + registerInfo.get("studentNumber") + ")" : registerInfo.get("studentName") + "");
                visit_dorm.setValue(registerInfo.get("dormpath") != null ? registerInfo.get("dormpath") + "" : "");
                visit_phone.setText(registerInfo.get("phone") != null ? registerInfo.get("phone") + "" : "");
                visit_class.setValue(registerInfo.get("collegeName") != null && registerInfo.get("className") != null ?
                        registerInfo.get("collegeName") + "" + registerInfo.get("className") : "");
            } else if (1024 == requestCode) {
                // Request code 1024 is handled as a photo result through ActivityUtils.setPhoto on
                // pathlist and the adapter.
                ActivityUtils.setPhoto(pathlist, adapter);
            } else if (ADDBACKLAT == requestCode) {
                // Returning OK from the record list after a save starts a fresh entry. The layout
                // is set again, views and listeners are rebound, and items, direction and upload
                // results are cleared; registerInfo and status keep their values.
                setContentView(R.layout.layout_scroll_register);
                findView();
                initView();
                Tags.clear();
                inout = 0;
                picpath = "";
                fileids = "";
            } else if (TAGADD == requestCode) {
                normalTag.setVisibility(View.VISIBLE);
                add_large.setVisibility(View.VISIBLE);
                tv_tip_addTag.setVisibility(View.GONE);
                String thing = data.getStringExtra("thing");
                String number = data.getStringExtra("number");
                // Adding an item that is already listed merges the counts in place: "desk*2" plus
                // desk 3 becomes "desk*5" at the same position. A new name is appended. When
                // merging, number must parse as an integer.
                int dex = -1;
                for (int i = 0; i < Tags.size(); i++) {
                    if (thing.equals(Tags.get(i).substring(0, Tags.get(i).indexOf("*")))) {
                        int intValue = Integer.valueOf(number);
                        number = Integer.valueOf(Tags.get(i).substring(Tags.get(i).indexOf("*") + 1, Tags.get(i).length())) + intValue + "";
                        dex = i;
                        break;
                    }
                }
                if (dex != -1) {
                    Tags.remove(dex);
                    Tags.add(dex, thing + "*" + number);
                } else
                    Tags.add(thing + "*" + number);
                normalTag.setTags(Tags);
            } else if (TAGDELETE == requestCode) {
                String thing = data.getStringExtra("thing");
                String number = data.getStringExtra("number");
                // The dialog returns the text "null" as the item when it was deleted. Removing the
                // last item hides the cloud and shows the add hint again. Any other reply replaces
                // the entry at index with the edited name and count.
                if ("null".equals(thing)) {
                    Tags.remove(index);
                    if (Tags.size() == 0) {
                        normalTag.setVisibility(View.GONE);
                        add_large.setVisibility(View.GONE);
                        tv_tip_addTag.setVisibility(View.VISIBLE);
                    }
                } else {
                    Tags.remove(index);
                    Tags.add(index, thing + "*" + number);
                }
                normalTag.setTags(Tags);
            }
        }
    }

    @Override
    public void preccess(Object res, boolean flag, String methodName) {
        // Callback for NetMethod.uploadPic. On success, the returned ids become fileids and the
        // record for type 0, 2 or 9 is sent; a failed upload sends nothing. The progress dialog is
        // closed in both cases.
        if (flag && "uploadPic".equals(methodName)) {
            fileids = res.toString().trim();
            switch (type) {
                case 0:
                    addVisitRecord();
                    break;
                case 2:
                    insertLarge();
                    break;
                case 9:
                    addInoutrecord();
                    break;
            }
        }
        dismissDialog();
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // Replies are told apart by the method name given with the request. Visit, key, leaving,
        // return and summer-stay replies close the screen with RESULT_OK. The other record types
        // open their record list for ADDBACKLAT, and an OK reply from that list resets this form.
        dismissDialog();
        switch (mothead) {
            case "insertStuSummer":
            case "addBorrowKey":
            case "outFloor":
            case "retrunIllage":
            case "addVisitRecord":
                setResult(RESULT_OK);
                finish();
                break;
            case "addInoutrecord":
            case "insertIllage":
            case "addBacklate":
            case "addNightout":
            case "insertLarge": {
                Intent intent = new Intent(this, BackLateRecordActivity.class);
                intent.putExtra("type", type);
                startActivityForResult(intent, ADDBACKLAT);
                break;
            }
        }
    }

    @Override
    public void onError(Throwable e) {
        // Closes any progress dialog before the base error handling runs.
        dismissDialog();
        super.onError(e);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // registerInfo is saved so onCreate can show the chosen student again; the map must be
        // Serializable for this cast.
        outState.putSerializable("registerInfo", (Serializable) registerInfo);
        outState.putStringArrayList("pathlist", (ArrayList<String>) pathlist);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs NetUtil.uploadPic on a new thread, keeping the upload off the UI thread. The result is
     * posted through handler, so picpath and the request are handled on the thread that owns the
     * views.
     */
    private void ossUpload(final OSS oss, final List<String> path) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                message.obj = NetUtil.uploadPic(oss, path);
                handler.sendMessage(message);
            }
        }).start();
    }
}
