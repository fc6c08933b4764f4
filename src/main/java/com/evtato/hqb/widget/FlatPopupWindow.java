/*
 * Shows a drop-down list of Flat titles anchored under a view and passes the tapped row to a
 * caller-supplied listener. The window actually displayed is the inner popwin built by initPop,
 * sized to the parent view's width, not this object itself. PopAdapter reads the shared chooselist
 * field, so setChooselist can replace the list and refresh the rows in place. Dismissing discards
 * popwin, and the next show call rebuilds it through initPop.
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
import com.evtato.hqb.entity.Flat;

import java.util.List;

public class FlatPopupWindow extends PopupWindow {
    private Context context;
    private PopupWindow popwin;
    private List<Flat> chooselist;
    private OnChooseListener onChooseListener;
    private PopAdapter adapter;

    /**
     * Swaps the backing list and notifies the current adapter; adapter is already set because the
     * constructor runs initPop.
     */
    public void setChooselist(List<Flat> chooselist) {
        this.chooselist = chooselist;
        adapter.notifyDataSetChanged();
    }

    private View parent;

    public FlatPopupWindow(Context context, List<Flat> chooselist, View parent) {
        super(context);
        this.chooselist = chooselist;
        this.context = context;
        this.parent = parent;
        initPop();
    }

    public void initPop() {
        View popview = LayoutInflater.from(context).inflate(R.layout.popdialog, null);
        // The width is read from parent each time initPop runs, so a parent that has not been laid
        // out yet gives a zero-width window.
        popwin = new PopupWindow(popview, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set along with outside touchability so that a touch outside the
        // list can close the window.
        popwin.setBackgroundDrawable(new BitmapDrawable());
        popwin.setFocusable(true);
        popwin.setTouchable(true);
        popwin.setOutsideTouchable(true);
        ListView lv_popDialog = (ListView) popview.findViewById(R.id.lv_popDialog);
        adapter = new PopAdapter();
        lv_popDialog.setAdapter(adapter);
        lv_popDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is called without a null check, so setOnChooseListener must be
                // called before any row can be tapped; the window closes after the callback
                // returns.
                onChooseListener.onClick(parent, view, position, id);
                dismissPop();
            }
        });
    }

    public void dismissPop() {
        if (popwin != null && popwin.isShowing()) {
            popwin.dismiss();
            // Clearing popwin makes the next show call build a fresh window and adapter from the
            // current chooselist.
            popwin = null;
        }
    }

    public void show(View view) {
        // popwin is null only after dismissPop, so the window is rebuilt before showing; a window
        // that is already visible is left as it is.
        if (popwin == null) {
            initPop();
            popwin.showAsDropDown(view);
        } else if (!popwin.isShowing()) {
            popwin.showAsDropDown(view);
        }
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
            // Each row is inflated fresh and shows the Flat title at text size 20 in scaled
            // pixels.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_popdialog, null);
            TextView tempValue = (TextView) itemView.findViewById(R.id.tv_pop);
            tempValue.setTextSize(20);
            tempValue.setText(chooselist.get(position).getTitle());
            return itemView;
        }

    }
}
