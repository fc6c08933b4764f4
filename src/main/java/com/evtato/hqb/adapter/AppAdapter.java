/*
 * Shows one page of the main function grid and starts the upload services for the four grading
 * entries. The constructor cuts this page's slice of the label array. getView maps each label to
 * an icon and, for grading labels, reads the unsent records from GradeService to show a synced or
 * unsynced state with an upload button. Upload progress is pushed in through the set…Progress
 * methods, which redraw the grid. A click on a cell passes the cell's label to
 * ActivityUtils.funClick. New-message flags arrive through setHaveNew or the push receiver and
 * also trigger a redraw.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.evtato.hqb.R;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.kd.KDGradeSyncService;
import com.evtato.hqb.receiver.ALiYunReceiver;
import com.evtato.hqb.sd.SDGradeSyncService;
import com.evtato.hqb.service.DormSyncFromPadToPCService;
import com.evtato.hqb.service.SyncService;
import com.evtato.hqb.utils.ActivityUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.ImageWithTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Number of cells per page; the constructor uses it to pick this page's slice of the label
     * array.
     */
    public static final int PAGE_SIZE = 6;
    private PackageManager pm; //包管理器
    private List<String> mList;
    private Context mContext;
    private int page;//第几页
    /**
     * The four progress values are static, so a value set through any adapter instance shows on
     * every page's adapter, including ones built later. -1 means there is no progress to show, and
     * getView applies a value only when it is above -1.
     */
    private static int progress = -1;
    private static int roomcheckprogress = -1;
    private static int kdprogress = -1;
    private static int sdprogress = -1;
    /**
     * New-message flags keyed by an integer slot; getView reads slot 7 for the personnel change
     * cell, and the push receiver sets slot 4.
     */
    private HashMap<Integer, Boolean> haveNew;
    private GradeService service;

    /**
     * Replaces the whole flag map rather than merging into it, then redraws.
     */
    public void setHaveNew(HashMap<Integer, Boolean> haveNew) {
        this.haveNew = haveNew;
        notifyDataSetChanged();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public AppAdapter(Context context, String[] list, int page) {
        super();
        mContext = context;
        pm = context.getPackageManager();//初始化包管理器
        this.page = page;

        mList = new ArrayList<>();
        service = new GradeService(mContext);

        // Copies list[page*6] up to list[page*6+5], stopping at the array end. With 14 labels,
        // page 2 gets indices 12 and 13 only, and a page past the end gets an empty list.
        for (int i = page * PAGE_SIZE; i < list.length && i < (PAGE_SIZE + page * PAGE_SIZE); i++) {
            mList.add(list[i]);
        }
        haveNew = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置宿舍考评上传进度
     */
    public void setProgress(int progress) {
        // Writes the shared static value and redraws; the cell uses it only while it still has
        // unsent records.
        this.progress = progress;
        notifyDataSetChanged();
    }

    /**
     * 设置寝室检查上传进度
     * @param roomcheckprogress
     */
    public void setRoomProgress(int roomcheckprogress) {
        this.roomcheckprogress = roomcheckprogress;
        notifyDataSetChanged();
    }

    /**
     * 设置宿舍检查上传进度
     * @param progress
     */
    public void setKDProgress(int progress){
        this.kdprogress = progress;
        notifyDataSetChanged();
    }

    public void setSDProgress(int progress){
      this.sdprogress = progress;
        notifyDataSetChanged();

    }


    /**
     * On any push notification, marks slot 4 as new and redraws the grid.
     */
    ALiYunReceiver receiver = new ALiYunReceiver() {
        @Override
        protected void onNotification(Context context, String title, String summary, Map<String, String> map) {
            super.onNotification(context, title, summary, map);
            haveNew.put(4, true);
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Cell views are reused, so each bind below sets the label and icon again.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout
                                                                        .item_gridview_main, parent, false);

        }
        final ImageWithTextView itv = (ImageWithTextView) convertView.findViewById(R.id
                .item_main);
        itv.setTextViewText(mList.get(position));

        switch (mList.get(position)) {
            case "借钥匙":
                itv.setImageResource(R.drawable.borrow_key);
                break;
            case "失物招领":
                itv.setImageResource(R.drawable.articles_found);
                break;
            case "人员变动记录":
                itv.setImageResource(R.drawable.personnel_change);
                // The badge turns on when either saved business入住 or business退宿 text is non-empty.
                // An entry in slot 7 is checked afterwards and overrides this either way, so
                // setHaveNew can clear the badge even while those preferences are set.
                if (!TextUtils.isEmpty(SharePreUtils.read(mContext, "business入住")) || !TextUtils.isEmpty
                        (SharePreUtils.read(mContext, "business退宿"))) {
                    itv.setNewMessage(true);
                }
                if (haveNew.get(7) != null) {
                    itv.setNewMessage(haveNew.get(7));
                }
                break;
            case "大宗物品出入登记":
                itv.setImageResource(R.drawable.valuables_outdoor);
                break;
            case "访客登记":
                itv.setImageResource(R.drawable.registerforvistor);
                break;
            case "假期留宿名单":
                itv.setImageResource(R.drawable.stay_record);
                break;
            case "报修系统":
                itv.setImageResource(R.drawable.repairsystem);
                break;
            case "晚归":
                itv.setImageResource(R.drawable.registerforlater);
                break;
            case "晚出":
                itv.setImageResource(R.drawable.nightout);
                break;
            case "违章物品管理":
                itv.setImageResource(R.drawable.stay_record);
                break;
            case "异常出入登记":
                itv.setImageResource(R.drawable.inout);
                break;
            case "报到登记":
                itv.setImageResource(R.drawable.sd_registeration);
                break;
            case "报到记录":
                itv.setImageResource(R.drawable.grade_record);
                break;

            case "考评记录":
                itv.setImageResource(R.drawable.grade_record);
                break;

            case "宿舍花名册":
                itv.setImageResource(R.drawable.dorm_info);
                break;

            case "宿舍考评":
                itv.setImageResource(R.drawable.grade);
                itv.setSyncVisbility(true);
                // Type 0 records not yet sent for the signed-in adminid decide the state: any such
                // record gives the unsynced state with an upload button, and an empty or null
                // result gives the synced state.
                List<Map<String, Object>> kdlist = service.getNotSyncGrade(SharePreUtils.read(mContext,
                        "adminid"), 0);
                if (kdlist != null && kdlist.size() != 0) {
                    itv.isSync(false);
                    if (progress > -1) {
                        itv.setProgress(progress);
                    }
                    itv.setOnSyncClickListener(new ImageWithTextView.OnSyncClickListener() {
                        @Override
                        public void onSyncClick() {
                            // Upload needs a network; without one only a toast is shown and no
                            // service starts. Each tap starts the service and shows the progress
                            // bar at once.
                            if (NetUtil.isCheckNet(mContext)) {
                                Intent intent = new Intent(mContext, SyncService.class);
                                mContext.startService(intent);
                                itv.setProgressVisbility(true);
                            } else {
                                Toast.makeText(mContext, "请联网后再上传", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    itv.isSync(true);
                }
                break;
            case "寝室检查":
                itv.setImageResource(R.drawable.grade);
                itv.setSyncVisbility(true);
                // Same pattern as the evaluation cell but for type 1 records, with
                // DormSyncFromPadToPCService doing the upload and the progress bar hidden until a
                // tap.
                final List<Map<String, Object>> roomlist = service.getNotSyncGrade(SharePreUtils.read(mContext,
                        "adminid"), 1);
                if (roomlist != null && roomlist.size() != 0) {
                    if(roomlist.size()>0){
                    itv.isSync(false);
                        itv.setProgressVisbility(false);
                        if (roomcheckprogress > -1) {
                            itv.setProgress(roomcheckprogress);
                        }
                        itv.setOnSyncClickListener(new ImageWithTextView.OnSyncClickListener() {
                            @Override
                            public void onSyncClick() {
                                if (NetUtil.isCheckNet(mContext)) {
                                    Intent intent = new Intent(mContext, DormSyncFromPadToPCService.class);
                                    mContext.startService(intent);
                                    itv.setProgressVisbility(true);
                                } else {
                                    Toast.makeText(mContext, "请联网后再上传", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    itv.isSync(true);
                }
                break;

            case "宿舍检查":
                itv.setImageResource(R.drawable.grade);
                itv.setSyncVisbility(true);
                // This cell and the next fetch their unsent lists with no adminid argument and
                // start KDGradeSyncService or SDGradeSyncService respectively.
                List<Map<String, Object>> kdroomlist = service.getKDNotSyncGrade();
                if (kdroomlist != null && kdroomlist.size() != 0) {
                    itv.isSync(false);
                    if (kdprogress > -1) {
                        itv.setProgress(kdprogress);
                    }
                    itv.setOnSyncClickListener(new ImageWithTextView.OnSyncClickListener() {
                        @Override
                        public void onSyncClick() {
                            if (NetUtil.isCheckNet(mContext)) {
                                Intent intent = new Intent(mContext, KDGradeSyncService.class);
                                mContext.startService(intent);
                                itv.setProgressVisbility(true);
                            } else {
                                Toast.makeText(mContext, "请联网后再上传", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    itv.isSync(true);
                }
                break;

            case "寝室考评":
                itv.setImageResource(R.drawable.grade);
                itv.setSyncVisbility(true);
                List<Map<String, Object>> sdroomlist = service.getSDNotSyncGrade();
                if (sdroomlist != null && sdroomlist.size() != 0) {
                    itv.isSync(false);
                    if (sdprogress > -1) {
                        itv.setProgress(sdprogress);
                    }
                    itv.setOnSyncClickListener(new ImageWithTextView.OnSyncClickListener() {
                        @Override
                        public void onSyncClick() {
                            if (NetUtil.isCheckNet(mContext)) {
                                Intent intent = new Intent(mContext, SDGradeSyncService.class);
                                mContext.startService(intent);
                                itv.setProgressVisbility(true);
                            } else {
                                Toast.makeText(mContext, "请联网后再上传", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    itv.isSync(true);
                }
                break;

            default:
                break;
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // arg2 is the position within this page, which is also the index into mList, so the label
        // passed on is that of the tapped cell.
        int pos = getPage() * PAGE_SIZE + arg2;
        ActivityUtils.funClick(mContext, mList.get(arg2));
    }
}
