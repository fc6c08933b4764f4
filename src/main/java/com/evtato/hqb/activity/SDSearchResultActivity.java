/*
 * Shows registration search results in a two-column grid and opens a detail screen for a tapped
 * entry. onCreate reads an int "type" extra, which picks the serializable list to take from the
 * Intent and the adapter and click listener that initView sets up. Type 1 uses listMore and opens
 * SDRegistrationDetailActivity; type 2 uses listSearch and opens
 * SDRegistrationRecordDetailActivity. The device key is read from preferences after the views are
 * built, which works because the click handlers read ufaceNumberString only when an item is
 * tapped.
 */
package com.evtato.hqb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.SDSearchResultAdapter;
import com.evtato.hqb.adapter.SDSearchResultByTypeAdapter;
import com.evtato.hqb.entity.SDManuleRegisResultBean;
import com.evtato.hqb.entity.SDSearchByTypeBean;
import com.evtato.hqb.widget.AutoSwipeRefreshLayout;
import com.evtato.hqb.widget.SDSpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SDSearchResultActivity extends AppCompatActivity {

    private RecyclerView recyclerView_rv;
    private SDSearchResultAdapter sdSearchResultAdapter;
    private SDSearchResultByTypeAdapter sdSearchResultByTypeAdapter;
    private AutoSwipeRefreshLayout autoSwipeRefreshLayout_asrl;
    private GridLayoutManager gridLayoutManager;

    /**
     * Replaced by the Intent's "listMore" extra only for type 1; otherwise it stays the empty list
     * created here.
     */
    private List<SDManuleRegisResultBean.ParamBean.ListBean> listMore = new ArrayList<>();
    /**
     * Replaced by the Intent's "listSearch" extra only for type 2; otherwise it stays the empty
     * list created here.
     */
    private List<SDSearchByTypeBean.ParamBean.PageBean.RowsBean> listSearch = new ArrayList<>();
    /**
     * Empty until getLocalUfaceDeviceNumber runs, then holds the saved key or an empty string;
     * sent as "deviceKey" on every item click.
     */
    private String ufaceNumberString = "";
    /**
     * Defaults to 0 when the Intent has no "type" extra; any value other than 1 or 2 leaves the
     * grid with no adapter, so nothing is shown.
     */
    private int typeInt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdsearch_result);

        Intent intent = getIntent();
        typeInt = intent.getIntExtra("type", 0);
        // Only the list that matches the type is replaced; the other keeps its empty default and
        // is never read.
        switch (typeInt) {
            case 1:
                listMore = (List<SDManuleRegisResultBean.ParamBean.ListBean>) intent.getSerializableExtra("listMore");
                break;
            case 2:
                listSearch = (List<SDSearchByTypeBean.ParamBean.PageBean.RowsBean>) intent.getSerializableExtra("listSearch");
                break;
        }
        initView(typeInt);
        getLocalUfaceDeviceNumber();
    }

    private void initView(int type) {
        recyclerView_rv = (RecyclerView) findViewById(R.id.sd_research_result_rv);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView_rv.setLayoutManager(gridLayoutManager);
        recyclerView_rv.setHasFixedSize(true);
        // getDimensionPixelSize converts the dimension resource to whole pixels, so the spacing
        // follows the screen density.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.sd_space);
        recyclerView_rv.addItemDecoration(new SDSpaceItemDecoration(spacingInPixels));
        switch (type) {
            case 1:
                sdSearchResultAdapter = new SDSearchResultAdapter(this, listMore);
                recyclerView_rv.setAdapter(sdSearchResultAdapter);
                // setType(1) is called only on this branch; the type-2 adapter is a different
                // class and gets no such call.
                sdSearchResultAdapter.setType(1);
                sdSearchResultAdapter.notifyDataSetChanged();
                sdSearchResultAdapter.setOnItemClickListener(new SDSearchResultAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(SDSearchResultActivity.this, SDRegistrationDetailActivity.class);
                        intent.putExtra("realName", setData(listMore.get(position).getRealName()));
                        intent.putExtra("number", setData(listMore.get(position).getNumber()));
                        intent.putExtra("collegeName", setData(listMore.get(position).getCollegeName()));
                        intent.putExtra("className", setData(listMore.get(position).getClassName()));
                        // Prefers cardId, then cardIdSub; when both are empty the placeholder text
                        // is sent directly instead of going through setData.
                        String cardStr = "";
                        if (!TextUtils.isEmpty(listMore.get(position).getCardId())) {
                            cardStr = listMore.get(position).getCardId();
                        } else if (!TextUtils.isEmpty(listMore.get(position).getCardIdSub())) {
                            cardStr = listMore.get(position).getCardIdSub();
                        } else {
                            cardStr = "暂时没有录入";
                        }
                        intent.putExtra("cardId", cardStr);
                        intent.putExtra("flatId", setData(String.valueOf(listMore.get(position).getFlatId())));
                        intent.putExtra("room", setData(listMore.get(position).getRoom()));
                        // headImgUrl bypasses setData, so an empty or missing URL reaches the
                        // detail screen unchanged rather than as the placeholder.
                        intent.putExtra("headImgUrl", listMore.get(position).getHeadImgUrl());
                        intent.putExtra("id", setData(String.valueOf(listMore.get(position).getId())));
                        intent.putExtra("deviceKey", ufaceNumberString);
                        intent.putExtra("phone", setData(listMore.get(position).getPhone()));
                        intent.putExtra("schoolId", setData(String.valueOf(listMore.get(position).getSchoolId())));
                        intent.putExtra("userId", setData(String.valueOf(listMore.get(position).getUserId())));
                        intent.putExtra("reportWay", setData(String.valueOf(listMore.get(position).getReportWay())));
                        // reportType is sent only from the type-1 branch; the record detail screen
                        // opened for type 2 never receives this extra.
                        intent.putExtra("reportType", 1);
                        startActivity(intent);
                    }
                });
                break;
            case 2:
                sdSearchResultByTypeAdapter = new SDSearchResultByTypeAdapter(this, listSearch);
                recyclerView_rv.setAdapter(sdSearchResultByTypeAdapter);
                sdSearchResultByTypeAdapter.setOnItemClickListener(new SDSearchResultByTypeAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Intent intent = new Intent(SDSearchResultActivity.this, SDRegistrationRecordDetailActivity.class);
                        intent.putExtra("realName", setData(listSearch.get(position).getRealName()));
                        intent.putExtra("number", setData(listSearch.get(position).getNumber()));
                        intent.putExtra("collegeName", setData(listSearch.get(position).getCollegeName()));
                        intent.putExtra("className", setData(listSearch.get(position).getClassName()));
                        // Same cardId then cardIdSub order as the type-1 branch, but when both are
                        // empty it falls back to an empty string, not the placeholder.
                        String cardStr = "";
                        if (!TextUtils.isEmpty(listSearch.get(position).getCardId())) {
                            cardStr = listSearch.get(position).getCardId();
                        } else if (!TextUtils.isEmpty(listSearch.get(position).getCardIdSub())) {
                            cardStr = listSearch.get(position).getCardIdSub();
                        } else {
                            cardStr = "";
                        }
                        intent.putExtra("cardId", cardStr);
                        intent.putExtra("flatId", setData(String.valueOf(listSearch.get(position).getFlatId())));
                        intent.putExtra("room", setData(listSearch.get(position).getRoom()));
                        intent.putExtra("headImgUrl", listSearch.get(position).getHeadImgUrl());
                        intent.putExtra("id", setData(String.valueOf(listSearch.get(position).getId())));
                        intent.putExtra("deviceKey", ufaceNumberString);
                        intent.putExtra("phone", setData(listSearch.get(position).getPhone()));
                        intent.putExtra("schoolId", setData(String.valueOf(listSearch.get(position).getSchoolId())));
                        intent.putExtra("userId", setData(String.valueOf(listSearch.get(position).getUserId())));
                        intent.putExtra("reportWay", setData(String.valueOf(listSearch.get(position).getReportWay())));
                        startActivity(intent);
                    }
                });
                break;
        }
    }

    /**
     * Normalises a value for display on the detail screen. null, empty, or the literal text "null"
     * all become the placeholder text; any other value is returned unchanged. For example, when a
     * getter returns a null object, String.valueOf turns it into "null", and that also maps to the
     * placeholder.
     */
    public String setData (String dataString) {
        return TextUtils.isEmpty(dataString) ? "暂时没有录入"
                : "null".equals(dataString) ? "暂时没有录入"
                : dataString;
    }

    /**
     * Has the public, single-View-argument shape that android:onClick handlers need; it only
     * finishes this activity.
     */
    public void onClickForBack (View  view) {
        finish();
    }

    private void getLocalUfaceDeviceNumber(){
        // Reads the private "sd_registration" preferences; when the "ufaceNumber" key is absent,
        // the key falls back to an empty string.
        SharedPreferences preferences = SDSearchResultActivity.this.getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        ufaceNumberString = preferences.getString("ufaceNumber", "");
    }
}
