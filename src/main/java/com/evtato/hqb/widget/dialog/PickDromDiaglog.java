/*
 * Lets the user pick a place, a floor and a room on three linked wheels and hands the choice to an
 * OnDromListener. Floor and room lists come from the "flats" preference and GradeService.
 * changeFloorList loads one flat's floors, and changeRoomList loads one floor's rooms. Each
 * wheel's change listener rebuilds the wheels below it and resets them to their first item. The
 * selection lives in strPlace, strFloor, strDrom and roomid; the constructors seed it from index 0
 * and the listeners update it. When the context is a RegInfoActivity, a fixed extra entry is
 * placed at index 0 of both the floor and room lists, and IDlist then holds a flat or floor id at
 * that position.
 */
package com.evtato.hqb.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.activity.RegInfoActivity;
import com.evtato.hqb.db.GradeService;
import com.evtato.hqb.entity.Dao.Utils;
import com.evtato.hqb.entity.Flat;
import com.evtato.hqb.utils.JsonUtils;
import com.evtato.hqb.utils.SharePreUtils;
import com.evtato.hqb.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.evtato.hqb.widget.wheel.views.OnWheelChangedListener;
import com.evtato.hqb.widget.wheel.views.OnWheelScrollListener;
import com.evtato.hqb.widget.wheel.views.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PickDromDiaglog extends Dialog implements View.OnClickListener {
    private Context context;
    private WheelView wvPlace;
    private WheelView wvDrom;
    private WheelView wvFloor;
    private ArrayList<String> Placelist;
    private ArrayList<String> Dormlist;
    private ArrayList<String> Floorlist;
    /**
     * IDlist runs parallel to Dormlist: the room wheel reads roomid from IDlist at the same index,
     * so both lists must keep the same order and length.
     */
    private ArrayList<String> IDlist;
    private TextView dialog_concel;
    private TextView dialog_ok;
    private TextAdapter placeAdapter;
    private TextAdapter floorAdapter;
    private TextAdapter dromAdapter;
    private String strPlace;
    private String strFloor;
    private String strDrom;
    private String roomid;
    private int maxsize = 30;
    private int minsize = 20;
    private OnDromListener onDromListener;
    private GradeService service;
    private List<Map<String, Object>> Floor;
    private List<Flat> flatlist;
    /**
     * Set only by the flat-id constructor. onCreate then hides the place wheel and its label.
     */
    private boolean hideFlat = false;
    private String flatid;

    public interface OnDromListener {
        void onClick(String place, String floor, String dorm, String roomid);
    }

    /**
     * Element i of Placelist must describe element i of the stored flats list, because the place
     * wheel's index goes straight into changeFloorList. Each list needs at least one entry, since
     * the selection is seeded from get(0).
     */
    public PickDromDiaglog(Context context, ArrayList<String> Placelist) {
        super(context, R.style.ShareDialog);
        this.context = context;
        this.Placelist = Placelist;
        service = new GradeService(context);

        changeFloorList(0);
        changeRoomList(0);
        strPlace = Placelist.get(0);
        strFloor = Floorlist.get(0);
        strDrom = Dormlist.get(0);
        roomid = IDlist.get(0);
    }

    /**
     * The flat is fixed here, so no place entries are built and onCreate hides the place wheel.
     */
    public PickDromDiaglog(Context context, String flatid) {
        super(context, R.style.ShareDialog);
        this.context = context;
        Placelist = new ArrayList<>();
        service = new GradeService(context);

        changeFloorList(flatid);
        changeRoomList(0);
        hideFlat = true;
        strFloor = Floorlist.get(0);
        strDrom = Dormlist.get(0);
        roomid = IDlist.get(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickpurdorm_dialog);
        wvPlace = (WheelView) findViewById(R.id.wv_place);
        wvDrom = (WheelView) findViewById(R.id.wv_dorm);
        wvFloor = (WheelView) findViewById(R.id.wv_floor);
        dialog_concel = (TextView) findViewById(R.id.dialog_concel);
        dialog_ok = (TextView) findViewById(R.id.dialog_ok);

        if (hideFlat) {
            wvPlace.setVisibility(View.GONE);
            findViewById(R.id.tv_wheel_flat).setVisibility(View.GONE);

        }


        dialog_ok.setOnClickListener(this);
        dialog_concel.setOnClickListener(this);
        placeAdapter = new TextAdapter(context, Placelist, 0, maxsize, minsize);
        wvPlace.setVisibleItems(2);
        wvPlace.setViewAdapter(placeAdapter);
        wvPlace.setCurrentItem(0);
        floorAdapter = new TextAdapter(context, Floorlist, 0, maxsize, minsize);
        wvFloor.setVisibleItems(5);
        wvFloor.setViewAdapter(floorAdapter);
        wvFloor.setCurrentItem(0);
        dromAdapter = new TextAdapter(context, Dormlist, 0, maxsize, minsize);
        wvDrom.setVisibleItems(5);
        wvDrom.setViewAdapter(dromAdapter);
        wvDrom.setCurrentItem(0);

        // Changing the place reloads the floors for that flat and the rooms for its first floor,
        // then swaps in new adapters. A new adapter is needed because TextAdapter keeps the list
        // reference it was built with, while changeFloorList and changeRoomList reassign the list
        // fields.
        wvPlace.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) placeAdapter.getItemText(wheel.getCurrentItem());
                strPlace = currentText;
                setTextviewSize(currentText, placeAdapter);
                changeFloorList(wheel.getCurrentItem());
                changeRoomList(0);
                floorAdapter = new TextAdapter(context, Floorlist, 0, maxsize, minsize);
                wvFloor.setVisibleItems(5);
                wvFloor.setViewAdapter(floorAdapter);
                wvFloor.setCurrentItem(0);
                dromAdapter = new TextAdapter(context, Dormlist, 0, maxsize, minsize);
                wvDrom.setVisibleItems(5);
                wvDrom.setViewAdapter(dromAdapter);
                wvDrom.setCurrentItem(0);

            }
        });
        // When scrolling ends, the large-text highlight is reapplied to the item the wheel rests
        // on.
        wvPlace.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) placeAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, placeAdapter);
                strPlace = currentText;
            }
        });

        // Changing the floor rebuilds only the room wheel. In RegInfoActivity mode, wheel index i
        // maps to Floor entry i - 1 because of the extra first entry.
        wvFloor.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) floorAdapter.getItemText(wheel.getCurrentItem());
                strFloor = currentText;
                setTextviewSize(currentText, floorAdapter);
                changeRoomList(wheel.getCurrentItem());
                dromAdapter = new TextAdapter(context, Dormlist, 0, maxsize, minsize);
                wvDrom.setVisibleItems(5);
                wvDrom.setViewAdapter(dromAdapter);
                wvDrom.setCurrentItem(0);

            }
        });
        wvFloor.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) floorAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, floorAdapter);
                strFloor = currentText;
            }
        });

        wvDrom.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) dromAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, dromAdapter);
                // roomid follows the room wheel by position in IDlist, not by the shown text.
                roomid = IDlist.get(wheel.getCurrentItem());
                strDrom = currentText;
            }
        });
        wvDrom.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dromAdapter.getItemText(wheel.getCurrentItem());
                setTextviewSize(currentText, dromAdapter);
                strDrom = currentText;
            }
        });

    }

    /**
     * Reads the stored flats JSON on every call and loads the floors of the flat at index through
     * GradeService. In RegInfoActivity mode it prepends the extra entry, starts a fresh IDlist and
     * keeps the flat id for changeRoomList. For example, floors [1F, 2F] become [extra, 1F, 2F].
     */
    public void changeFloorList(int index) {
        String jsonFlat = SharePreUtils.read(context, "flats");
        flatlist = JsonUtils.getFlat(jsonFlat);
        Floor = JsonUtils.getAllRoom(service.getJsonByFlatid(flatlist.get(index).getFlatId()));
        Floorlist = Utils.getFloor(Floor);
        if (context instanceof RegInfoActivity) {
            Floorlist.add(0, "整栋楼");
            IDlist = new ArrayList<>();
            flatid = flatlist.get(index).getFlatId();
        }
        strFloor = Floorlist.get(0);
    }

    /**
     * Loads floors for the given flat id directly instead of by wheel index, and leaves IDlist and
     * flatid untouched.
     */
    public void changeFloorList(String flatid) {
        String jsonFlat = SharePreUtils.read(context, "flats");
        JsonUtils.getFlat(jsonFlat);
        Floor = JsonUtils.getAllRoom(service.getJsonByFlatid(flatid));
        Floorlist = Utils.getFloor(Floor);
        strFloor = Floorlist.get(0);
    }

    /**
     * Fills Dormlist and IDlist for the floor at index and resets the room selection to their
     * first entries. In RegInfoActivity mode, index 0 is the extra building entry: the room list
     * becomes one blank item, and flatid goes to the front of IDlist. Any other index reads
     * Floor.get(index - 1) and prepends the floor id to IDlist and an extra entry to Dormlist, so
     * positions stay paired. For example, index 2 with rooms [101, 102] gives [extra, 101, 102]
     * against [floorid, id101, id102].
     */
    public void changeRoomList(int index) {
        if (context instanceof RegInfoActivity) {
            if (index == 0) {
                Dormlist = new ArrayList<>();
                Dormlist.add("");
                IDlist.add(0, flatid);
            } else {
                Dormlist = Utils.getRoom(Floor.get(index - 1)).get("roomname");
                IDlist = Utils.getRoom(Floor.get(index - 1)).get("roomid");
                IDlist.add(0, "" + Floor.get(index - 1).get("floorid"));
                Dormlist.add(0, "整层楼");
            }
        } else {
            Dormlist = Utils.getRoom(Floor.get(index)).get("roomname");
            IDlist = Utils.getRoom(Floor.get(index)).get("roomid");
        }

        strDrom = Dormlist.get(0);
        roomid = IDlist.get(0);
    }


    @Override
    public void onClick(View v) {
        // OK passes the current selection to the listener when one is set. Every path then
        // dismisses the dialog.
        if (v == dialog_ok) {
            if (onDromListener != null) {
                onDromListener.onClick(strPlace, strFloor, strDrom, roomid);
            }
        } else if (v != dialog_concel) {
            dismiss();
        }
        dismiss();
    }

    /**
     * Wheel adapter over a string list, drawn with the item_birth_year layout and its tempValue
     * text view. Because the list is held by reference, the wheel needs a new adapter whenever a
     * field is pointed at a different list.
     */
    private class TextAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected TextAdapter(Context context, ArrayList<String> list, int currentItem,
                              int maxsize, int minsize) {
            super(context, R.layout.item_birth_year, 0, currentItem, maxsize, minsize);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            View view = super.getItem(index, convertView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Appending "" turns a null element into the text "null" instead of failing.
            return list.get(index) + "";
        }
    }

    /**
     * Without a listener, OK only closes the dialog.
     */
    public void setOnDromListener(OnDromListener onDromListener) {
        this.onDromListener = onDromListener;
    }


    /**
     * Walks the adapter's item views, enlarging each one whose text equals the current item and
     * shrinking the rest. Matching is by text, not position, so duplicate labels are all enlarged.
     */
    public void setTextviewSize(String curriteItemText, TextAdapter adapter) {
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
}
