/*
 * Backs a grid of bed buttons for a multi-select dialog. The caller's GradeItem list gets two
 * control entries appended: a collective entry with bed ID "0" and a confirm entry. Taps add or
 * remove bed IDs in a selection list, and the collective entry and individual beds exclude each
 * other. Tapping the confirm entry hands the selected IDs back to the hosting IllageDialogActivity
 * as a result and closes it, so the context passed in must be that activity.
 */
package com.evtato.hqb.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.IllageDialogActivity;
import com.evtato.hqb.entity.GradeItem;

import java.util.ArrayList;
import java.util.List;

public class IllageDialogAdapter extends BaseAdapter {
    /**
     * Selected bed IDs as strings, where "0" stands for the collective entry; getView colours each
     * button by whether its bed ID is in here.
     */
    private ArrayList<String> indexlist;
    private List<GradeItem> bedno;
    private Context context;

    /**
     * Preselects beds from a list, replacing the current selection. An entry whose bed ID is "全部"
     * is stored as "0" so it matches the collective entry. A null list leaves the selection
     * unchanged.
     */
    public void setIndexlist(List<GradeItem> indexlist) {
        if (indexlist != null) {
            this.indexlist.clear();
            for (int i = 0; i < indexlist.size(); i++) {
                if ("全部".equals(indexlist.get(i).getBedId())) {
                    this.indexlist.add("0");
                } else {
                    this.indexlist.add(indexlist.get(i).getBedId());
                }
            }
        }
    }

    /**
     * Appends the collective and confirm entries to the very list passed in, so that list grows by
     * two and its last two positions are the controls the touch handler checks.
     */
    public IllageDialogAdapter(List<GradeItem> bedno, Context context) {
        this.bedno = bedno;
        this.context = context;
        indexlist = new ArrayList<String>();
        GradeItem all = new GradeItem();
        all.setBedNo("集体违章");
        all.setBedId("0");
        bedno.add(all);
        GradeItem all1 = new GradeItem();
        all1.setBedNo("确定");
        all1.setBedId("1");
        bedno.add(all1);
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
        // A new row view is inflated on every call and convertView is not reused, so each redraw
        // after notifyDataSetChanged replaces any pressed background.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ill_bed, null);
        final Button tb = (Button) view.findViewById(R.id.tb_ill_bed);
        final GradeItem illbed = bedno.get(position);
        if (indexlist.contains(illbed.getBedId())) {
            tb.setBackgroundResource(R.drawable.ill_bed_select);
        } else {
            tb.setBackgroundResource(R.drawable.ill_bed_nomarl);
        }
        tb.setText(bedno.get(position).getBedNo());
        tb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case  MotionEvent.ACTION_DOWN :
                        v.setBackgroundResource(R.drawable.ill_bed_pressed);
                        break;
                    case  MotionEvent.ACTION_MOVE :
                        v.setBackgroundResource(R.drawable.ill_bed_pressed);
                        break;
                    case  MotionEvent.ACTION_UP :

                        // The last position is the confirm entry: the selection list is put into
                        // the activity's intent under "bedidlist" and returned with RESULT_OK.
                        if (position==bedno.size()-1){
                            Intent intent=((IllageDialogActivity)context).intent;
                            intent.putExtra("bedidlist",indexlist);
                            ((IllageDialogActivity)context).setResult(Activity.RESULT_OK,intent);
                            ((IllageDialogActivity)context).finish();
                        }else if (position==bedno.size()-2){
                            // The collective entry toggles exclusively: with selection
                            // ["12","15"], a tap gives ["0"], and a second tap empties the
                            // selection.
                            if (indexlist.contains("0")) {
                                indexlist.remove("0");
                            } else {
                                indexlist.clear();
                                indexlist.add("0");
                            }
                        }else {
                            // An ordinary bed toggles its own ID, and selecting one drops "0":
                            // from ["0"], tapping bed "12" gives ["12"].
                            if (indexlist.contains(illbed.getBedId())) {
                                indexlist.remove(illbed.getBedId());
                            } else {
                                indexlist.add(illbed.getBedId());
                                indexlist.remove("0");
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    case  MotionEvent.ACTION_CANCEL :
                        v.setBackgroundResource(R.drawable.ill_bed_nomarl);
                        break;
                }
                // Returning true consumes every touch event, so no click listener on the button
                // fires.
                return true;
            }
        });
        return view;
    }


}
