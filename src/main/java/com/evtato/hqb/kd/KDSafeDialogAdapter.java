/*
 * Shows a set of bed buttons inside KDSafeDialogActivity and lets the user toggle which bed ids
 * are selected, then sends the selection back to the caller. The constructor appends two extra
 * entries to the supplied list, so the last two positions work as a whole-room toggle (id "0") and
 * a confirm button rather than as beds. indexlist holds the selected ids as strings, and getView
 * highlights each button whose id it contains. Touch handling edits indexlist and calls
 * notifyDataSetChanged to redraw. Confirm puts the list into the activity's intent as "bedidlist"
 * and finishes with RESULT_OK, so context must be a KDSafeDialogActivity.
 */
package com.evtato.hqb.kd;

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

import java.util.ArrayList;
import java.util.List;

public class KDSafeDialogAdapter extends BaseAdapter {
    /**
     * Same list object the caller passed in, so the two trailing entries added by the constructor
     * also show up in the caller's list.
     */
    private List<KDGradeItem> bedno;
    private  Context context;
    /**
     * Selected ids; membership alone decides highlight and is what gets returned on confirm.
     */
    private  ArrayList<String> indexlist;
    /**
     * Replaces the selection with the given beds' ids, turning "全部" into "0"; e.g. ids ["全部","3"]
     * become ["0","3"]. A null argument keeps the current selection.
     */
    public void setIndexlist(List<KDGradeItem> bednolist){
        if (bednolist != null){
            indexlist.clear();
            for (int i = 0 ;i<bednolist.size();i++){
                if ("全部".equals(bednolist.get(i).getBedId())){
                    indexlist.add("0");
                }else {
                    indexlist.add(bednolist.get(i).getBedId());
                }
            }
        }
    }
    /**
     * Each construction adds two items to the caller's list, so reusing one list for two adapters
     * leaves four extra entries.
     */
    public  KDSafeDialogAdapter(List<KDGradeItem> bedno, Context context) {
        this.bedno = bedno;
        this.context =context;
        indexlist = new ArrayList<>();
        KDGradeItem bean = new KDGradeItem();
        bean.setBedNo("集体违章");
        bean.setBedId("0");
        bedno.add(bean);
        KDGradeItem bean1 = new KDGradeItem();
        bean1.setBedNo("确定");
        bean1.setBedId("1");
        bedno.add(bean1);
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
        // A new row is inflated on every call and convertView is not used, so each refresh
        // rebuilds every button.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ill_bed, null);
        Button tb = (Button) view.findViewById(R.id.tb_ill_bed);
        final  KDGradeItem illbed =  bedno.get(position);
        if(indexlist.contains(illbed.getBedId())){
            tb.setBackgroundResource(R.drawable.ill_bed_select);
        }else{
            tb.setBackgroundResource(R.drawable.ill_bed_nomarl);
        }
        tb.setText(bedno.get(position).getBedNo());
        tb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move show the pressed background and cancel restores normal; up applies
                // the selection and redraws, which replaces the pressed look.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.setBackgroundResource(R.drawable.ill_bed_pressed);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundResource(R.drawable.ill_bed_nomarl);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Position decides the role: last is confirm, second-to-last toggles "0",
                        // and any other position toggles its own bed id.
                        if (position == bedno.size()-1){
                            // last item: confirm and return the selected bed ids
                            Intent intent = ((KDSafeDialogActivity)context).intent;
                          intent.putExtra("bedidlist",indexlist);
                          ((KDSafeDialogActivity)context).setResult(Activity.RESULT_OK,intent);
                          ((KDSafeDialogActivity)context).finish();
                        }else  if (position== bedno.size()-2){
                            // second to last item: toggle the collective violation
                            if (indexlist.contains("0")){
                                indexlist.remove("0");
                            }else {
                                indexlist.add("0");
                            }
                        }else if (indexlist.contains(illbed.getBedId())){
                            indexlist.remove(illbed.getBedId());
                        }else {
                            indexlist.add(illbed.getBedId());
                        }
                        notifyDataSetChanged();
                        break;
                }
                // Every event is consumed, so no click listener on the button would fire;
                // selection is handled only here.
                return true;
            }
        });
        return view;
    }
}
