/*
 * Lets the user type or pick an item name and a quantity from 1 to 99, then returns them to the
 * calling screen as an activity result. On creation it reads a previous "thing" value and a type
 * from the intent. It then asks the server for the label list when online, or falls back to the
 * copy cached in shared preferences. The view is built only in initView, which runs either from
 * the cache or from onNext once the response arrives. Type 2 shows label group "1" and type 10
 * shows group "2". The quantity lives in the static number field, which numBtnBg keeps in step
 * with tv_number.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.TagCloudView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LargeDialogActivity extends BaseActivity{

    private EditText et_thig;
    private TagCloudView tag_label;
    private LinearLayout ll_tag;
    private TextView tv_number;
    private ImageView add;
    private ImageView reduce;
    private Button addThing;
    private String thing;
    private Button deleteThing;
    private int type;

    /**
     * Static, so every instance shares one value; initView resets it from tv_number's starting
     * text, and numBtnBg then keeps it within 1..99.
     */
    private static int number = 1;
    private List<String>tags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_large_dialog);
        thing = getIntent().getStringExtra("thing");
        type =getIntent().getIntExtra("type",0);
        getTabel();
    }
    /**
     * Online, the request result comes back through onNext, which caches it and calls initView.
     * Offline, the cached JSON under "tabel" is used; with no cache only a toast appears, and
     * initView never runs, so no click listeners are set.
     */
    private void getTabel(){
        if (NetUtil.isCheckNet(this)) {
            Map<String,Object> map= CallWSUtil.getParaMap(this);
            HttpGet getRechareRecord= new HttpGet("getTabel","http://api.campus.example/Apartment/register/labelsetup/get_item_list",map);
            manager.doHttpDeal(getRechareRecord);
        }else {
            if (SharePreUtils.read(this, "tabel") != null) {
                initView(SharePreUtils.read(this, "tabel"));
            }else {
                ShowToast(this, "没有检测到设置的标签，请联网刷新一下");
            }
        }
    }

    private void initView(String resulte) {
        Map<String,List<String>> labelMap = JsonUtils.parseLabel(resulte);
        // Only types 2 and 10 choose a label group and a title; any other type leaves tags unset.
        switch (type){
            case 2:
                if (labelMap.get("1") != null && labelMap.get("1").size() !=0) {
                    tags = labelMap.get("1");
                }else {
                    ShowToast(this, "没有开启的标签");
                }
                ((TextView)findview(R.id.mid_tv)).setText("大宗物品添加");
                break;
            case 10:
                if (labelMap.get("2") != null && labelMap.get("2").size() !=0) {
                    tags = labelMap.get("2");
                }else {
                    ShowToast(this, "没有开启的标签");
                }
                ((TextView)findview(R.id.mid_tv)).setText("违章物品添加");
                break;
        }
        findview(R.id.left_tv).setVisibility(View.GONE);
        findview(R.id.left_iv).setVisibility(View.GONE);
        ((ImageView)findview(R.id.right_iv)).setImageResource(R.drawable.large_close);//关闭按钮
        et_thig = (EditText)findview(R.id.et_thing);//填写物品名称
        tag_label = (TagCloudView)findview(R.id.tag_label);
        ll_tag = (LinearLayout) findview(R.id.ll_tag);
        add = (ImageView)findview(R.id.add);
        add.setOnClickListener(this);
        reduce = (ImageView)findview(R.id.reduce);
        reduce.setOnClickListener(this);
        tv_number = (TextView)findview(R.id.tv_number);
        // Seeds the counter from whatever tv_number shows in the layout, before any saved quantity
        // is restored below.
        number = Integer.valueOf(tv_number.getText().toString());


        addThing = (Button)findview(R.id.btn_addThing);
        addThing.setOnClickListener(this);
        deleteThing = (Button)findview(R.id.btn_deleteThing);
        deleteThing.setOnClickListener(this);


        // The saved value has the form name*count. For example, "chair*3" puts "chair" in the name
        // field, calls numBtnBg(3), and shows the delete button.
        if (!TextUtils.isEmpty(thing)) {//展示之前选中的物品名称和数量
            int d = thing.indexOf("*");//保存的物品名称和数量通过*号隔开
            et_thig.setText(thing.substring(0, d));
            numBtnBg(Integer.valueOf(thing.substring(d+1,thing.length())));
            deleteThing.setVisibility(View.VISIBLE);
        }

        tag_label.setTags(tags);
        // Tapping a tag copies its text into the name field and moves the cursor to the end of it.
        tag_label.setOnTagClickListener(new TagCloudView.OnTagClickListener() {//添加标签点击事件
            @Override
            public void onTagClick(int position) {
                et_thig.setText(tags.get(position));
                et_thig.setSelection(tags.get(position).length());
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.add://增加按钮
                // Pre-increment, so numBtnBg gets the new value. For example, 98 becomes 99, which
                // is clamped to 99 and greys the add icon.
                numBtnBg(++number);
                break;
            case R.id.reduce://减少按钮
                numBtnBg(--number);
                break;
            case R.id.btn_deleteThing:
                Intent intent = new Intent();
                // Delete returns the literal text "null" as the thing and no number extra, so the
                // caller can tell it apart from an added item.
                intent.putExtra("thing", "null");
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_addThing:
                if (TextUtils.isEmpty(et_thig.getText())) {
                    ShowToast(this, "请输入要带出的物品");
                } else {
                    Intent data = new Intent();
                    data.putExtra("thing", et_thig.getText().toString().trim());
                    // The quantity is sent as the displayed CharSequence, not as an int.
                    data.putExtra("number", tv_number.getText());
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            // The close icon finishes without setResult, so the caller receives RESULT_CANCELED.
            case R.id.right_iv:
                finish();
                break;
        }
    }
    /**
     * Clamps the count and swaps the icons. Values 2..98 show both icons active. A value of 1 or
     * less becomes 1 with the reduce icon greyed, and 99 or more becomes 99 with the add icon
     * greyed; for example, 0 shows 1. The text view always shows the clamped value.
     */
    private void numBtnBg(int number) {
        if (1 < number && number < 99) {
            reduce.setImageResource(R.drawable.large_reduce);
            add.setImageResource(R.drawable.large_add);
            this.number = number;
        }else if (1>=number){
            reduce.setImageResource(R.drawable.large_reduce_no);
            number = 1;
            LargeDialogActivity.number = number;
        }else if (99<=number){
            add.setImageResource(R.drawable.large_add_no);
            number = 99;
            LargeDialogActivity.number = number;
        }
        tv_number.setText(number+"");
    }

    @Override
    public void onNext(String resulte,String mothead) {
        super.onNext(resulte,mothead);
        Map<String,Object> map = new HashMap<>();
        map.put("tabel", resulte);//获取到的设置标签的json数据保存到本地
        SharePreUtils.save(map,this);
        initView(resulte);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        finish();
    }
}
