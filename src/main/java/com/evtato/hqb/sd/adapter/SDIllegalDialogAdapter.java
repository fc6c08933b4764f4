/*
 * Shows the bed buttons in the violation dialog and tracks the selected bed ids in indexlist. The
 * constructor adds two extra items to the caller's list: a collective entry with id "0" and a
 * confirm entry with id "1". The last button puts the selection into the host activity's intent,
 * finishes the activity and posts that intent on RxBus. The second-to-last button toggles "0", and
 * every other button toggles its own bed id. setIndexlist can preload the selection from existing
 * items.
 */
package com.evtato.hqb.sd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evtato.hqb.R;
import com.evtato.hqb.rx.RxBus;
import com.evtato.hqb.sd.SDIllegalDialogActivity;
import com.evtato.hqb.sd.entity.SDGradeItem;

import java.util.ArrayList;
import java.util.List;

public class SDIllegalDialogAdapter extends BaseAdapter {
    private Context context;
    private List<SDGradeItem> bedno;

    /**
     * Selected bed ids; "0" stands for the collective entry.
     */
    private ArrayList<String> indexlist;

    /**
     * Null input keeps the current selection. Otherwise the selection is replaced: for items with
     * ids "全部" and "12", it becomes "0" and "12".
     */
    public void setIndexlist(List<SDGradeItem> indexlist) {
        if(indexlist!= null){
            this.indexlist.clear();
            for(int i = 0;i<indexlist.size();i++){
                if("全部".equals(indexlist.get(i).getBedId())){
                    this.indexlist.add("0");
                }else{
                    this.indexlist.add(indexlist.get(i).getBedId());
                }
            }

        }

    }

    public SDIllegalDialogAdapter(List<SDGradeItem> bedno, Context context) {
        super();
        this.bedno = bedno;
        this.context = context;
        indexlist = new ArrayList<String>();
        SDGradeItem bg = new SDGradeItem();
        bg.setBedNo("集体违章");
        bg.setBedId("0");
        // The entries are added to the caller's own list, so that list grows by two each time this
        // constructor runs.
        bedno.add(bg);
        SDGradeItem bq = new SDGradeItem();
        bq.setBedNo("确定");
        bq.setBedId("1");
        bedno.add(bq);
    }

    @Override
    public int getCount() {
        return bedno.size();
    }

    @Override
    public Object getItem(int position) {
        return bedno.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call, and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ill_bed,
                null);
        Button tb = (Button) view.findViewById(R.id.tb_ill_bed);
        final SDGradeItem illbed = bedno.get(position);
        // The background shows whether the bed is selected, and each redraw restores it.
        if (indexlist.contains(illbed.getBedId())) {
            tb.setBackgroundResource(R.drawable.ill_bed_select);
        } else {
            tb.setBackgroundResource(R.drawable.ill_bed_nomarl);
        }
        tb.setText(bedno.get(position).getBedNo());
        tb.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are handled by hand: down and move show the pressed background, cancel
                // restores the normal one, and the action happens on up.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundResource(R.drawable.ill_bed_pressed);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        v.setBackgroundResource(R.drawable.ill_bed_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The special buttons are found by counting from the end of the list. With
                        // 4 beds the size is 6, so position 5 confirms and position 4 toggles the
                        // collective entry.
                        if (position == bedno.size() - 1) {
                            Intent intent = ((SDIllegalDialogActivity) context).intent;
                            intent.putExtra("bedidlist", indexlist);
                            ((SDIllegalDialogActivity) context).finish();
                            // The activity finishes before the intent is posted; whoever receives
                            // the intent reads the selection from the "bedidlist" extra.
                            RxBus.getInstance().post(intent);
                        } else if (position == bedno.size() - 2) {
                            if (indexlist.contains("0")) {
                                indexlist.remove("0");
                            } else {
                                indexlist.add("0");
                            }
                        } else {
                            if (indexlist.contains(illbed.getBedId())) {
                                indexlist.remove(illbed.getBedId());
                            } else {
                                indexlist.add(illbed.getBedId());
                            }
                        }
                        // Redrawing after every up replaces the pressed background with the one
                        // that matches the new selection.
                        notifyDataSetChanged();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.ill_bed_nomarl);
                        break;
                }
                // Returning true consumes every touch event, so the Button's own click handling
                // never runs.
                return true;
            }
        });
        return view;
    }

}
