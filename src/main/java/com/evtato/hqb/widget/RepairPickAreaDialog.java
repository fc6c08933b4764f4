/*
 * Shows a dialog with up to three cascading WheelView columns for picking a first-, second- and
 * third-level entry from RepairThreeStepDataBean data. When OK is tapped, it reports the chosen
 * names and ids through OnClickButtonListener. The constructor takes the initial lists and
 * launchNum, which sets how many columns are shown. For launchNum 2 or 3, the caller must also
 * supply area_list2 and area_list3 through the setters before the wheels are scrolled. onCreate
 * builds the wheels, and each wheel's change listener updates the shared name fields; higher
 * wheels also swap a fresh adapter, reset to item 0, into the wheels below. Ids are written as a
 * side effect of the adapters' getItemText.
 */
package com.evtato.hqb.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.entity.RepairThreeStepDataBean;
import com.evtato.hqb.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.evtato.hqb.widget.wheel.views.OnWheelChangedListener;
import com.evtato.hqb.widget.wheel.views.OnWheelScrollListener;
import com.evtato.hqb.widget.wheel.views.WheelView;

import java.util.ArrayList;
import java.util.List;

public class RepairPickAreaDialog extends Dialog implements View.OnClickListener {
    private WheelView first_wv, second_wv, third_wv;
    private TextView cancel_tv, ok_tv;
    private Context context;

    private Text_1_Adapter first_wv_Adapter;
    private Text_2_Adapter second_wv_Adapter;
    private Text_3_Adapter third_wv_Adapter;

    /**
     * These are the lists currently shown by the three wheels. secondList and thirdList are
     * replaced by changeSecondData and changeThirdData when a higher wheel changes, so they hold
     * the children of the current selection rather than the constructor's lists.
     */
    private List<RepairThreeStepDataBean.NewListBean> firstList = new ArrayList<>();
    private List<RepairThreeStepDataBean.NewListBean.ListBeanX> secondList = new ArrayList<>();
    private List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> thirdList = new ArrayList<>();

    /**
     * These are passed to each adapter constructor. The set_*_TextviewSize methods use the literal
     * sizes 30 and 20, so changing these fields alone does not change the highlight sizes.
     */
    private int maxsize = 30;//wheel最大字体大小
    private int minsize = 20;//wheel最小字体大小

    /**
     * This is the number of columns to show: 1, 2 or 3. onCreate and the first two wheels'
     * listeners branch on it, and any other value sets up no wheel.
     */
    private int launchNum;

    /**
     * This constructor leaves context unset and launchNum at 0, so onCreate configures no wheel.
     */
    public RepairPickAreaDialog(Context context) {
        super(context);
    }

    /**
     * themeResId is not used; the dialog takes R.style.ShareDialog. launchNum stays 0 here, so no
     * wheel is configured.
     */
    public RepairPickAreaDialog(Context context, int themeResId) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    /**
     * firstList must be non-empty, because get(0) is called without a check. The second and third
     * initial names are taken only when those lists have entries; otherwise they stay empty. No
     * ids are set here.
     */
    public RepairPickAreaDialog(Context context, List<RepairThreeStepDataBean.NewListBean> firstList,
                                 List<RepairThreeStepDataBean.NewListBean.ListBeanX> secondList, List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> thirdList,
                                 int launchNum) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.firstList = firstList;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.launchNum = launchNum;

