/*
 * Shows registration records in a RecyclerView, with one extra footer row at the end that reports
 * the load-more state. getItemCount is the record count plus one, and getItemViewType treats the
 * last position as the footer. The footer text and progress bar follow isLoading, which callers
 * set before asking for a rebind. Callers add pages through updateList or updateListData. These
 * methods change the shared list in place. Under a GridLayoutManager, the footer spans the whole
 * row.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDRegisRecordBean;
import com.evtato.hqb.widget.KeyValueTextView;

import java.util.List;

public class SDRegisRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Only these two values come from getItemViewType, and onCreateViewHolder handles only them.
     */
    static final int TYPE_ITEM = 0;//普通Item View
    static final int TYPE_FOOTER = 1;//底部FootView


    private boolean hasMore = true;//默认有更多数据
    private boolean fadeTips = false;//隐藏“加载更多”
    private boolean startLoadMore = false;

    //0:可加载 1:加载中 2:没有更多 3:无网络
    private int isLoading = 0;



    /**
     * Stored as passed, so resetData and the update methods change the caller's list too.
     */
    private List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> list;

    private LayoutInflater inflater;
    private Context context;

    private OnItemClickListener mOnItemClickListener;
    /**
     * Set in onAttachedToRecyclerView and read by GridSpanSizeLookup to get the span count.
     */
    private GridLayoutManager gridManager;
    private GridSpanSizeLookup mGridSpanSizeLookup;

    public SDRegisRecordAdapter(Context context,List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> list,boolean hasMore) {
        this.context = context;
        this.list = list;
        this.hasMore = hasMore;
        inflater = LayoutInflater.from(context);
    }

    public boolean isStartLoadMore() {
        return startLoadMore;
    }

    public void setStartLoadMore(boolean startLoadMore) {
        this.startLoadMore = startLoadMore;
    }

    public int getIsLoading() {
        return isLoading;
    }

    public void setIsLoading(int isLoading) {
        this.isLoading = isLoading;
    }

    public List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> getList() {
        return list;
    }

    public void setList(List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> list) {
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            // Both layouts are inflated with a null parent, so the layout parameters of the root
            // of the inflated layout are not applied.
            View view = inflater.inflate(R.layout.sd_search_result_item,null);
            holder = new ViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View footView = inflater.inflate(R.layout.sd_recyclerview_load_layout,null);
            FooterViewHolder footerViewHolder = new FooterViewHolder(footView);
            holder = footerViewHolder;
        }
        return holder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            // Record positions run from 0 to list.size() - 1 because the footer takes the last
            // position, so the position indexes the list directly.
            SDRegisRecordBean.ParamBean.PageBean.RowsBean bean = list.get(position);

            // Starts as two nulls. When there is no reportTime, timeSrr[1] stays null and setData
            // shows the placeholder.
            String [] timeSrr = new String[2];
            if(!TextUtils.isEmpty(bean.getReportTime())){
                // reportTime is expected as a date and a time separated by a space. The first
                // piece goes to the status time, and the second piece goes to the time field.
                timeSrr = bean.getReportTime().split(" ");
            }

            // String.valueOf turns a null reportTime into "null", so both a null and a literal
            // "null" string count as not registered.
            if (TextUtils.isEmpty(String.valueOf(bean.getReportTime())) || "null".equals(String.valueOf(bean.getReportTime()))){
                ((ViewHolder)holder).regisStatus_tv.setText("未报到");
                ((ViewHolder)holder).regisTime_tv.setText("还未报到");
            }else {
                ((ViewHolder)holder).regisStatus_tv.setText("已报到");
                ((ViewHolder)holder).regisTime_tv.setText(timeSrr[0]);
            }



            ((ViewHolder)holder).name_kvt.setValue(setData(bean.getRealName()));


            // The room is split on "-" and the fourth piece is shown. For "a-b-c-d" it shows "d".
            // The room needs at least four pieces.
            String[] srr = bean.getRoom().split("-");
            ((ViewHolder)holder).domitory_kvt.setValue(setData(srr[3]));

            ((ViewHolder)holder).stuNumber_kvt.setValue(setData(bean.getNumber()));

            ((ViewHolder)holder).time_kvt.setValue(setData(timeSrr[1]));


            if(!TextUtils.isEmpty(bean.getHeadImgUrl())){
                Glide.with(context).load(bean.getHeadImgUrl()).into(((ViewHolder)holder).avator_iv);
            }else {
                Glide.with(context).load(R.drawable.default_avator).into(((ViewHolder)holder).avator_iv);
            }
            // The listener is attached only on binds that happen after setOnItemClickListener.
            // getLayoutPosition is read at click time, so the callback gets the row's current
            // position.
            if(mOnItemClickListener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView,pos);
                    }
                });
            }




        }else if(holder instanceof FooterViewHolder){

            ((FooterViewHolder)holder).tv.setVisibility(View.VISIBLE);

            // A value outside 0–3 leaves the footer text and the progress bar as a recycled footer
            // had them.
            if (isLoading == 0){
                ((FooterViewHolder)holder).progressBar.setVisibility(View.GONE);
                ((FooterViewHolder)holder).tv.setText("上拉加载更多数据");

            }else if(isLoading == 1){
                ((FooterViewHolder)holder).tv.setText("正在加载数据");
                ((FooterViewHolder)holder).progressBar.setVisibility(View.VISIBLE);

            }else if(isLoading == 2){
                ((FooterViewHolder)holder).progressBar.setVisibility(View.GONE);
                ((FooterViewHolder)holder).tv.setText("没有更多数据了");

            }else if(isLoading == 3){
                ((FooterViewHolder)holder).progressBar.setVisibility(View.GONE);
                ((FooterViewHolder)holder).tv.setText("没有网络连接，无法显示数据");
            }

        }
    }


    public boolean isFadeTips() {
        return fadeTips;
    }

    /**
     * Clears the list without notifying, so the caller must notify the RecyclerView afterwards.
     */
    public void resetData(){
        list.clear();
    }

    /**
     * 上啦加载更多数据
     * @param newList 传入数据
     * @param pageNum 当前页从0开始
     */
    public void updateListData(List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> newList,int pageNum){
        // pageNum 0 replaces the list, pageNum 1 leaves it unchanged, and any other value appends.
        // For example, 10 records with pageNum 2 and 10 new records give 20 records.
        if(newList!=null){
            if(pageNum==0){
                list.clear();
                list.addAll(newList);
            }else if(pageNum!=1) {
                list.addAll(newList);
            }
        }
        // This runs even when newList is null. It marks positions 0 to list.size() - 1 as changed,
        // which leaves out the footer position.
        notifyItemRangeChanged(0, list.size());
    }
    /**
     * 上啦加载更多
     * @param newList 传入数据
     * @param hasMore 是否有更多？
     */
    public void updateList(List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> newList,boolean hasMore){
        if(newList!=null){
            list.addAll(newList);
        }

        // Stored for callers, followed by a full rebind that also refreshes the footer.
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }




    @Override
    public int getItemViewType(int position) {
        // With an empty list, position 0 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return list.size()+1;
    }

    /**
     * 获取真实的最后一个位置
     * @return
     */
    public int getRealLastPosition(){
        // Equals the footer's position, one past the last record.
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if(manager instanceof GridLayoutManager){
            gridManager = (GridLayoutManager) manager;
            // The lookup is created once and reused if the adapter is attached again.
            if(mGridSpanSizeLookup==null){
                mGridSpanSizeLookup = new GridSpanSizeLookup();
            }
            gridManager.setSpanSizeLookup(mGridSpanSizeLookup);
        }
    }

    /**
     * 普通item占1份，加载更多的item跨满整行
     */
    class GridSpanSizeLookup extends GridLayoutManager.SpanSizeLookup{
        @Override
        public int getSpanSize(int position) {
            // Example: with 5 records, position 5 is the footer and takes every span, while
            // positions 0–4 take one span each.
            return (list.size() == position)? gridManager.getSpanCount():1;
        }
    }

    /**
     * 设置值，如果无值则为"暂时没有录入"
     *
     * @param dataString
     * @return
     */
    public String setData(String dataString) {
        // TextUtils.isEmpty is true for null, so null, empty and the literal "null" all give the
        // placeholder.
        if (TextUtils.isEmpty(dataString) || ("null").equals(dataString)) {
            return "暂时没有录入";
        } else {
            return dataString;
        }
    }



    public class FooterViewHolder extends RecyclerView.ViewHolder{
        ContentLoadingProgressBar progressBar;
        TextView tv;
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ContentLoadingProgressBar) itemView.findViewById(R.id.sd_recyclerView_load_foot_item_progressbar);
            tv = (TextView) itemView.findViewById(R.id.sd_recyclerView_load_foot_item_tv);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView avator_iv;

        private TextView regisStatus_tv;

        private TextView regisTime_tv;

        private KeyValueTextView name_kvt;

        private KeyValueTextView domitory_kvt;

        private KeyValueTextView stuNumber_kvt;

        private KeyValueTextView time_kvt;


        public ViewHolder(View itemView) {
            super(itemView);
            regisStatus_tv = (TextView) itemView.findViewById(R.id.sd_searchResultItem_regisStatus_tv);
            regisTime_tv = (TextView) itemView.findViewById(R.id.sd_searchResultItem_regisTime_tv);

            avator_iv = (ImageView) itemView.findViewById(R.id.sd_searchResultItem_avator_iv);
            name_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItem_name_tv);
            domitory_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItem_domitory_tv);
            stuNumber_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItem_stuNumber_tv);
            time_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItem_time_tv);

        }
    }

    /**
     * 定义点击回调接口
     */
    public interface OnItemClickListener {
        void onItemClick(View view , int position);
    }

    /**
     * Must be set before rows are bound, because rows bound earlier get no click handler.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
