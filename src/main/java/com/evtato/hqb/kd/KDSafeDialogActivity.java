/*
 * Dialog-style screen that shows the beds passed in the "bedlist" extra in a grid through
 * KDSafeDialogAdapter. Without that extra, initView is skipped and the layout stays empty.
 * initView also reads "bedidlist" into bednolist.
 */
package com.evtato.hqb.kd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.evtato.hqb.R;

import java.util.List;

public class KDSafeDialogActivity extends Activity {

    private GridView gv;
    private List<KDGradeItem> bedlist;
    private List<KDGradeItem> bednolist;
    public Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_illbed);
        intent = getIntent();
        bedlist = (List<KDGradeItem>) intent.getSerializableExtra("bedlist");
        if(bedlist != null) {
            initView();
        }
    }

    private void initView() {
        gv = (GridView) findViewById(R.id.gv_ill_bed);
        KDSafeDialogAdapter adapter = new KDSafeDialogAdapter(bedlist,this);
        bednolist = (List<KDGradeItem>) intent.getSerializableExtra("bedidlist");

        gv.setAdapter(adapter);
    }

}