        // Field initializers such as firstString = "" run before this constructor body, so these
        // assignments are not overwritten even though the fields are declared further down.
        firstString = firstList.get(0).getName();
        if (secondList.size() > 0) {
            secondString = secondList.get(0).getName();
        }
        if (thirdList.size() > 0) {
            thirdString = thirdList.get(0).getName();
        }
    }

    protected RepairPickAreaDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * area_list2 holds one list of second-level items per first-level index. area_list3 holds one
     * list of third-level items per second-level item, concatenated in first-level order, which is
     * what the offset sums in the listeners rely on.
     */
    List<RepairThreeStepDataBean.NewListBean> area_list = new ArrayList<RepairThreeStepDataBean.NewListBean>();
    List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> area_list2 = new ArrayList<List<RepairThreeStepDataBean.NewListBean.ListBeanX>>();
    List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> area_list3 = new ArrayList<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>>();

    public List<RepairThreeStepDataBean.NewListBean> getArea_list() {
        return area_list;
    }

    public void setArea_list(List<RepairThreeStepDataBean.NewListBean> area_list) {
        this.area_list = area_list;
    }

    public List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> getArea_list2() {
        return area_list2;
    }

    public void setArea_list2(List<List<RepairThreeStepDataBean.NewListBean.ListBeanX>> area_list2) {
        this.area_list2 = area_list2;
    }

    public List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> getArea_list3() {
        return area_list3;
    }

    public void setArea_list3(List<List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean>> area_list3) {
        this.area_list3 = area_list3;
    }

    @
    Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views exist only after setContentView, so the wheels are looked up and configured
        // here rather than in the constructor.
        setContentView(R.layout.repair_pick_area_layout);
        cancel_tv = (TextView) findViewById(R.id.repair_dialog_cancel);
        ok_tv = (TextView) findViewById(R.id.repair_dialog_ok);
        first_wv = (WheelView) findViewById(R.id.repair_first_wv);
        second_wv = (WheelView) findViewById(R.id.repair_second_wv);
        third_wv = (WheelView) findViewById(R.id.repair_third_wv);

        cancel_tv.setOnClickListener(this);
        ok_tv.setOnClickListener(this);

        // Case 1 hides both lower wheels, case 2 hides only the third, and case 3 shows all three.
        // Hidden wheels get no adapter, which is why the listeners touch the lower adapters only
        // for the matching launchNum.
        switch (launchNum) {
        case 1:
            second_wv.setVisibility(View.GONE);
            third_wv.setVisibility(View.GONE);
            setFirstWheelView();
            break;

        case 2:
            setFirstWheelView();
            setSecondWheelView();
            third_wv.setVisibility(View.GONE);
            break;

        case 3:
            setFirstWheelView();
            setSecondWheelView();
            setThirdWheelView();
            break;

            default:break;
        }
    }

    private void setFirstWheelView() {
        /* -----------**---------**---------------**-----第 1 级地址显示-------**--------**-------------**--------------- */
        first_wv_Adapter = new Text_1_Adapter(context, firstList, 0, maxsize, minsize);
        // The wheel shows three rows and starts at item 0, which matches firstString as seeded by
        // the constructor.
        first_wv.setVisibleItems(3);
        first_wv.setCurrentItem(0);
        first_wv.setViewAdapter(first_wv_Adapter);
        first_wv.addChangingListener(new OnWheelChangedListener() {
            @
            Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // getItemText also stores this item's id in firstId, so the id and firstString
                // refer to the same row for the OK callback.
                String currentText = (String) first_wv_Adapter.getItemText(wheel.getCurrentItem());
                firstString = currentText;
                set_1_TextviewSize(currentText, first_wv_Adapter);
                // This is remembered so the second wheel's listener can compute its offset into
                // area_list3.
                first_wv_currentItem = wheel.getCurrentItem();

                /* 滑动第1级地址第Ｘ项的时候，会影响到相应的第2级地址显示 */
                switch (launchNum) {
                    case 2:
                        changeSecondData(wheel.getCurrentItem());
                        // Reading item 0 resets secondString, and secondId through getItemText, to
                        // the new list's first entry, matching the wheel's reset position. Each
                        // area_list2 entry must therefore be non-empty.
                        secondString = (String) second_wv_Adapter.getItemText(0);
                        break;
                    case 3:
                        changeSecondData(wheel.getCurrentItem());

                        //地址三级联动，选择不同省，地址到Ｃｏｕｎｔｙ的总个数
                        int nn = 0;
                        for (int i = 0; i < wheel.getCurrentItem(); i++) {
                            nn = nn + area_list2.get(i).size();
                        }
                        changeThirdData(nn);
                        secondString = (String) second_wv_Adapter.getItemText(0);
                        // thirdList was just replaced by changeThirdData. An empty list clears the
                        // name and id instead of reading item 0.
                        if (thirdList.size() > 0) {
                            thirdString = (String) third_wv_Adapter.getItemText(0);
                        } else {
                            thirdString = "";
                            thirdId = "";
                        }
                        break;
                    default:break;
                }
            }
        });

        first_wv.addScrollingListener(new OnWheelScrollListener() {
            @
            Override
            public void onScrollingStarted(WheelView wheel) {}
            @
            Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling stops, the name and highlight are refreshed for the settled item
                // without cascading to the lower wheels.
                String currentText = (String) first_wv_Adapter.getItemText(wheel.getCurrentItem());
                set_1_TextviewSize(currentText, first_wv_Adapter);
                firstString = currentText;
            }
        });
    }

    /** 第二级地址的WheelView */
    private void setSecondWheelView() {
        // The second wheel shows three rows from item 0 and registers listeners that refresh the
        // third wheel when launchNum is 3.
        second_wv_Adapter = new Text_2_Adapter(context, secondList, 0, maxsize, minsize);
        second_wv.setVisibleItems(3);
        second_wv.setCurrentItem(0);
        second_wv.setViewAdapter(second_wv_Adapter);
        second_wv.addChangingListener(new OnWheelChangedListener() {
            @
            Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) second_wv_Adapter.getItemText(wheel.getCurrentItem());
                secondString = currentText;
                set_2_TextviewSize(currentText, second_wv_Adapter);

                switch (launchNum) {
                    case 3:
                        // This is the same offset as in the first wheel's listener, plus this
                        // wheel's position. With sizes 3, 2, 4, first item 2 and second item 1
                        // select area_list3 index 3 + 2 + 1 = 6.
                        int nnn = 0;
                        for (int i = 0; i < first_wv_currentItem; i++) {
                            nnn = nnn + area_list2.get(i).size();
                        }

                        changeThirdData(wheel.getCurrentItem() + nnn);
                        if (thirdList.size() > 0) {
                            thirdString = (String) third_wv_Adapter.getItemText(0);
                        } else {
                            thirdString = "";
                            thirdId = "";
                        }
                        break;

                        default:break;
                }
            }
        });

        second_wv.addScrollingListener(new OnWheelScrollListener() {
            @
            Override
            public void onScrollingStarted(WheelView wheel) {}
            @
            Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) second_wv_Adapter.getItemText(wheel.getCurrentItem());
                set_2_TextviewSize(currentText, second_wv_Adapter);
                secondString = currentText;
            }
        });
    }

    /** 第三级地址的WheelView */
    private void setThirdWheelView() {
        // The last level only updates thirdString, and thirdId through getItemText; nothing
        // cascades from it.
        third_wv_Adapter = new Text_3_Adapter(context, thirdList, 0, maxsize, minsize);
        third_wv.setVisibleItems(3);
        third_wv.setCurrentItem(0);
        third_wv.setViewAdapter(third_wv_Adapter);
        third_wv.addChangingListener(new OnWheelChangedListener() {
            @
            Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) third_wv_Adapter.getItemText(wheel.getCurrentItem());
                thirdString = currentText;
                set_3_TextviewSize(currentText, third_wv_Adapter);
            }
        });

        third_wv.addScrollingListener(new OnWheelScrollListener() {
            @
            Override
            public void onScrollingStarted(WheelView wheel) {}

            @
            Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) third_wv_Adapter.getItemText(wheel.getCurrentItem());
                set_3_TextviewSize(currentText, third_wv_Adapter);
                thirdString = currentText;
            }
        });
    }

    /**
     * first_wv_currentItem is written only by the first wheel's change listener. It starts at 0,
     * matching first_wv's initial position.
     */
    int first_wv_currentItem = 0, second_wv_currentItem = 0;//..wheelview的当前项目

    /* 滑动第1级地址第Ｘ项的时候，会影响到第3级地址显示的改变 */
    private void changeThirdData(int currentItem) {
        // currentItem must be a valid area_list3 index, so area_list3 needs an entry for every
        // second-level item.
        thirdList = area_list3.get(currentItem);
        for (int i = 0; i < thirdList.size(); i++) {
        }

        // A fresh adapter is built rather than the old one updated, so third_wv_Adapter now reads
        // the new list and the wheel returns to item 0.
        third_wv_Adapter = new Text_3_Adapter(context, thirdList, 0, maxsize, minsize);
        third_wv.setVisibleItems(3);//每页可见Item数量
        third_wv.setCurrentItem(0);//默认项
        third_wv.setViewAdapter(third_wv_Adapter);
    }

    /** 滑动第1级地址的时候，改变第2级地址的显示 */
    private void changeSecondData(int currentItem) {
        // currentItem is the first wheel's position, so area_list2 needs one entry per first-level
        // item.
        secondList = area_list2.get(currentItem);

        second_wv_Adapter = new Text_2_Adapter(context, secondList, 0, maxsize, minsize);
        second_wv.setVisibleItems(3);//每页可见Item数量
        second_wv.setCurrentItem(0);//默认项
        second_wv.setViewAdapter(second_wv_Adapter);
    }

    /** 按当前项滑动字体的大小变化 */
    public void set_1_TextviewSize(String curriteItemText, Text_1_Adapter adapter) {
        // This relies on the adapter's cached item views and matches them by text. Every view
        // whose text equals the selected name, including duplicates, gets size 30, and all others
        // get 20.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(30);
            } else {
                textvew.setTextSize(20);
            }
        }
    }

    /** 按当前项滑动字体的大小变化 */
    public void set_2_TextviewSize(String curriteItemText, Text_2_Adapter adapter) {
        // This applies the same text-matching highlight as set_1_TextviewSize to the second
        // wheel's views.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(30);
            } else {
                textvew.setTextSize(20);
            }
        }
    }

    /** 按当前项滑动字体的大小变化 */
    public void set_3_TextviewSize(String curriteItemText, Text_3_Adapter adapter) {
        // This applies the same text-matching highlight to the third wheel's views.
        ArrayList<View> arrayList = adapter.getTestViews();
        int size = arrayList.size();
        String currentText;
        for (int i = 0; i < size; i++) {
            TextView textvew = (TextView) arrayList.get(i);
            currentText = textvew.getText().toString();
            if (curriteItemText.equals(currentText)) {
                textvew.setTextSize(30);
            } else {
                textvew.setTextSize(20);
            }
        }
    }

    /* 自定义的第1级地址的adapter */
    private class Text_1_Adapter extends AbstractWheelTextAdapter {
        /**
         * This adapter feeds the first wheel. The list is held by reference, and getItemsCount and
         * getItemText read it directly.
         */
        List<RepairThreeStepDataBean.NewListBean> list;
        protected Text_1_Adapter(Context context, List<RepairThreeStepDataBean.NewListBean> list, int currentItem,
                                 int maxsize, int minsize) {
            // Each row inflates R.layout.item_birth_year and shows its text in the R.id.tempValue
            // view.
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @
        Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        @
        Override
        public int getItemsCount() {
            return list.size();
        }
        @
        Override
        protected CharSequence getItemText(int index) {
            // Every call overwrites firstId with the id at index, so firstId reflects the index
            // requested most recently; the change listener requests the current item.
            firstId = list.get(index).getId();
            return list.get(index).getName();
        }
    }

    /* 自定义的第2级地址的adapter */
    private class Text_2_Adapter extends AbstractWheelTextAdapter {
        List<RepairThreeStepDataBean.NewListBean.ListBeanX> list;
        protected Text_2_Adapter(Context context, List<RepairThreeStepDataBean.NewListBean.ListBeanX> list, int currentItem,
                                 int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @
        Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        @
        Override
        public int getItemsCount() {
            return list.size();
        }
        @
        Override
        protected CharSequence getItemText(int index) {
            // As in the first adapter, each call overwrites secondId with the id at the requested
            // index.
            secondId = list.get(index).getId();
            return list.get(index).getName();
        }
    }

    /* 自定义的第3级地址的adapter */
    private class Text_3_Adapter extends AbstractWheelTextAdapter {
        List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> list;
        protected Text_3_Adapter(Context context, List<RepairThreeStepDataBean.NewListBean.ListBeanX.ListBean> list, int currentItem,
                                 int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }
        @
        Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }
        @
        Override
        public int getItemsCount() {
            return list.size();
        }
        @
        Override
        protected CharSequence getItemText(int index) {
            // Each call overwrites thirdId with the id at the requested index.
            thirdId = list.get(index).getId();
            return list.get(index).getName();
        }
    }

    /**
     * These hold the selected names. The constructor seeds them from the first entries, and the
     * wheel listeners keep them current.
     */
    private String firstString = "";
    private String secondString = "";
    private String thirdString = "";

    /**
     * These hold the selected ids. They are set inside the adapters' getItemText, or cleared when
     * the third list is empty, and stay empty until then.
     */
    private String firstId = "";
    private String secondId = "";
    private String thirdId = "";

    @
    Override
    public void onClick(View v) {
        // OK passes the current names and ids to the listener if one is set, then dismisses either
        // way; cancel only dismisses.
        switch (v.getId()) {
            case R.id.repair_dialog_cancel:
                dismiss();
                break;
            case R.id.repair_dialog_ok:
                if (onClickButtonListener != null) {
                    onClickButtonListener.onClick(firstString,secondString,thirdString,firstId,secondId,thirdId);
                }
                dismiss();
                break;
        }
    }

    public void setOnClickButtonListener(OnClickButtonListener i) {
        this.onClickButtonListener = i;
    }
    public OnClickButtonListener onClickButtonListener;
    /**
     * The listener receives the three names followed by the three ids. For levels hidden by
     * launchNum, the names are those seeded by the constructor (or empty), and the ids stay empty.
     */
    public interface OnClickButtonListener {
        void onClick(String firstName, String secondName, String thirdName,
                     String firstId, String secondId, String thirdId);
    }
}
