/*
 * Shows a two-column, pull-to-refresh, paged list of registration records for the flat linked to a
 * locally stored Uface device number, and opens a detail screen for a tapped record. On start, if
 * the network is up, the device number is posted to a lookup service. If the device is bound, its
 * flat id is stored in shared preferences when none is stored yet, and the first page is requested
 * with the stored flat id. If it is unbound, the stored flat id is cleared and a warning dialog is
 * shown. Page replies arrive on an OkHttp thread and are passed to the UI thread, where
 * changeListData replaces or extends the list shared with the adapter depending on the page field.
 * Pull-to-refresh resets page to 0 so the next reply replaces the list, and stopping a scroll on
 * the last item requests the next page until totalPage is passed.
 */
package com.evtato.hqb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evtato.hqb.R;
import com.evtato.hqb.adapter.SDRegisRecordAdapter;
import com.evtato.hqb.entity.SDRegisRecordBean;
import com.evtato.hqb.entity.SDUfaceDeviceStateBean;
import com.evtato.hqb.utils.NetUtil;
import com.evtato.hqb.widget.SDSpaceItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SDRegistrationRecordActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {


    private LinearLayout search_ll;
    private SwipeRefreshLayout refreshLayout_srl;
    private RecyclerView recyclerView_rv;
    private GridLayoutManager gridLayoutManager;
    private SDRegisRecordAdapter sdRegisRecordAdapter;

    /**
     * Rows shown by the grid. The same list object is given to the adapter in initView and is read
     * by position in the click listeners, so it is only changed in place with clear and addAll and
     * is never reassigned.
     */
    private List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> list = new ArrayList<>();

    /**
     * Device number read from the shared preferences key ufaceNumber. An empty value means no
     * device is bound: scroll and refresh then request no pages, and the lookup sets it back to
     * empty when it reports the device unbound.
     */
    private String ufaceNumberString = "";

    /**
     * Flat id sent with every page request. It is only assigned by getLocalFlatId, so it always
     * mirrors the stored preference rather than a value taken straight from a reply.
     */
    private String flatIdString = "";

    /**
     * Page count from the most recent reply; the scroll listener stops requesting once page goes
     * past it.
     */
    private int totalPage = 0;
    private int recordCount = 0;
    /**
     * Rows asked for per request; a reply with fewer rows than this marks the adapter as fully
     * loaded.
     */
    private int pagesize = 6;

    /**
     * Page reached so far, separate from the parameter of getRecordData. 0 means the next reply
     * replaces the list and then sets this to 1; values above 1 make replies append.
     */
    private int page = 0;
    private int lastVisibleItem = 0;

    /**
     * True while a pull-to-refresh request is pending. The RecyclerView touch listener returns
     * this value, so touches are consumed and the list cannot be scrolled meanwhile.
     */
    private boolean isRefreshing = false;

    /**
     * 是否在加载 0：没有在加载  1：正在加载  2：已经加载完毕  3：网络出错
     */
    private int isLoading = 0;

    public int visibleCount;

    private Handler handlerMain = new Handler(Looper.getMainLooper());

    //处理携带分页数据的消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Uses the same replace-or-append rule as changeListData, keyed on the page field.
            // Unlike changeListData, this path also passes the list to the adapter with setList
            // and leaves page at 0. It expects the JSON under the bundle key dataString.
            switch (msg.what) {
                case 1:
                    String str = msg.getData().getString("dataString");
                    Gson gson = new Gson();
                    SDRegisRecordBean sdRegisRecordBean = gson.fromJson(str, SDRegisRecordBean.class);
                    List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> listNew = sdRegisRecordBean.getParam().getPage().getRows();
                    totalPage = sdRegisRecordBean.getParam().getPage().getTotalPage();
                    if (page == 0) {
                        list.clear();
                        list.addAll(listNew);
                    } else if (page != 1) {
                        list.addAll(listNew);
                    }
                    sdRegisRecordAdapter.setList(list);
                    sdRegisRecordAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reads the stored device number and flat id before the lookup so that the saved device key is
     * sent. Without network no lookup is made, and the adapter is given 3, the value the isLoading
     * note lists as a network error.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdregistration_record);
        initView();
        getLocalUfaceDeviceNumber();
        getLocalFlatId();
        if (NetUtil.isCheckNet(SDRegistrationRecordActivity.this)) {
            //确保Uface设备还是绑定状态
            ensureUfaceHasBind(ufaceNumberString);
        } else {
            sdRegisRecordAdapter.setIsLoading(3);
            showNetFailResult();
        }
    }

    /**
     * An alternative item listener. Unlike the one set in initView, it first checks that the list
     * is non-empty and shows a toast otherwise. It sends a placeholder text when neither card id
     * exists, and it adds a sex extra mapped 0 to 女, 1 to 男 and anything else to the placeholder.
     */
    private void initData() {
        sdRegisRecordAdapter.setOnItemClickListener(new SDRegisRecordAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                if (list.size()>0) {
                    Intent intent = new Intent(SDRegistrationRecordActivity.this, SDRegistrationRecordDetailActivity.class);

                    intent.putExtra("realName", list.get(position).getRealName());
                    intent.putExtra("number", list.get(position).getNumber());
                    intent.putExtra("collegeName", list.get(position).getCollegeName());
                    intent.putExtra("className", list.get(position).getClassName());

                    String cardStr;
                    if (!TextUtils.isEmpty(list.get(position).getCardId())) {
                        cardStr = list.get(position).getCardId();
                    } else if (!TextUtils.isEmpty(list.get(position).getCardIdSub())) {
                        cardStr = list.get(position).getCardIdSub();
                    } else {
                        cardStr = "暂时没有录入";
                    }
                    intent.putExtra("cardId", cardStr);
                    intent.putExtra("flatId", String.valueOf(list.get(position).getFlatId()));
                    intent.putExtra("room", list.get(position).getRoom());
                    intent.putExtra("headImgUrl", list.get(position).getHeadImgUrl());
                    intent.putExtra("id", String.valueOf(list.get(position).getId()));
                    intent.putExtra("deviceKey", ufaceNumberString);
                    intent.putExtra("phone", list.get(position).getPhone());

                    int sexInt = list.get(position).getSex();
                    String sexString;
                    if (sexInt == 0) {
                        sexString = "女";
                    } else if (1 == sexInt) {
                        sexString = "男";
                    } else {
                        sexString = "暂时没有录入";
                    }

                    intent.putExtra("sex", sexString);
                    intent.putExtra("schoolId", String.valueOf(list.get(position).getSchoolId()));
                    intent.putExtra("userId", String.valueOf(list.get(position).getUserId()));
                    intent.putExtra("reportWay", String.valueOf(list.get(position).getReportWay()));

                    startActivity(intent);
                }else {
                    Toast.makeText(SDRegistrationRecordActivity.this, "暂时无法点击跳转。。。", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * The adapter is built over the shared list before the listeners below are added, because
     * those listeners read list, page and the adapter.
     */
    private void initView() {
        search_ll = (LinearLayout) findViewById(R.id.sd_record_search_ll);
        refreshLayout_srl = (SwipeRefreshLayout) findViewById(R.id.sd_regisRecord_refresh_srl);
        refreshLayout_srl.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_blue_dark);
        refreshLayout_srl.setOnRefreshListener(this);
        recyclerView_rv = (RecyclerView) findViewById(R.id.sd_record_recyclerView_rv);
        gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView_rv.setLayoutManager(gridLayoutManager);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.sd_space);
        recyclerView_rv.addItemDecoration(new SDSpaceItemDecoration(spacingInPixels));

        sdRegisRecordAdapter = new SDRegisRecordAdapter(this, list, true);
        recyclerView_rv.setAdapter(sdRegisRecordAdapter);
        sdRegisRecordAdapter.setIsLoading(0);


        //点击事件
        sdRegisRecordAdapter.setOnItemClickListener(new SDRegisRecordAdapter.OnItemClickListener() {
            // Copies the tapped row into string extras for the detail screen, with numeric ids
            // converted through String.valueOf. The card id prefers getCardId, then getCardIdSub,
            // then an empty string. deviceKey is the locally stored device number, not a field of
            // the row.
            @Override
            public void onItemClick(View view, final int position) {

                Intent intent = new Intent(SDRegistrationRecordActivity.this, SDRegistrationRecordDetailActivity.class);
                intent.putExtra("realName", list.get(position).getRealName());
                intent.putExtra("number", list.get(position).getNumber());
                intent.putExtra("collegeName", list.get(position).getCollegeName());
                intent.putExtra("className", list.get(position).getClassName());

                String cardStr;
                if (!TextUtils.isEmpty(list.get(position).getCardId())) {
                    cardStr = list.get(position).getCardId();
                } else if (!TextUtils.isEmpty(list.get(position).getCardIdSub())) {
                    cardStr = list.get(position).getCardIdSub();
                } else {
                    cardStr = "";
                }

                intent.putExtra("cardId", cardStr);
                intent.putExtra("flatId", String.valueOf(list.get(position).getFlatId()));
                intent.putExtra("room", list.get(position).getRoom());
                intent.putExtra("headImgUrl", list.get(position).getHeadImgUrl());
                intent.putExtra("id", String.valueOf(list.get(position).getId()));
                intent.putExtra("deviceKey", ufaceNumberString);
                intent.putExtra("phone", list.get(position).getPhone());

                intent.putExtra("schoolId", String.valueOf(list.get(position).getSchoolId()));
                intent.putExtra("userId", String.valueOf(list.get(position).getUserId()));
                intent.putExtra("reportWay", String.valueOf(list.get(position).getReportWay()));

                startActivity(intent);
            }
        });

        recyclerView_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //isRefreshing == true,说明正在刷新,屏蔽滑动
                //isRefreshing == false,说明没有刷新,正常滑动
                return isRefreshing;
            }
        });

        recyclerView_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Loads the next page only when scrolling stops with the last adapter position visible
            // and the adapter's isFadeTips is false. Example with totalPage 3 after the first load
            // (page 1): successive stops raise page to 2 and then 3, requesting each. The next
            // stop raises it to 4 and requests nothing, and later stops leave it at 4.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (sdRegisRecordAdapter.isFadeTips() == false && lastVisibleItem + 1 == sdRegisRecordAdapter.getItemCount()
                        && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    sdRegisRecordAdapter.setIsLoading(1);
                    if (page <= totalPage) {
                        page++;
                    }

                    // No request is made when no device is bound, even though page was already
                    // raised above.
                    if (page <= totalPage && !"".equals(ufaceNumberString)) {
                        getRecordData(page);
                        sdRegisRecordAdapter.setIsLoading(1);
                    }
                }
            }

            // Records the last visible position on every scroll so the idle check can compare it
            // with the item count; for example, position 6 with 7 items triggers a load.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * The network is checked before anything is cleared, so an offline pull keeps the current
     * rows. The adapter is reset and page is set to 0 first so that the page-1 reply replaces the
     * list instead of being skipped by the page-1 rule in changeListData.
     */
    @Override
    public void onRefresh() {
        //判断刷新的过程中是否有网络
        if (NetUtil.isCheckNet(this)) {
            refreshLayout_srl.setRefreshing(true);
            isRefreshing = true;
            //清空数据列表,重新加载
            sdRegisRecordAdapter.resetData();
            page = 0;
            //没有绑定设备，就不获取数据
            if ("".equals(ufaceNumberString)) {
                refreshLayout_srl.setRefreshing(false);
                showUfaceHasUnBindResult();
            } else {
                getRecordData(1);
            }
        } else {
            refreshLayout_srl.setRefreshing(false);
            isRefreshing = false;
            showNetFailResult();
        }
    }

    /**
     * Posts the device key with 10-second timeouts and decides from the reply whether to load
     * records. Callbacks run on an OkHttp thread, so every view or field change is posted with
     * runOnUiThread. A transport failure shows the network dialog. A reply with another return
     * code, an empty body or a parse exception changes nothing, so no page is requested and the
     * list stays empty until a refresh.
     */
    private void ensureUfaceHasBind(final String ufaceNumber) {
        String urlString = "http://web.sdregister.example/uface/device/findOne";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = new FormBody.Builder().add("deviceKey", ufaceNumber)
                .build();
        Request request = builder.post(requestBody).url(urlString).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();


                try {
                    if (!TextUtils.isEmpty(str)) {
                        Gson gson = new Gson();
                        final SDUfaceDeviceStateBean sdUfaceDeviceStateBean = gson.fromJson(str, SDUfaceDeviceStateBean.class);
                        // Only the expected return code is acted on. The device is treated as
                        // unbound when the server says so, and also when no local device number
                        // was stored.
                        if (sdUfaceDeviceStateBean.getReturnCode().equals("000000")) {
                            if (sdUfaceDeviceStateBean != null) {
                                if (!sdUfaceDeviceStateBean.getParam().getEntity().isPadBindStatus()
                                        || SDRegistrationRecordActivity.this.ufaceNumberString.equals("")) {
                                    SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ufaceNumberString = "";
                                            clearLocalFlatId();
                                            showUfaceHasUnBindResult();
                                        }
                                    });
                                } else {
                                    SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server's flat id is saved only when none is
                                            // stored, so a stored id takes precedence: with 12
                                            // stored and 15 returned, requests keep using 12.
                                            // getLocalFlatId reads the value back, and because
                                            // apply updates the in-memory preferences at once, the
                                            // following getRecordData(1) already sends the new
                                            // value.
                                            String flatIdStr = String.valueOf(sdUfaceDeviceStateBean.getParam().getEntity().getFlatId());
                                            if ("".equals(flatIdString)) {
                                                saveFlatIdToLocal(flatIdStr);
                                            }
                                            getLocalFlatId();
                                            //获取和显示数据
                                            getRecordData(1);
                                        }
                                    });
                                }
                            }
                        } else {
                            SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Saved with apply, which updates the in-memory preferences immediately and writes to disk in
     * the background.
     */
    private void saveFlatIdToLocal(String flatIdString) {
        SharedPreferences sp = getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sd_flatId", flatIdString);
        editor.apply();
    }

    /**
     * Returns nothing; it only refreshes the flatIdString field, which becomes an empty string
     * when no flat id is stored.
     */
    public void getLocalFlatId() {
        flatIdString = getSharedPreferences("sd_registration", Context.MODE_PRIVATE).getString("sd_flatId", "");
    }

    /**
     * Empties the stored flat id with commit, which writes synchronously, so the next
     * getLocalFlatId reads an empty value.
     */
    private void clearLocalFlatId() {
        SharedPreferences sp = getSharedPreferences("sd_registration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("sd_flatId", "");
        editor.commit();
    }

    /**
     * Requests one page of records for the current flat with 30-second timeouts. The page argument
     * is only sent to the server; which rows are kept is decided in changeListData by the page
     * field. A successful reply stops the refresh indicator, updates totalPage and merges the rows
     * on the UI thread.
     */
    private void getRecordData(final int page) {
        String urlString = "https://web.sdregister.example/register/report/findPage";
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder();
        RequestBody requestBody = new FormBody.Builder()
                .add("page.pageSize", String.valueOf(pagesize))
                .add("page.pageNum", String.valueOf(page))
                .add("flatId", flatIdString)
                .build();
        Request request = builder.post(requestBody).url(urlString).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //获取数据失败,结束刷新状态,可以滑动
                        refreshLayout_srl.setRefreshing(false);
                        isRefreshing = false;
                        showNetFailResult();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                // An empty body, another return code or a parse exception skips the return below
                // and reaches the direct onFailure call. The user therefore sees the same dialog
                // as for a lost connection, and the refresh state is ended.
                try {
                    if (!TextUtils.isEmpty(str)) {
                        Gson gson = new Gson();
                        final SDRegisRecordBean sdRegisRecordBean = gson.fromJson(str, SDRegisRecordBean.class);
                        if (sdRegisRecordBean.getReturnCode().equals("000000")) {
                            SDRegistrationRecordActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //隐藏下拉刷新进度条，可以滑动
                                    refreshLayout_srl.setRefreshing(false);
                                    isRefreshing = false;
                                    totalPage = sdRegisRecordBean.getParam().getPage().getTotalPage();
                                    changeListData(str);
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                //返回码不对或者数据解析不了,和请求失败一样处理
                onFailure(call, null);
            }
        });
    }

    /**
     * Parses the reply a second time to get its rows. Example: a page of 4 rows with pagesize 6
     * gives the adapter state 2. With page 0 the rows replace the list and page becomes 1; with
     * page 1 they are not added; with page 2 or more they are appended. The adapter is notified in
     * every case.
     */
    private void changeListData(String str) {
        Gson gson = new Gson();
        final SDRegisRecordBean sdRegisRecordBean = gson.fromJson(str, SDRegisRecordBean.class);
        List<SDRegisRecordBean.ParamBean.PageBean.RowsBean> listNew = sdRegisRecordBean.getParam().getPage().getRows();
        if (listNew.size() < pagesize) {
            //如果获取的数据条数少于pagesize，说明已经没有数据了，所以提示已加载全部
            sdRegisRecordAdapter.setIsLoading(2);
        }

        if (page == 0) {
            list.clear();
            list.addAll(listNew);
            page = 1;
        } else if (page != 1) {   //第一页，只需要显示listNew查询一次即可，不需要累计的
            list.addAll(listNew);
        }
        sdRegisRecordAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a dialog from the shared result layout and changes its icon and message to the unbind
     * warning; the button only dismisses it. The isFinishing check matters because the network
     * callbacks that call this method can arrive after the activity has started finishing.
     */
    private void showUfaceHasUnBindResult() {
        if (isFinishing()) return;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        ImageView imageView_iv = (ImageView) dialogView.findViewById(R.id.sd_uface_netFailResult_iv);
        imageView_iv.setImageResource(R.drawable.sd_warn);
        TextView message_tv = (TextView) dialogView.findViewById(R.id.successResult_message_tv);
        message_tv.setText("该Uface设备已经解除了绑定");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }


    /**
     * Handles clicks by view id. The search row opens the search screen, and any other id is
     * ignored.
     */
    public void onClick(View view) {  //View属于android.view
        switch (view.getId()) {
            case R.id.sd_record_search_ll:
                Intent intent = new Intent(this, SDSearchActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Defaults to an empty string when no device number was saved, which the rest of the activity
     * treats as no bound device.
     */
    private void getLocalUfaceDeviceNumber() {
        ufaceNumberString = getSharedPreferences("sd_registration", Context.MODE_PRIVATE).getString("ufaceNumber", "");
    }

    /**
     * Shows the result layout without changing its icon or text, and shows nothing while the
     * activity is finishing.
     */
    public void showNetFailResult() {
        if (isFinishing()) return;
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.success_result_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog netFailResultDialog = builder.create();
        Button makeSureBtn = (Button) dialogView.findViewById(R.id.sd_uface_netFailResult_makeSure_btn);
        makeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailResultDialog.dismiss();
            }
        });
        netFailResultDialog.show();
    }


    /**
     * Finishes the activity. Request callbacks may still arrive afterwards, which is why both
     * dialog methods check isFinishing.
     */
    public void onClickForBack(View view) {
        this.finish();
    }
}
