/*
 * Shows visitor records in a RecyclerView with an optional load-more footer after the last row,
 * and lets staff mark a visiting visitor as having left. getItemViewType, getItemCount, isFooter
 * and the grid span lookup all treat position vlist.size() as the footer exactly when
 * mIsFooterEnable is set, and setFooterView toggles that flag with matching insert and remove
 * notifications. A long press on a visiting row opens a confirmation dialog; confirming calls
 * outFloor, which posts the visit id under a tag built from it, and onNext uses that tag to find
 * and remove the row. The context must be both a BaseActivity, for image loading and HTTP, and a
 * VisitActivity, which starts the register screen.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.VisitActivity;
import com.evtato.hqb.activity.VisitRejisterActivity;
import com.evtato.hqb.entity.Visiter;
import com.evtato.hqb.retrofit_rx.Api.HttpPost;
import com.evtato.hqb.retrofit_rx.http.HttpManager;
import com.evtato.hqb.retrofit_rx.listener.HttpOnNextListener;
import com.evtato.hqb.utils.CallWSUtil;
import com.evtato.hqb.utils.TimeUtils;
import com.evtato.hqb.widget.KeyValueTextView;
import com.evtato.hqb.widget.dialog.AlertDialog;

import java.util.List;
import java.util.Map;

public class VisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HttpOnNextListener {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    private Context context;
    /**
     * Whether a footer row follows the data; starts false, is changed only by setFooterView, and
     * every position and count method consults it.
     */
    private boolean mIsFooterEnable;
    /**
     * Layout resource inflated for the footer row; set by setFooterView together with the flag.
     */
    protected int footerViewRes;
    private GridLayoutManager gridManager;
    private GridSpanSizeLookup mGridSpanSizeLookup;
    private List<Visiter> vlist;
    /**
     * Read only when the footer is bound: true hides the progress bar and shows the end text.
     */
    private boolean noMore = false;
    /**
     * Chooses the footer text when it is bound; neither setter calls a notify method, so a change
     * appears only once the footer is bound again.
     */
    private boolean noNet = false;

    //首先，通过构造函数把数据集传递进来
    public VisitAdapter(Context context, List<Visiter> myDataset) {
        vlist = myDataset;
        this.context = context;
        mIsFooterEnable = false;
    }

    /**
     * Swaps the list reference without calling a notify method, so the caller must notify for the
     * new rows to show.
     */
    public void setVlist(List<Visiter> vlist) {
        this.vlist = vlist;
    }

    public List<Visiter> getVlist() {
        return vlist;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public void setNoNet(boolean noNet) {
        this.noNet = noNet;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits one past the last data row: with 5 visitors and the footer on, positions
        // 0 to 4 are items and 5 is the footer.
        int footerPosition = vlist.size();
        return (footerPosition == position && mIsFooterEnable) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_FOOTER && mIsFooterEnable) {
            // Inflated without a parent, so the footer is given full-width, wrap-content layout
            // params explicitly.
            View view = LayoutInflater.from(parent.getContext()).inflate(getFooterView(), null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = new FooterViewHolder(view);
        } else {
            // Also inflated without a parent, so the root element's layout_ attributes from the
            // XML are not applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor, null);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    //然后，将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderp, final int position) {
        if (holderp instanceof ItemViewHolder) {
            if (vlist != null && vlist.size() > 0) {

                final Visiter visiter = vlist.get(position);
                ((ItemViewHolder) holderp).item_visit_name.setValue(visiter.getPeopleName());
                // A room path like "A-3-302" shows its last two segments, "3-302"; an empty path
                // leaves the dorm value unchanged.
                if (!TextUtils.isEmpty(visiter.getRoomPath())) {
                    String[] path = visiter.getRoomPath().split("-");
                    ((ItemViewHolder) holderp).item_visit_dorm.setValue(path[path.length - 2] + "-" + path[path.length - 1]);
                }
                // An empty photo path shows the bundled head image; otherwise the hosting
                // BaseActivity's loader and display options fetch the photo.
                if (TextUtils.isEmpty(visiter.getPhotoPath())) {
                    ((ItemViewHolder) holderp).item_visit_head.setImageResource(R.drawable.head_boy);
                } else {
                    ((BaseActivity) context)
                            .loader
                            .displayImage(visiter.getPhotoPath(),
                                    ((ItemViewHolder) holderp).item_visit_head,
                                    ((BaseActivity) context).options);
                }

                ((ItemViewHolder) holderp).item_visit_relation.setValue(visiter.getAtionName());


                // Status 1 means the visitor has left: the time key is relabelled and the end time
                // shown. Any other status counts as still visiting, shows the start time and
                // enables the long-press checkout.
                if (1 == visiter.getStatus()) {
                    ((ItemViewHolder) holderp).item_visit_status.setText("已出楼");
                    ((ItemViewHolder) holderp).item_visit_startTime.setKey("出楼时间");
                    ((ItemViewHolder) holderp).item_visit_status.setBackgroundResource(R.drawable.status_visited);
                    ((ItemViewHolder) holderp).item_visit_startTime.setValue(TimeUtils.getHourFormatLocal(visiter.getEndTime()));
                    ((ItemViewHolder) holderp).item_visit_date.setText(TimeUtils.getDateFormatLocal(visiter.getEndTime()));
                    // a recycled view may still carry the long-click of a visitor still in the building
                    ((ItemViewHolder) holderp).rl_visit.setOnLongClickListener(null);

                } else {
                    ((ItemViewHolder) holderp).item_visit_status.setText("访问中");
                    ((ItemViewHolder) holderp).item_visit_status.setBackgroundResource(R.drawable.status_visiting);
                    ((ItemViewHolder) holderp).item_visit_startTime.setValue(TimeUtils.getHourFormatLocal(visiter.getStartTime()));
                    ((ItemViewHolder) holderp).item_visit_date.setText(TimeUtils.getDateFormatLocal(visiter.getStartTime()));
                    ((ItemViewHolder) holderp).rl_visit.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // Only the positive button starts the checkout request; the negative
                            // button's handler is empty.
                            new AlertDialog(context).builder().setContent("确认访客已出楼了吗？")
                                    .setNegativeButton("否，我点错了", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setPositiveButton("是的", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // the bound position goes stale once earlier items are removed
                                    int current = holderp.getAdapterPosition();
                                    outFloor(current != RecyclerView.NO_POSITION ? current : position);

                                }
                            })
                                    .show();
                            // Returning true consumes the long press, so the row's click listener
                            // does not also fire.
                            return true;
                        }
                    });
                }
                ((ItemViewHolder) holderp).rl_visit.setOnClickListener(new View.OnClickListener() {
                                                                           @Override
                                                                           public void onClick(View v) {
                                                                               // Tapping any item row opens the register screen
                                                                               // with this visitor as the "visitor" extra; it is
                                                                               // started through VisitActivity with request code 0.
                                                                               Intent intent = new Intent(context, VisitRejisterActivity.class);
                                                                               intent.putExtra("visitor", visiter);
                                                                               ((VisitActivity) context).startActivityForResult(intent, 0);
                                                                           }
                                                                       }
                );
            }
        } else if (getItemViewType(position) == TYPE_FOOTER) {

            // Footer shows a spinner while more may load, or the text once noMore is set.
            if (noMore) {
                ((FooterViewHolder) holderp).progressBar.setVisibility(View.GONE);
                ((FooterViewHolder) holderp).tv.setVisibility(View.VISIBLE);
            } else {
                ((FooterViewHolder) holderp).progressBar.setVisibility(View.VISIBLE);
                ((FooterViewHolder) holderp).tv.setVisibility(View.GONE);
            }
            // The text reads as an offline notice when noNet is set, otherwise as the end-of-list
            // message.
            if (noNet) {
                ((FooterViewHolder) holderp).tv.setText("暂无网络，可离线添加记录");
            } else {
                ((FooterViewHolder) holderp).tv.setText("已经是全部了!");
            }


        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer when it is enabled; an empty list with the footer on gives
        // a count of 1.
        int count = vlist.size();
        if (mIsFooterEnable) {
            count++;
        }
        return count;
    }

    //显示或隐藏加载更多
    public void setFooterView(int footerViewRes) {

        // A nonzero resource shows the footer: the first time, one insertion is notified at
        // vlist.size(); later calls only swap the resource and refresh everything. Zero hides an
        // enabled footer with one removal at the same position, and does nothing when the footer
        // is already hidden.
        if (footerViewRes != 0) {
            if (!mIsFooterEnable) {
                mIsFooterEnable = true;
                this.footerViewRes = footerViewRes;
                notifyItemInserted(vlist.size());
            } else {
                this.footerViewRes = footerViewRes;
                notifyDataSetChanged();
            }

        } else if (mIsFooterEnable) {
            mIsFooterEnable = false;
            notifyItemRemoved(vlist.size());
        }
    }

    /**
     * Used by the span lookup so the footer can be sized apart from data rows.
     */
    public boolean isFooter(int position) {
        return mIsFooterEnable && (position == vlist.size());
    }

    public int getFooterView() {
        return footerViewRes;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only grid layouts need the lookup; it is created once and reused if the adapter is
        // attached again.
        if (manager instanceof GridLayoutManager) {
            gridManager = ((GridLayoutManager) manager);
            if (mGridSpanSizeLookup == null) {
                mGridSpanSizeLookup = new GridSpanSizeLookup();
            }
            gridManager.setSpanSizeLookup(mGridSpanSizeLookup);
        }
    }


    class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            // With a span count of 3, the footer takes all 3 columns and each visitor row takes 1.
            return isFooter(position) ? gridManager.getSpanCount() : 1;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        KeyValueTextView item_visit_name, item_visit_dorm, item_visit_startTime, item_visit_relation;
        TextView item_visit_status, item_visit_date;
        RelativeLayout rl_visit;
        ImageView item_visit_head;

        public ItemViewHolder(View view) {
            super(view);

            rl_visit = (RelativeLayout) view.findViewById(R.id.rl_visit);
            item_visit_status = (TextView) view.findViewById(R.id.item_visit_status);
            item_visit_date = (TextView) view.findViewById(R.id.item_visit_date);
            item_visit_name = (KeyValueTextView) view.findViewById(R.id.item_visit_name);
            item_visit_dorm = (KeyValueTextView) view.findViewById(R.id.item_visit_dorm);
            item_visit_relation = (KeyValueTextView) view.findViewById(R.id.item_visit_relation);
            item_visit_startTime = (KeyValueTextView) view.findViewById(R.id.item_visit_startTime);
            item_visit_head = (ImageView) view.findViewById(R.id.item_visit_head);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ContentLoadingProgressBar progressBar;
        TextView tv;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.progressbar);
            tv = (TextView) itemView.findViewById(R.id.tv_noMore);
        }
    }

    /**
     * Sends the leave time and visit id for the visitor at pos. The request's tag carries the
     * visit id, so each reply removes its own row.
     */
    private void outFloor(int pos) {

        Map<String, Object> map = CallWSUtil.getParaMap(context);

        // The leave time sent is the current system time from TimeUtils, not the time the row was
        // bound.
        map.put("endtime", TimeUtils.getSysTimeS());
        map.put("visitid", vlist.get(pos).getVisitid());

        // The same "outFloor" + visit id string is the tag onNext compares against, so replies for
        // different visitors can be pending at once.
        HttpPost post = new HttpPost("outFloor" + vlist.get(pos).getVisitid(), "http://ap.example/Apartment/register/visitrecord/out_floor", map);
        // This adapter is the listener, so replies come back through onNext and onError.
        HttpManager manager = new HttpManager(this, (BaseActivity) context);
        manager.doHttpDeal(post);

    }

    @Override
    public void onNext(String resulte, String mothead) {
        // Removes the row whose visit id the tag carries, without checking the reply content.
        for (int i = 0; i < vlist.size(); i++) {
            // Searches by tag rather than reusing the clicked position, since earlier rows may
            // have been removed while the request was pending.
            if (("outFloor" + vlist.get(i).getVisitid()).equals(mothead)) {
                vlist.remove(i);
                // Notifying a single removal shifts the later rows and the footer up by one
                // without rebinding the whole list.
                notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * Leaves the list unchanged, so on failure the visitor still shows as visiting.
     */
    @Override
    public void onError(Throwable e) {

    }
}
