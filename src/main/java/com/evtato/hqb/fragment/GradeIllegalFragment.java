/*
 * Shows the illegal-item checklist for a grade record and keeps, for each checklist item, the beds
 * marked against it. The item tree is parsed from the shared-preferences entry "illegal". When the
 * host GradeActivity has a date, GradeService's saved record fills in each item's beds and the
 * count passed to setTv_ill. Bed picks return through onActivityResult, which replaces one item's
 * beds, rebuilds illlist through getitemlist and refreshes the adapter. initView must run before
 * onActivityResult or getitemlist, because it creates illlist.
 */
package com.evtato.hqb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.adapter.GradeAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.GradeItem;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeIllegalFragment extends BaseFragment
{

    private View        view;
    private ListView    lv_illagel;
    /**
     * Incremented once per matched saved entry in setSavedRecord and shown through setTv_ill at
     * the end of initView.
     */
    private int count = 0;
    public GradeAdapter adapter;

    /**
     * Two-level tree: groups, whose sub-nodes are checklist items, whose own sub-nodes hold one
     * GradeItem per marked bed.
     */
    public ArrayList<GradeItem> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_grade_illagel, null);
        list = new ArrayList<>();
        if(!TextUtils.isEmpty(((GradeActivity)getActivity()).date))
            initView();
        return view;
    }
    public void initView()
    {
        illlist = new ArrayList<>();
        // Replaces the empty list made in onCreateView with the tree parsed from the "illegal"
        // preference.
        list = (ArrayList<GradeItem>) JsonUtils.parseIll(SharePreUtils.read(getActivity(), "illegal"));
        lv_illagel = (ListView) view.findViewById(R.id.lv_grade_illagel);
        if (lv_illagel.getVisibility() == View.GONE)
            lv_illagel.setVisibility(View.VISIBLE);
        // Saved beds are attached before the adapter is created below, so the first render already
        // shows them.
        if(!TextUtils.isEmpty(((GradeActivity)getActivity()).date))
            setSavedRecord(new GradeService(getActivity()).selectHistoryGrade(((GradeActivity) getActivity()).roomId, ((GradeActivity) getActivity()).date, String.valueOf(((GradeActivity) getActivity()).type)));
        adapter = new GradeAdapter(list, getActivity(), 3);
        lv_illagel.setAdapter(adapter);
        ((GradeActivity) getActivity()).setTv_ill(count);
    }
    /**
     * Does nothing if called before initView has found the list view.
     */
    public void hideLv()
    {
        if (lv_illagel != null)
            lv_illagel.setVisibility(View.GONE);
    }
    /**
     * Matches saved entries to items by numeric item id, and a null map leaves every item
     * untouched. Each item's bed list is replaced, so an item with no match gets an empty list.
     */
    private void setSavedRecord(Map<String, Object> map){
        if (map == null) return;
        try {
            String itemlist = map.get("itemlist").toString();
            JSONArray illlist = new JSONArray(itemlist);

            for (int j = 0; j < list.size(); j++) {
                for (int k = 0; k < list.get(j).getSubNodes().size(); k++) {
                    int itemId = Integer.valueOf(list.get(j).getSubNodes().get(k).getItemId());
                    List<GradeItem> sub = new ArrayList<GradeItem>();
                    // Scans the saved array from last to first, so beds are stored in reverse of
                    // saved order; e.g. saved beds 3 then 5 for item 7 give sub-nodes [5, 3] and
                    // add 2 to count.
                    for (int i = illlist.length() -1; i >=0 ; i--) {
                        JSONObject obj = illlist.getJSONObject(i);
                        String bedid = JSONCatch.parseString("bedid",illlist.getJSONObject(i));
                        int itemid = JSONCatch.parseInt("itemid",obj);
                        if (itemId == itemid) {
                            count++;
                            GradeItem item = new GradeItem();
                            // An empty saved bedid is stored as bed "0", the marker that
                            // getitemlist turns back into an empty bedid.
                            if ("".equals(bedid)) {
                                item.setBedId("0");
                            } else {
                                item.setBedId(bedid);
                            }
                            sub.add(item);
                        }
                    }
                    list.get(j).getSubNodes().get(k).setSubNodes(sub);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The extras identify item position within group groupposition; data must be non-null and
        // carry a bedidlist extra.
        int position = data.getIntExtra("position", 0);//在数组中的下标
        int groupposition = data.getIntExtra("groupposition", 0);
        bedidlist = (ArrayList<String>)data.getSerializableExtra("bedidlist");
        List<GradeItem> sub = new ArrayList<GradeItem>();
        for(int i=0;i<bedidlist.size();i++)
        {
            GradeItem item = new GradeItem();
            item.setBedId(bedidlist.get(i));
            sub.add(item);
        }
        list.get(groupposition).getSubNodes().get(position).setSubNodes(sub);
        // Rebuilds illlist first so the count shown equals the number of entries that would be
        // saved.
        getitemlist();
        ((GradeActivity) getActivity()).setTv_ill(illlist.size());
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }
    public ArrayList<String> bedidlist;
    public List<Map<String, Object>> illlist;
    /**
     * Flattens the tree into illlist as {bedid, itemid} maps and returns them as Gson JSON, e.g.
     * [{"bedid":"2","itemid":7}]. Items whose bed list is null or empty add nothing.
     */
    public String getitemlist()
    {
        illlist.clear();
        for(int i=0;i<list.size();i++)
        {
            GradeItem subietm = list.get(i);
            for(int j=0;j<subietm.getSubNodes().size();j++)
            {
                GradeItem subcietm = subietm.getSubNodes().get(j);
                if(subcietm.getSubNodes()!=null&&subcietm.getSubNodes().size()!=0)
                    for(int k=subcietm.getSubNodes().size()-1;k>=0;k--)
                    {
                        Map<String, Object> map = new HashMap<>();
                        // Beds are read from last to first; a "0" bed emits one entry with an
                        // empty bedid and ends that item's scan, so beds before it are not
                        // emitted. E.g. beds ["4","0"] give only {"bedid":"","itemid":7}, while
                        // ["4","6"] give 6 then 4.
                        if("0".equals(subcietm.getSubNodes().get(k).getBedId()))
                        {
                            map.put("bedid", "");
                            map.put("itemid",Integer.valueOf(subcietm.getItemId()));
                            illlist.add(map);
                            break;
                        }
                        else
                        {
                            map.put("bedid", subcietm.getSubNodes().get(k).getBedId());
                            map.put("itemid",Integer.valueOf(subcietm.getItemId()));
                            illlist.add(map);
                        }
                    }
            }
        }
        return new Gson().toJson(illlist);
    }
}
