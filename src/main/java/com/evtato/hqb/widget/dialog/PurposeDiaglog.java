/*
 * Dialog with one wheel of purpose strings. The wheel's change listener keeps the chosen string in
 * purpose and enlarges its text. OK hands that string to the listener before closing, and both
 * buttons close the dialog.
 */
package com.evtato.hqb.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.wheel.adapters.AbstractWheelTextAdapter;
import com.evtato.hqb.widget.wheel.views.OnWheelChangedListener;
import com.evtato.hqb.widget.wheel.views.WheelView;

import java.util.ArrayList;

/**
 * 用途选择：一个滚轮，确定后把选中的用途回调给 OnPurposeListener。
 */
public class PurposeDiaglog extends Dialog implements View.OnClickListener {

    public interface OnPurposeListener {
        void onClick(String purpose);
    }

    private ArrayList<String> purposes;
    private String purpose;
    private OnPurposeListener purposeListener;
    /**
     * Text size in sp for the centred item, while minsize is for the others; both go to the
     * adapter and to the change listener so the two agree.
     */
    private int maxsize = 30;
    private int minsize = 20;

    public PurposeDiaglog(Context context, ArrayList<String> purposes) {
        super(context, R.style.ShareDialog);
        this.purposes = purposes;
        // Element 0 is read as the default choice, so the list must not be empty; it stays the
        // answer if the wheel is never turned.
        purpose = purposes.get(0);
    }

    public void setPurposeListener(OnPurposeListener purposeListener) {
        this.purposeListener = purposeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_purpose_dialog);
        ((TextView) findViewById(R.id.widget_dialog_title)).setText(R.string.widget_purpose_title);
        findViewById(R.id.widget_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.widget_dialog_ok).setOnClickListener(this);
        WheelView wheel = (WheelView) findViewById(R.id.widget_purpose_wv);
        final TextAdapter adapter = new TextAdapter(getContext());
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(adapter);
        // The wheel already starts at 0, so this raises no change event.
        wheel.setCurrentItem(0);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                purpose = purposes.get(newValue);
                // 当前项字大，其他项字小
                for (View view : adapter.getTestViews()) {
                    TextView tv = (TextView) view;
                    // Matching is by text, so duplicate purposes both get the large size.
                    tv.setTextSize(purpose.equals(tv.getText().toString()) ? maxsize : minsize);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.widget_dialog_ok && purposeListener != null) {
            purposeListener.onClick(purpose);
        }
        dismiss();
    }

    private class TextAdapter extends AbstractWheelTextAdapter {

        TextAdapter(Context context) {
            super(context, R.layout.item_birth_year, 0, 0, maxsize, minsize);
            // Because 0 was passed above, the adapter treats the whole item layout as the TextView
            // until this id is set.
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return purposes.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return purposes.get(index);
        }
    }
}
