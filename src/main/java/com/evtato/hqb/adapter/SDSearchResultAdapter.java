/*
 * Binds search-result beans into one of two row layouts, chosen for the whole adapter by the type
 * field rather than per item. onCreateViewHolder reads type to build either a full ViewHolder
 * (report status and time, name, room, number, avatar) or a reduced MinusViewHolder (avatar, name,
 * room, number), and onBindViewHolder picks its path by the holder's class. setData puts
 * placeholder text in for missing values on both paths, and an optional click listener reports the
 * clicked row's position at click time.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDManuleRegisResultBean;
import com.evtato.hqb.widget.KeyValueTextView;

import java.util.List;

public class SDSearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Layout selector read only in onCreateViewHolder: 1 gives the reduced layout, any other
     * value, including the default 0, gives the full one. getItemViewType is not overridden, so
     * RecyclerView treats every holder as one kind and may reuse holders built under an earlier
     * value.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Held by reference and read directly by getItemCount and both bind paths, so it must not be
     * null.
     */
    private List<SDManuleRegisResultBean.ParamBean.ListBean> list;

    public SDSearchResultAdapter(Context context, List<SDManuleRegisResultBean.ParamBean.ListBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (type == 1) {
            View view = inflater.inflate(R.layout.sd_search_result_minus_item, parent, false);
            holder = new MinusViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.sd_search_result_item, parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder) {
            final SDManuleRegisResultBean.ParamBean.ListBean bean = list.get(position);

            // A report time counts as present only when its string form is neither empty nor the
            // text "null", which String.valueOf yields for a null reference; only then are the
            // reported status and the raw time shown, otherwise both texts get the not-reported
            // wording.
            if (!TextUtils.isEmpty(String.valueOf(bean.getReportTime())) && !"null".equals(String.valueOf(bean.getReportTime()))) {
                ((ViewHolder) holder).regisStatus_tv.setText("已报到");
                ((ViewHolder) holder).regisTime_tv.setText(String.valueOf(bean.getReportTime()));
            } else {
                ((ViewHolder) holder).regisStatus_tv.setText("未报到");
                ((ViewHolder) holder).regisTime_tv.setText("还未报到");
            }
            ((ViewHolder) holder).time_kvt.setValue(setData(String.valueOf(bean.getReportTime())));
            ((ViewHolder) holder).name_kvt.setValue(bean.getRealName());
            // Only the last '-'-separated segment of the room is shown, so "A-3-302" splits into
            // three parts and shows "302"; the placeholder from setData has no '-', so a missing
            // room shows the whole placeholder.
            String[] srr = setData(bean.getRoom()).split("-");
            ((ViewHolder) holder).domitory_kvt.setValue(srr[srr.length - 1]);
            ((ViewHolder) holder).stuNumber_kvt.setValue(setData(bean.getNumber()));
            // Both branches load into the avatar view, so every bind replaces whatever picture a
            // recycled row still showed, using the default avatar when the URL is empty or null.
            if (!TextUtils.isEmpty(bean.getHeadImgUrl())) {
                Glide.with(context).load(bean.getHeadImgUrl()).into(((ViewHolder) holder).avator_iv);
            } else {
                Glide.with(context).load(R.drawable.default_avator).into(((ViewHolder) holder).avator_iv);
            }
            // The listener is attached only if one was registered before this bind; the position
            // is read at click time with getLayoutPosition rather than captured, so it follows
            // later moves of the row.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, pos);
                    }
                });
            }
        } else if(holder instanceof MinusViewHolder){
            // Reads the same bean fields as the full row, but also passes the name through
            // setData, so a missing name shows the placeholder.
            final SDManuleRegisResultBean.ParamBean.ListBean bean = list.get(position);

            if (!TextUtils.isEmpty(bean.getHeadImgUrl())) {
                Glide.with(context).load(bean.getHeadImgUrl()).into(((MinusViewHolder) holder).minusavator_iv);
            } else {
                Glide.with(context).load(R.drawable.default_avator).into(((MinusViewHolder) holder).minusavator_iv);
            }
            ((MinusViewHolder) holder).minusname_kvt.setValue(setData(bean.getRealName()));
            String[] srr = setData(bean.getRoom()).split("-");
            ((MinusViewHolder) holder).minusdomitory_kvt.setValue(srr[srr.length - 1]);
            ((MinusViewHolder) holder).minusstuNumber_kvt.setValue(setData(bean.getNumber()));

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

    /**
     * Returns the value unchanged unless it is empty, null or the literal "null", in which case it
     * returns the placeholder text.
     */
    public String setData(String dataString) {
        return TextUtils.isEmpty(dataString) || "null".equals(dataString) ? "暂时没有录入" : dataString;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the full row's views once, when the layout is inflated, so each bind only sets
     * values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout status_ll;
        private TextView regisStatus_tv, regisTime_tv;
        private ImageView avator_iv;
        private KeyValueTextView name_kvt, domitory_kvt, stuNumber_kvt, time_kvt;

        public ViewHolder(View itemView) {
            super(itemView);
            status_ll = (LinearLayout) itemView.findViewById(R.id.sd_searchResultItem_status_ll);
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
     * Same lookup for the reduced layout, which has no status or time views.
     */
    public static class MinusViewHolder extends RecyclerView.ViewHolder {
        private ImageView minusavator_iv;
        private KeyValueTextView minusname_kvt, minusdomitory_kvt, minusstuNumber_kvt;

        public MinusViewHolder(View itemView) {
            super(itemView);
            minusavator_iv = (ImageView) itemView.findViewById(R.id.sd_searchResultItemMinus_avator_iv);
            minusname_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItemMinus_name_tv);
            minusdomitory_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItemMinus_domitory_tv);
            minusstuNumber_kvt = (KeyValueTextView) itemView.findViewById(R.id.sd_searchResultItemMinus_stuNumber_tv);
        }
    }
}
