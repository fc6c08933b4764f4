/*
 * Fills a ListView with registration detail rows, one per list entry, each showing the report time
 * and the room. A new row stores its two TextViews in a ViewHolder tag, so recycled rows skip the
 * lookups. An empty or null field shows the placeholder text.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.SDRegistrationRecordDetailBean;

import java.util.List;

/**
 * <p>
 * 报到详情listview适配器
 * <p>
 */

public class SDRegisRecordDetailAdapter extends BaseAdapter {


    private LayoutInflater inflater;

    /**
     * Stored as passed, and getCount reads its size on each call, so caller changes appear after
     * notifyDataSetChanged.
     */
    private List<SDRegistrationRecordDetailBean.ParamBean.EntityBean.ListBean> list;


    private Context context;

    public SDRegisRecordDetailAdapter(Context context,List<SDRegistrationRecordDetailBean.ParamBean.EntityBean.ListBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if(convertView==null){
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.sd_regis_record_detail_listview_item,null);
            holder.time_tv = (TextView) convertView.findViewById(R.id.sd_regisRecordDetail_time_tv);
            holder.flat_tv = (TextView) convertView.findViewById(R.id.sd_regisRecordDetail_flat_tv);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        SDRegistrationRecordDetailBean.ParamBean.EntityBean.ListBean bean = list.get(position);

        // Unlike SDRegisRecordAdapter.setData, the literal string "null" is shown as is here.
        if(!TextUtils.isEmpty(bean.getReportTime())){
            holder.time_tv.setText(bean.getReportTime());
        }else {
            holder.time_tv.setText("暂时没有录入");
        }

        if(!TextUtils.isEmpty(bean.getRoom())){
            holder.flat_tv.setText(bean.getRoom());
        }else {
            holder.flat_tv.setText("暂时没有录入");
        }

        return convertView;
    }


    static class ViewHolder{
        private TextView time_tv;
        private TextView flat_tv;
    }

}
