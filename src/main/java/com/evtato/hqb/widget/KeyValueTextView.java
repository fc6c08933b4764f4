/*
 * Horizontal row that inflates a two-text-view layout into itself and fills both from the keyText
 * and valueText XML attributes. Later setters change the text, the label's gravity, or add a
 * trailing arrow on the value.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtato.hqb.R;

/**
 * 键值行：左边标签（app:keyText），右边值（app:valueText）。
 */
public class KeyValueTextView extends LinearLayout {

    private TextView keyTv;
    private TextView valueTv;

    public KeyValueTextView(Context context) {
        this(context, null);
    }

    public KeyValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // attachToRoot true puts the inflated children directly under this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.widget_key_value, this, true);
        // The layout must contain both ids, otherwise the lookups return null and the setText
        // calls below throw NullPointerException.
        keyTv = (TextView) findViewById(R.id.widget_kv_key);
        valueTv = (TextView) findViewById(R.id.widget_kv_value);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyValueTextView);
        // A missing attribute gives null, which TextView shows as empty text.
        keyTv.setText(a.getString(R.styleable.KeyValueTextView_keyText));
        valueTv.setText(a.getString(R.styleable.KeyValueTextView_valueText));
        // The TypedArray is returned to the pool and must not be read afterwards.
        a.recycle();
    }

    public void setKey(String key) {
        keyTv.setText(key);
    }

    public void setValue(String value) {
        valueTv.setText(value);
    }

    public String getValue() {
        return valueTv.getText().toString();
    }

    /** 值有多行时把标签放到顶部，如 Gravity.TOP */
    public void setKeyGravity(int gravity) {
        // LEFT is always combined in, so passing Gravity.TOP yields top-left alignment.
        keyTv.setGravity(gravity | Gravity.LEFT);
    }

    /** 值的右边显示箭头，表示可以点击选择 */
    public void setRightDrawable() {
        // Sets only a right drawable, so any other compound drawables already on the value view
        // are cleared.
        valueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.widget_arrow_right, 0);
    }
}
