/*
 * Binds paged search-by-type rows into the full search-result row layout, using a single holder
 * type. onBindViewHolder splits each report time on spaces, showing the first part beside the
 * reported status and the second part in the time field, and uses setData to put placeholder text
 * in for missing room, number and time. An optional click listener reports the clicked row's
 * position at click time.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDSearchByTypeBean;
import com.evtato.hqb.widget.KeyValueTextView;

import java.util.List;

public class SDSearchResultByTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;


    /**
     * Held by reference; getItemCount calls size on it, so it must not be null.
     */
    private List<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> list;

    public SDSearchResultByTypeAdapter(Context context, List<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sd_search_result_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            SDSearchByTypeBean.ParamBean.PageBean.RowsBean bean = list.get(position);
            // Starts as two null slots so a missing report time still leaves an array: timeSrr[1]
            // stays null, String.valueOf turns it into "null", and setData then shows the
            // placeholder.
            String[] timeSrr = new String[2];
            // A value such as "D T" splits into {"D", "T"}; "D" goes to the status line and "T" to
            // the time field.
            if (!TextUtils.isEmpty(bean.getReportTime())) {
                timeSrr = bean.getReportTime().split(" ");
            }
            // A report time counts as present only when its string form is neither empty nor the
            // text "null".
            if (!TextUtils.isEmpty(String.valueOf(bean.getReportTime())) && !"null".equals(String.valueOf(bean.getReportTime()))) {
                ((ViewHolder) holder).regisStatus_tv.setText("已报到");
                ((ViewHolder) holder).regisTime_tv.setText(timeSrr[0]);
            } else {
                ((ViewHolder) holder).regisStatus_tv.setText("未报到");
                ((ViewHolder) holder).regisTime_tv.setText("还未报到");
            }
            ((ViewHolder) holder).name_kvt.setValue(bean.getRealName());
            // Only the last '-'-separated room segment is kept, so "A-3-302" shows "302"; the
            // placeholder has no '-', so it passes through whole.
            String[] srr = setData(bean.getRoom()).split("-");
            ((ViewHolder) holder).domitory_kvt.setValue(srr[srr.length-1]);
            ((ViewHolder) holder).stuNumber_kvt.setValue(setData(bean.getNumber()));
            ((ViewHolder) holder).time_kvt.setValue(setData(String.valueOf(timeSrr[1])));
            if (!TextUtils.isEmpty(bean.getHeadImgUrl())) {
                Glide.with(context).load(bean.getHeadImgUrl()).into(((ViewHolder) holder).avator_iv);
            } else {
                Glide.with(context).load(R.drawable.default_avator).into(((ViewHolder) holder).avator_iv);
            }
            // Attached only if a listener was set before this bind; the position is read with
            // getLayoutPosition when the click happens, not captured at bind time.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Returns the value unless it is empty, null or the literal "null", in which case it returns
     * the placeholder text.
     */
    public String setData(String dataString) {
        return TextUtils.isEmpty(dataString) || "null".equals(dataString) ? "暂时没有录入" : dataString;
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the row's views once, when the layout is inflated, so each bind only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView regisStatus_tv, regisTime_tv;
        private ImageView avator_iv;
        private KeyValueTextView name_kvt, domitory_kvt, stuNumber_kvt, time_kvt;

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

}
