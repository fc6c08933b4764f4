/*
 * Binds LendKey records into list rows whose layout, labels and action button depend on the
 * record's type. Confirming a row's action dialog stores the target position in listindex (and,
 * for types 1 and 10, the row view in item) before a NetMethod request is sent with this adapter
 * as the listener. onNext then matches the method name and either animates that row out and
 * removes it, or marks the key as status 2 and redraws. Each confirm overwrites these shared
 * fields, so one pending action is tracked at a time. The context must be a BaseActivity, and type
 * 7 rows also need a StuChangeRecordActivity.
 */
package com.evtato.hqb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.BorrowKeyActivity;
import com.evtato.hqb.activity.ChangeInfoActivity;
import com.evtato.hqb.activity.InfoDiaglogActivity;
import com.evtato.hqb.activity.InformationActivity;
import com.evtato.hqb.activity.StuChangeRecordActivity;
import com.evtato.hqb.activity.VisitRejisterActivity;
import com.evtato.hqb.entity.LendKey;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetMethod;
import com.evtato.hqb.utils.StringUtils;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.TagCloudView;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class LendKeyAdapter extends BaseAdapter implements HttpOnNextListener {

    /**
     * Backing list, held by reference; getCount and getItem read it directly, and removals after a
     * successful return act on it.
     */
    private List<LendKey> list;
    private Context mContext;
    private LayoutInflater inflater;

    private Intent intent;
    /**
     * Row view of the entry whose return was last started from a type 1 or type 10 row.
     * removeItemWithAnim animates this view out, so it must be set before a removal reply arrives.
     */
    private View item;
    /**
     * Position of the entry targeted by the last confirmed action. It is looked up with indexOf at
     * confirm time, so it reflects the list as it stands then.
     */
    private int listindex;
    /**
     * Becomes true once a type 7 row with isOld 0 is bound. While it is true, later old rows no
     * longer clear the red point; setList resets it for a fresh pass.
     */
    Boolean hasnew = false;



    public LendKeyAdapter(List<LendKey> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);

    }

    /**
     * Swaps the backing list and resets hasnew so red-point tracking restarts. It does not call
     * notifyDataSetChanged itself.
     */
    public void setList(List<LendKey> list) {
        hasnew=false;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        // Row views are looked up once per inflated layout and cached in a ViewHolder kept as the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.lendkey_item, null);

            holder.iv_head = (ImageView) convertView.findViewById(R.id.item_head);
            holder.rl_time = (RelativeLayout) convertView.findViewById(R.id.rl_time);
            holder.lend_info = (ImageView) convertView.findViewById(R.id.lend_info);
            holder.tv_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.tv_date = (TextView) convertView.findViewById(R.id.item_date);
            holder.tv_flag = (TextView) convertView.findViewById(R.id.item_flag);
            holder.tv_roompath = (TextView) convertView.findViewById(R.id.item_roompath);
            holder.tv_name = (TextView) convertView.findViewById(R.id.item_lendname);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.item_phone);
            holder.returnkey = (ImageView) convertView.findViewById(R.id.returnkey);
            holder.tagview = (TagCloudView) convertView.findViewById(R.id.item_Tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The record is read from the list at this position on every bind, so a row always matches
        // the list's current order.
        final LendKey lend = list.get(position);


        // Both time fields come from the map TimeUtils.compareTime returns for the start time,
        // read under the keys "date" and "time". An empty start time blanks both fields, so a
        // recycled row shows no stale time.
        if (!TextUtils.isEmpty(lend.getStartTime())) {
            holder.tv_time.setText(TimeUtils.compareTime(lend.getStartTime()).get("date"));
            holder.tv_date.setText(TimeUtils.compareTime(lend.getStartTime()).get("time"));
        } else {
            holder.tv_time.setText("");
            holder.tv_date.setText("");
        }

        holder.tv_name.setText(!TextUtils.isEmpty(lend.getName()) ? lend.getName() : "");
        holder.tv_phone.setText(!TextUtils.isEmpty(lend.getPhone()) ? lend.getPhone() : "");

        // The head view's tag remembers the URL last loaded into it, so binding the same URL
        // object again skips a reload. An empty URL shows the default head image instead.
        if (!TextUtils.isEmpty(lend.getHeadurl()) && holder.iv_head.getTag() != lend.getHeadurl()) {
            ((BaseActivity) mContext).loader.displayImage(lend.getHeadurl(), holder.iv_head, ((BaseActivity) mContext).optionCircle);
            holder.iv_head.setTag(lend.getHeadurl());
        } else if (TextUtils.isEmpty(lend.getHeadurl())) {
            holder.iv_head.setImageResource(R.drawable.head_boy);
        }

        switch (lend.getType()) {
            // For a key loan, the head is fixed at 122 by 122 pixels with a 50 pixel right margin.
            // The flag text shows student when flag is 1 and non-student otherwise, and the button
            // depends on the loan's status.
            case 1://借钥匙
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.width = 122;
                params.height = 122;
                params.setMargins(0,0,50,0);

                holder.tv_flag.setText(lend.getFlag()==1?"学生":"非学生");
                holder.tv_roompath.setText(!TextUtils.isEmpty(lend.getRoomPath()) ? lend.getRoomPath() : "");
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_flag.setGravity(Gravity.CENTER);
                holder.tv_roompath.setVisibility(View.VISIBLE);
                holder.iv_head.setLayoutParams(params);

                // A returned loan shows a disabled returned icon. Otherwise, num 0 gives a button
                // that opens InformationActivity with request code 0, and any other num offers a
                // key return.
                if ("已归还".equals(lend.getStatusName())) {
                    holder.returnkey.setImageResource(R.drawable.returned);
                    holder.returnkey.setFocusable(false);
                    holder.returnkey.setEnabled(false);
                } else if (lend.getNum() == 0) {//num为0时显示注册按钮
                    holder.returnkey.setImageResource(R.drawable.register);

                    holder.returnkey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent = new Intent(mContext, InformationActivity.class);
                            intent.putExtra("student", lend);
                            ((BaseActivity) mContext).startActivityForResult(intent,0);
                        }
                    });
                } else {
                    holder.returnkey.setImageResource(R.drawable.returnkey);
                    holder.returnkey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Records this row's view for the removal animation that runs after
                            // the server replies.
                            item = (View) view.getParent();
                            new AlertDialog(mContext).builder().setRoom((TextUtils.isEmpty(lend.getRoomPath()) ? " " : lend.getRoomPath() + "的"))
                                    .setName("" + lend.getName())
                                    .setContent("")
                                    .setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Flag 1 calls returnKey and flag 2 calls returnNoStu. Any
                                    // other flag sends no request, so nothing is removed.
                                    listindex = list.indexOf(lend);
                                    if (1==lend.getFlag()) {
                                        NetMethod.returnKey(mContext, LendKeyAdapter.this,lend.getBorrowkeyId());
                                    } else if (2==lend.getFlag()) {
                                        NetMethod.returnNoStu(mContext, LendKeyAdapter.this,lend.getBorrowkeyId());
                                    }
                                }
                            }).show();
                        }
                    });
                }
                break;
            case 2://用TagCloudView显示物品
                // The article names are split into tags for the tag cloud, and the action button
                // is hidden.
                List<String> tags = StringUtils.String2List(lend.getArticleAllName());
                holder.returnkey.setVisibility(View.GONE);
                holder.tagview.setVisibility(View.VISIBLE);
                holder.tagview.setTags(tags);
                break;
            // Types 3 and 4 bind the same way: a cover person and a room path, with no action
            // button.
            case 3:
                holder.tv_flag.setText(lend.getCoverpeople());
                holder.tv_roompath.setText(lend.getRoomPath());
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_roompath.setVisibility(View.VISIBLE);
                holder.returnkey.setVisibility(View.GONE);
                break;
            case 4:
                holder.tv_flag.setText(lend.getCoverpeople());
                holder.tv_roompath.setText(lend.getRoomPath());
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_roompath.setVisibility(View.VISIBLE);
                holder.returnkey.setVisibility(View.GONE);
                break;
            case 7:
                // For a type 7 record, isOld 0 is shown in fake bold, and the host activity's red
                // point is turned on for its business name. An older record clears the red point
                // only if no isOld 0 record has been bound since the last setList, so the result
                // depends on bind order.
                if (lend.getIsOld()==0){
                    hasnew=true;
                    holder.tv_flag.getPaint().setFakeBoldText(true);
                    holder.tv_roompath.getPaint().setFakeBoldText(true);
                    holder.tv_phone.getPaint().setFakeBoldText(true);
                    holder.tv_name.getPaint().setFakeBoldText(true);
                    holder.tv_time.getPaint().setFakeBoldText(true);
                    holder.tv_date.getPaint().setFakeBoldText(true);
                    ((StuChangeRecordActivity) mContext).showRedPoint(lend.getBusinessName(), true);
                }else {
                    holder.tv_flag.getPaint().setFakeBoldText(false);
                    holder.tv_roompath.getPaint().setFakeBoldText(false);
                    holder.tv_phone.getPaint().setFakeBoldText(false);
                    holder.tv_name.getPaint().setFakeBoldText(false);
                    holder.tv_time.getPaint().setFakeBoldText(false);
                    holder.tv_date.getPaint().setFakeBoldText(false);
                    if (!hasnew){
                        ((StuChangeRecordActivity) mContext).showRedPoint(lend.getBusinessName(), false);
                    }
                }
                holder.tagview.setVisibility(View.GONE);
                holder.tv_phone.setText(lend.getStudentNumber());
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_flag.setText(lend.getBusinessName());

                holder.tv_roompath.setVisibility(View.VISIBLE);
                String roomPath = lend.getRoomPath();
                if (!TextUtils.isEmpty(roomPath)) {
                    // Keeps the text after the second hyphen: in "A-3-201" the two indexOf calls
                    // give 1 and then 3, so substring(4) is "201". With fewer than two hyphens the
                    // second indexOf returns -1, the start becomes 0 and the whole path is kept.
                    roomPath = roomPath.substring(roomPath.indexOf("-", roomPath.indexOf("-") + 1) + 1, roomPath.length());
                }
                holder.tv_roompath.setText(roomPath);
                // Keystatus 1 offers a return and keystatus 3 a pickup; both confirm through
                // receiveOrRetrun. A success sets the status to 2, which falls into the last
                // branch and hides the button.
                if (lend.getKeystatus()==1) {//已领取，显示归还钥匙按钮
                    holder.returnkey.setVisibility(View.VISIBLE);
                    holder.returnkey.setImageResource(R.drawable.returnkey);
                    holder.returnkey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog(mContext).builder()
                                    .setContent("确认归还钥匙")
                                    .setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).setPositiveButton("归还", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listindex=list.indexOf(lend);
                                    NetMethod.receiveOrRetrun(mContext,LendKeyAdapter.this,lend);
                                }
                            }).show();
                        }
                    });
                } else if (lend.getKeystatus()==3){//待领取，显示注册按钮
                    holder.returnkey.setVisibility(View.VISIBLE);
                    holder.returnkey.setImageResource(R.drawable.register);
                    holder.returnkey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new AlertDialog(mContext).builder()
                                    .setContent("确认领取钥匙")
                                    .setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).setPositiveButton("领取", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listindex=list.indexOf(lend);
                                    NetMethod.receiveOrRetrun(mContext,LendKeyAdapter.this,lend);
                                }
                            }).show();
                        }
                    });
                }  else {//其他状态不显示按钮
                    holder.returnkey.setVisibility(View.GONE);
                }

                break;
            case 8:
                // Type 8 hides the time block, button and tags, and gives the head 122 pixels with
                // 100 pixel side margins. It shows the start time in the flag field.
                LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params8.width = 122;
                params8.height = 122;
                params8.setMargins(100,0,100,0);
                holder.iv_head.setLayoutParams(params8);
                holder.returnkey.setVisibility(View.GONE);
                holder.tagview.setVisibility(View.GONE);
                holder.rl_time.setVisibility(View.GONE);

                holder.tv_phone.setText(lend.getStudentNumber());
                holder.tv_flag.setVisibility(View.VISIBLE);
                holder.tv_flag.setText(lend.getStartTime());

                holder.tv_roompath.setVisibility(View.VISIBLE);
                holder.tv_roompath.setText(lend.getRoomPath());

                break;
            case 9:
                // Tags are built from inoutType 1 or 2 and flag 1 or 2. Other values add nothing,
                // so the tag cloud can end up empty.
                List<String> tag = new ArrayList<String>();
                switch (lend.getInoutType()) {
                    case 1:
                        tag.add("外出");
                        break;
                    case 2:
                        tag.add("进入");
                        break;
                }
                switch (lend.getFlag()) {
                    case 1:
                        tag.add("未带卡");
                        break;
                    case 2:
                        tag.add("其他");
                        break;
                }
                holder.returnkey.setVisibility(View.GONE);
                holder.tagview.setVisibility(View.VISIBLE);
                holder.tagview.setTags(tag);
                break;
            case 10:

                // Flag 2 rows show a room icon and the room path as a name sized to fill its
                // parent, with the phone hidden.
                if (lend.getFlag() == 2) {
                    holder.iv_head.setImageResource(R.drawable.all_room);
                    holder.tv_name.setText(lend.getRoomPath());
                    RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    holder.tv_name.setLayoutParams(params10);
                    holder.tv_phone.setVisibility(View.GONE);
                }
                // isOld 0 enables a button whose confirm calls retrunIllage for this record's
                // borrowkeyId. isOld 1 shows a disabled returned icon.
                if (lend.getIsOld()==0){
                    holder.returnkey.setEnabled(true);
                    holder.returnkey.setImageResource(R.drawable.return_ill);
                    holder.returnkey.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            item = (View) view.getParent();
                            String[] namepath = lend.getRoomPath().split("-");
                            // The dialog shows the person's name, or the room path when the name
                            // is empty.
                            new AlertDialog(mContext).builder().setRoom("确认归还")
                                    .setName(TextUtils.isEmpty(lend.getName()) ? lend.getRoomPath() : lend.getName())
                                    .setContent("的违章物品？")
                                    .setNegativeButton("", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                        }
                                    }).setPositiveButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    listindex = list.indexOf(lend);
                                    NetMethod.retrunIllage(mContext, LendKeyAdapter.this,lend.getBorrowkeyId());
                                }
                            }).show();
                        }
                    });
                }else if (lend.getIsOld()==1){
                    holder.returnkey.setImageResource(R.drawable.returned);
                    holder.returnkey.setFocusable(false);
                    holder.returnkey.setEnabled(false);
                }
                holder.tagview.setVisibility(View.VISIBLE);
                holder.tagview.setTags(StringUtils.String2List(lend.getArticleAllName()));
                break;

        }


        // The info icon opens a detail screen chosen by type. Type 1 goes through ActivityUtils
        // with request code 1. Types 2, 3, 4, 9 and 10 open VisitRejisterActivity, and types 7 and
        // 8 open ChangeInfoActivity, both with the type as the request code. Other types do
        // nothing.
        holder.lend_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (lend.getType()) {
                    case 1:
                        intent = new Intent(mContext, InfoDiaglogActivity.class);
                        intent.putExtra("user", lend);
                        new ActivityUtils((Activity) mContext, intent).start_ActivityForResult(intent, 1);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        intent = new Intent(mContext, VisitRejisterActivity.class);
                        intent.putExtra("entity", lend);
                        intent.putExtra("type",lend.getType());
                        ((BaseActivity) mContext).startActivityForResult(intent, lend.getType());
                        break;
                    case 7:
                    case 8:
                        intent = new Intent(mContext, ChangeInfoActivity.class);
                        intent.putExtra("position", list.indexOf(lend));
                        intent.putExtra("change", lend);
                        intent.putExtra("type", lend.getType());
                        ((BaseActivity) mContext).startActivityForResult(intent, lend.getType());
                        break;
                }
            }
        });

        return convertView;
    }


    @Override
    public void onNext(String resulte, String mothead) {
        switch (mothead) {
            case "returnKey":
                // Animates the recorded row out. When the host is a BorrowKeyActivity, its account
                // field is decremented before being shown.
                removeItemWithAnim(item,listindex);

                //刷新对应标签页的人数
                if (mContext instanceof BorrowKeyActivity)
                    ((BorrowKeyActivity) mContext).tv_lendaccount.setText("" + (--((BorrowKeyActivity) mContext).account));
                break;
            case "returnNoStu":
                removeItemWithAnim(item,listindex);
                if (mContext instanceof BorrowKeyActivity)
                    ((BorrowKeyActivity) mContext).tv_lendaccount.setText("" + (--((BorrowKeyActivity) mContext).account));
                break;
            case "retrunIllage":
                // An illegal-article return only removes the row and leaves the count unchanged.
                removeItemWithAnim(item,listindex);
                break;
            case "receive_key":
            case "return_key":
                // Pickup and return both set keystatus 2 on the recorded entry, which hides its
                // button on redraw.
                list.get(listindex).setKeystatus(2);
                notifyDataSetChanged();
                break;

        }
    }


    /**
     * A failed request leaves the list and rows unchanged.
     */
    @Override
    public void onError(Throwable e) {

    }

    /**
     * Dismisses the host's progress dialog. On a successful response to one of the three removal
     * requests, it removes the recorded row and decrements the count. That path casts the context
     * to BorrowKeyActivity, so it needs that host for those methods.
     */
    public void preccess(final Object res, boolean flag, String methodName) {
        //委托处理请求的返回结果
        ((BaseActivity) mContext).dismissDialog();
        if (!JsonUtils.isSuccess(mContext, res)) {

        } else if ("returnKey".equals(methodName) || "returnNoStu".equals(methodName) || "retrunIllage".equals(methodName)) {
            removeItemWithAnim(item,listindex);
            ((BorrowKeyActivity) mContext).tv_lendaccount.setText("" + (--((BorrowKeyActivity) mContext).account));
        }
    }

    /**
     * Plays roll_out_anim on the given row view. The entry is removed only when the animation
     * ends, using the listindex field as it stands then, followed by a redraw and a "recordDelete"
     * post on RxBus.
     */
    private void removeItemWithAnim(View item, final int position) {
        Animation animation = AnimationUtils.loadAnimation(item.getContext(), R.anim.roll_out_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                list.remove(listindex);
                notifyDataSetChanged();
                //刷新数据
                RxBus.getInstance().post("recordDelete");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        item.startAnimation(animation);

    }

    /**
     * Caches one row's child views; getView stores it as the row view's tag.
     */
    class ViewHolder {
        private ImageView iv_head;
        private RelativeLayout rl_time;
        private ImageView lend_info;
        private TextView tv_time;
        private TextView tv_date;
        private TextView tv_flag;
        private TextView tv_roompath;
        private TextView tv_name;
        private TextView tv_phone;
        private ImageView returnkey;

        private TagCloudView tagview;
    }

}
