/*
 * Lets the user pick a repair worker and returns it as the "worker" extra with RESULT_OK. When
 * online, getUniversityId sends the stored school code, and onNext chains getWorkerList once an id
 * comes back. The raw worker reply is cached in shared preferences under "WorkerList" and parsed
 * into categories; offline, that cached copy is parsed instead. The screen has three columns: a
 * fixed label, the categories, and the selected category's workers. workerList is read both by the
 * adapter and by the click handler, so the two are always replaced together.
 */
package com.evtato.hqb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.adapter.ClassifyAdapter;
import com.evtato.hqb.adapter.WorkerAdapter;
import com.evtato.hqb.entity.Classify;
import com.evtato.hqb.entity.Worker;
import com.evtato.hqb.retrofit_rx.Api.HttpGet;
import com.evtato.hqb.retrofit_rx.Api.HttpPostBody;
import com.evtato.hqb.utils.JSONCatch;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.utils.SharePreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作人员选择界面
 */
public class ChooseWorkerActivity extends BaseActivity {

    private ListView lv_worker;
    private ListView lv_classify;
    private ListView lv_info;

    /**
     * Workers now shown in the right column; the item click handler indexes into this list, so
     * every reassignment is paired with workerAdapter.setWorkerList.
     */
    private List<Worker> workerList;
    private List<Classify> classifyList;//显示的分类
    private WorkerAdapter workerAdapter;
    private ClassifyAdapter classifyAdapter;
    /**
     * Empty when the reply cannot be parsed, which stops the chain before getWorkerList.
     */
    private String universityid;//学校id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_worker);
        initView();
        // The network is tried first, the cache is used only offline, and a toast shows when
        // neither is available.
        if (NetUtil.isCheckNet(this)) {
            getUniversityId();
        } else if (!TextUtils.isEmpty(SharePreUtils.read(this, "WorkerList"))) {
            parseWorkerList(SharePreUtils.read(this, "WorkerList"));
        } else {
            ShowToast(this, getResources().getString(R.string.toast_noNet));
        }
    }

    private void initView() {
        ((TextView) findview(R.id.mid_tv)).setText("工作人员选择");
        findview(R.id.right_iv).setVisibility(View.GONE);
        lv_worker = (ListView) findview(R.id.lv_worker);
        lv_classify = (ListView) findview(R.id.lv_classify);
        lv_info = (ListView) findview(R.id.lv_info);

        // The left column holds one fixed entry and has no click listener.
        List<String> strlist = new ArrayList<>();
        strlist.add("维修工");
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.item_classify, R.id.tv_classify, strlist);
        lv_worker.setAdapter(adapter);
        classifyList = new ArrayList<>();
        classifyAdapter = new ClassifyAdapter(classifyList, this);
        lv_classify.setAdapter(classifyAdapter);
        lv_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                classifyAdapter.setCurrentItem(i);
                // A category whose list is null clears the right column with a toast, so workers
                // from the previously selected category are not left on screen.
                if (classifyList.get(i).getList() != null) {
                    workerList = classifyList.get(i).getList();
                    workerAdapter.setWorkerList(workerList);
                } else {
                    ShowToast(ChooseWorkerActivity.this, "该分类下无任何工作人员");
                    workerList = new ArrayList<>();
                    workerAdapter.setWorkerList(workerList);
                }
            }
        });
        workerList = new ArrayList<>();
        workerAdapter = new WorkerAdapter(this, workerList);
        lv_info.setAdapter(workerAdapter);
        lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                // putExtra only accepts Worker here if it is Serializable or Parcelable; the
                // caller receives it in its activity result.
                intent.putExtra("worker", workerList.get(i));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 获得tokne 与学校的id
     */
    private void getUniversityId() {
        // The school code from shared preferences is appended to the URL path, and the request has
        // no other parameters.
        HttpGet get = new HttpGet("getUniversityId", "http://www.backend.example/index.php?s=/addon/Apiout/Apiout/getTokenToSchoolcode/schoolcode/" + SharePreUtils.read(this, "schoolCode"), new HashMap<String, Object>());
        manager.doHttpDeal(get);
    }

    private void getWorkerList() {
        Map<String, Object> map = new HashMap<>();
        map.put("universityid", universityid);
        HttpPostBody post = new HttpPostBody("getWorkerList", "http://api.bx.backend.example/Geese_RSM/mapi/tpc/getWorkerList", map);
        manager.doHttpDeal(post);
    }

    @Override
    public void onNext(String resulte, String mothead) {
        // The base handler runs first, then this switch handles the two tags this screen sends.
        super.onNext(resulte, mothead);
        switch (mothead) {
            case "getUniversityId":
                try {
                    JSONObject obj = new JSONObject(resulte);
                    // The id is read from the "data" field; a JSON error resets it to empty, so no
                    // worker request follows.
                    universityid = JSONCatch.parseString("data", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                    universityid = "";
                }
                if (!TextUtils.isEmpty(universityid))
                    getWorkerList();
                break;
            case "getWorkerList":
                // The raw reply is cached before parsing, so later offline launches can rebuild
                // the lists.
                SharePreUtils.put(this, "WorkerList", resulte);
                parseWorkerList(resulte);
                break;
        }
    }

    private void parseWorkerList(String res) {
        classifyList = JsonUtils.getWorkerList(res);
        classifyAdapter.setClassifyList(classifyList);
        // The first category's workers are shown only if it exists and has a non-null list;
        // otherwise the right column keeps its previous contents.
        if (classifyList.size() > 0 && classifyList.get(0).getList() != null) {
            workerList = classifyList.get(0).getList();
            workerAdapter.setWorkerList(workerList);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }
}
