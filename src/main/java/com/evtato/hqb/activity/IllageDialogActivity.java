/*
 * Shows the bed items passed in the bedlist extra in a grid, marking them with an index list taken
 * from a nested tree in the bedidlist extra.
 */
package com.evtato.hqb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.IllageDialogAdapter;
import com.evtato.hqb.entity.GradeItem;

import java.util.List;

public class IllageDialogActivity extends Activity {
	public Intent intent;
	private GridView gv;
	private List<GradeItem> bedlist,bednolist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_illbed);
		intent = getIntent();
		bedlist = (List<GradeItem>) intent.getSerializableExtra("bedlist");
		if(bedlist!=null){
			initView();
		}
	}
	
	private void initView(){
		gv = (GridView) findViewById(R.id.gv_ill_bed);
		IllageDialogAdapter adapter =new IllageDialogAdapter(bedlist, this);
		bednolist =(List<GradeItem>) intent.getSerializableExtra("bedidlist");
		// Walks the bedidlist tree two levels down, to the group at groupposition and then the
		// child at position (each 0 if absent), and hands that child's sub-nodes to the adapter;
		// bedidlist must be present whenever bedlist is.
		adapter.setIndexlist(bednolist.get(intent.getIntExtra("groupposition",0)).
				getSubNodes().get(intent.getIntExtra("position",0)).getSubNodes());
		gv.setAdapter(adapter);
	}
	
	
}
