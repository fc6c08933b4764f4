/*
 * Shows the room-score items of a grade table and works out the total shown by the host
 * GradeActivity. initView takes the item list of the table titled "寝室分" from the activity's
 * list_table and sets scroe from full marks or item counts. When a date is set, it replaces that
 * with the total from the saved record, whose per-item scores are also applied. getScoreitem
 * serialises marks in the same group and sub-item order that setSavedRecord reads them. preccess
 * handles a network reply by dismissing the dialog and showing its msg.
 */
package com.evtato.hqb.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.activity.BaseActivity;
import com.evtato.hqb.activity.GradeActivity;
import com.evtato.hqb.adapter.GradeAdapter;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.GradeItem;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.Netcallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeRoomFragment extends BaseFragment implements Netcallback
{
    /**
     * Running score total; initView shows it negated through setTv_total.
     */
    public int scroe;
    private ListView lv_fragment_room;
    private View     view;
    public GradeAdapter adapter;
    public List<GradeItem> list;

    /**
     * Keeps index in the arguments bundle, which survives fragment re-creation.
     */
    public static GradeRoomFragment newInstance(int index) {
        GradeRoomFragment f = new GradeRoomFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_grade_room, null);
        lv_fragment_room = (ListView) view.findViewById(R.id.lv_fragment_room);
        if(!TextUtils.isEmpty(((GradeActivity) getActivity()).date))
            initView();
        return view;
    }
    public void initView()
    {
        // Reset first, because initView is public and can run again while the sums below only add.
        scroe = 0;
        list = new ArrayList<>();
        // With no tables the list is hidden and no adapter is created.
        if(((GradeActivity) getActivity()).list_table == null || ((GradeActivity) getActivity()).list_table.size() == 0) {
            lv_fragment_room.setVisibility(View.GONE);
            return;
        }
        lv_fragment_room.setVisibility(View.VISIBLE);

        // Every table titled "寝室分" is visited; if several match, list ends as the last one's items
        // while scroe adds over all of them.
        for(int i=0;i<((GradeActivity) getActivity()).list_table.size();i++)
            if("寝室分".equals(((GradeActivity) getActivity()).list_table.get(i).getTitle()))
            {
                list = ((GradeActivity) getActivity()).list_table.get(i).getItemList();
                // Standard type "0" adds the sub-items' full marks; any other type counts
                // sub-items, e.g. groups with 3 and 2 sub-items give 5.
                if("0".equals(((GradeActivity) getActivity()).list_table.get(i).getStandardType()))
                    for(int j=0;j<list.size();j++)
                    {
                        for(int k=0;k<list.get(j).getSubNodes().size();k++)
                            scroe+=list.get(j).getSubNodes().get(k).getFullMark();
                    }
                else
                    for(int j=0;j<list.size();j++)
                    {
                        scroe+=list.get(j).getSubNodes().size();
                    }
            }
        // Runs before the total is shown, so a saved total replaces the computed one; the total is
        // displayed negated, e.g. 12 as "-12".
        if(!TextUtils.isEmpty(((GradeActivity) getActivity()).date))
            setSavedRecord(new GradeService(getActivity()).selectHistoryGrade(((GradeActivity) getActivity()).roomId, ((GradeActivity) getActivity()).date, String.valueOf(((GradeActivity) getActivity()).type)));
        ((GradeActivity) getActivity()).setTv_total(""+-scroe);
        adapter = new GradeAdapter(list, getContext(), 0);
        lv_fragment_room.setAdapter(adapter);
        ((BaseActivity)getActivity()).setListViewHeightBasedOnChildren(lv_fragment_room);
    }
    public void hideLv()
    {
        if (lv_fragment_room != null)
            lv_fragment_room.setVisibility(View.GONE);
    }

    /**
     * Reads one JSON entry per sub-item, walking groups then sub-items, and sets each mark. A
     * score of -1 adds 1 to the total, scores of zero or more add their value, and other negatives
     * add nothing; e.g. [-1, 2, -3] sets those marks and a total of 3. A shorter array throws
     * JSONException at the first missing index, leaving earlier marks set and scroe unchanged.
     */
    private void setSavedRecord(Map<String, Object> map){
        if (map == null) return;
        String scoreitem = map.get("scoreitem").toString();
        try {
            JSONArray roomscore = new JSONArray(scoreitem);
            for(int i=0;i<((GradeActivity) getActivity()).list_table.size();i++)
                if("寝室分".equals(((GradeActivity) getActivity()).list_table.get(i).getTitle()))
                {
                    // newlist is the same object as list, so the marks land on the items the
                    // adapter will show.
                    List<GradeItem> newlist = list;
                    int count=0;
                    int total=0;
                    for(int j=0;j<((GradeActivity) getActivity()).list_table.get(i).getItemList().size();j++){
                        for(int k=0;k<((GradeActivity) getActivity()).list_table.get(i).getItemList().get(j).getSubNodes().size();k++){
                            JSONObject roomobj = roomscore.getJSONObject(count);
                            count++;
                            int score  = JSONCatch.parseInt("score",roomobj);
                            if(score==-1) total++;
                            else if(score>=0)total+=score;
                            newlist.get(j).getSubNodes().get(k).setMark(score);
                        }
                    }
                    scroe = total;
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens marks into [{"itemid":id,"score":mark}] JSON in group then sub-item order, the
     * order setSavedRecord consumes; item ids must be numeric strings for Integer.valueOf.
     */
    public static String getScoreitem(List<GradeItem> scorelist)
    {
        List<Map<String, Integer>> list = new ArrayList<>();
        for(GradeItem item:scorelist)
            for(GradeItem sub:item.getSubNodes())
            {
                Map<String, Integer> map = new HashMap<>();
                map.put("itemid", Integer.valueOf(sub.getItemId()));
                map.put("score", sub.getMark());
                list.add(map);
            }
        Gson gson = new Gson();
        return gson.toJson(list);
    }

    /**
     * Dismisses the dialog before parsing, so it closes even when res is not valid JSON; only the
     * msg field reaches the user, as a toast.
     */
    @Override
    public void preccess(Object res, boolean flag, String methodName)
    {
        try
        {
            ((GradeActivity)getActivity()).dismissDialog();
            JSONObject obj = new JSONObject(res.toString());
            JSONCatch.parseInt("code",obj);
            String msg = JSONCatch.parseString("msg",obj);
           ((GradeActivity)getActivity()).ShowToast(getActivity(), msg);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
