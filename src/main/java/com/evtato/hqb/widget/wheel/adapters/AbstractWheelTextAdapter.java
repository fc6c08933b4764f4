/*
 * Turns an index into an item view for WheelView. Subclasses supply the count and the text.
 * getItem inflates or reuses a view, fills in its text and size, and remembers its TextView.
 */
package com.evtato.hqb.widget.wheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字适配器：子类给出项数和每项文字。
 * 创建过的文字 TextView 都记在 getTestViews() 里，弹框据此把当前项的字放大。
 */
public abstract class AbstractWheelTextAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    protected int itemResourceId;
    protected int itemTextResourceId;
    private int currentItem;
    private int maxsize;
    private int minsize;
    private ArrayList<View> arrayList = new ArrayList<View>();

    /**
     * @param itemResource     每项的布局
     * @param itemTextResource 布局里显示文字的 TextView id，0 表示布局本身就是 TextView
     * @param currentItem      用大字号显示的那一项
     * @param maxsize          当前项字号（sp）
     * @param minsize          其他项字号（sp）
     */
    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                       int currentItem, int maxsize, int minsize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        // Fixed here, because the adapter never learns about later wheel positions; callers resize
        // text themselves through getTestViews.
        this.currentItem = currentItem;
        this.maxsize = maxsize;
        this.minsize = minsize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResourceId, parent, false);
        }
        // With id 0, the inflated root itself must be a TextView.
        TextView textView = (TextView) (itemTextResourceId == 0 ? convertView : convertView.findViewById(itemTextResourceId));
        textView.setText(getItemText(index));
        textView.setTextSize(index == currentItem ? maxsize : minsize);
        // A reused view keeps its TextView, so each distinct TextView is listed once, including
        // ones no longer shown.
        if (!arrayList.contains(textView)) {
            arrayList.add(textView);
        }
        return convertView;
    }

    public ArrayList<View> getTestViews() {
        return arrayList;
    }
}
