/*
 * Shows a drop-down list of account names read from maps under the "userAccount" key, anchored
 * under the parent view given at construction and as wide as that view. The constructor builds the
 * inner popwin once through initPop, and show and dismissPop then reuse that same window, which is
 * the one actually displayed. A row tap calls the choose listener and then closes the window.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtato.hqb.R;

import java.util.List;
import java.util.Map;

public class ListPopupWindow extends PopupWindow {
    private Context context;
    private PopupWindow popwin;
    private List<Map<String, Object>> chooselist;
    private OnChooseListener onChooseListener;
    private View parent;

    public ListPopupWindow(Context context, List<Map<String, Object>> chooselist, View parent) {
        super(context);
        this.chooselist = chooselist;
        this.context = context;
        this.parent = parent;
        initPop();
    }

    public void initPop() {
        View popview = LayoutInflater.from(context).inflate(R.layout.popdialog, null);
        // The width is read once, at construction, so a parent that has not been laid out yet
        // gives a zero-width window.
        popwin = new PopupWindow(popview, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        popwin.setBackgroundDrawable(new BitmapDrawable());
        popwin.setFocusable(true);
        popwin.setTouchable(true);
        popwin.setOutsideTouchable(true);
        ListView lv_popDialog = (ListView) popview.findViewById(R.id.lv_popDialog);
        PopAdapter adapter = new PopAdapter();
        lv_popDialog.setAdapter(adapter);
        lv_popDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so it must be set before any row
                // can be tapped.
                onChooseListener.onClick(parent, view, position, id);
                dismissPop();
            }
        });
    }

    public void dismissPop() {
        // popwin is kept after dismissal, so a later show reopens the same window and list.
        if (popwin != null && popwin.isShowing()) {
            popwin.dismiss();
        }
    }

    public void show() {
        // The window is always anchored under the parent view passed to the constructor.
        popwin.showAsDropDown(parent);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    public interface OnChooseListener {
        void onClick(AdapterView<?> parent, View view, int position, long id);
    }

    public class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return chooselist.size();
        }

        @Override
        public Object getItem(int position) {
            return chooselist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply the row positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_popdialog, null);
            TextView tempValue = (TextView) itemView.findViewById(R.id.tv_pop);

            // The value is turned into text by string concatenation, so a number 42 shows as "42";
            // a missing key or a null value shows an empty row.
            tempValue.setText(chooselist.get(position).get("userAccount") != null ? "" + chooselist.get(position).get("userAccount") : "");
            return itemView;
        }

    }
}
