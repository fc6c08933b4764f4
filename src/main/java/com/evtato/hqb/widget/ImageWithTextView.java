/*
 * Inflates a layout holding an icon, a label, a sync icon, a sync progress bar and a new-message
 * marker into this LinearLayout, and exposes one setter for each part. Taps on the sync icon are
 * forwarded to an optional OnSyncClickListener. Progress updates show the bar, and once progress
 * reaches 100, isSync switches the sync icon to its finished image and hides the bar, provided the
 * sync icon is visible.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtato.hqb.R;

public class ImageWithTextView extends LinearLayout
{
    private ImageView iv;
    private TextView tv;
    private ImageView sync;
    private ProgressBar pb_sync;
    private ImageView newmessage;
    private OnSyncClickListener onSyncClickListener;

    public interface OnSyncClickListener
    {
        void onSyncClick();
    }

    public ImageWithTextView(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        // attachToRoot is true, so the inflated children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.view_mainview, this, true);
        iv = (ImageView) findViewById(R.id.mv_iv);
        tv = (TextView) findViewById(R.id.mv_tv);
        sync = (ImageView) findViewById(R.id.iv_sync);
        pb_sync = (ProgressBar) findViewById(R.id.pb_sync);
        newmessage = (ImageView) findViewById(R.id.iv_new_message);
        sync.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps do nothing until a listener is set.
                if (onSyncClickListener != null)
                {
                    onSyncClickListener.onSyncClick();
                }
            }
        });
    }

    /**
     * Constructor used for inflation from XML; both constructors run initView.
     */
    public ImageWithTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public void setOnSyncClickListener(OnSyncClickListener onSyncClickListener)
    {
        this.onSyncClickListener = onSyncClickListener;
    }

    public void setImageResource(int resId)
    {
        iv.setImageResource(resId);
    }

    public void setTextViewText(String text)
    {
        tv.setText(text);
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException; GONE also frees the
     * icon's space in the layout.
     */
    public void setSyncVisbility(Boolean flag)
    {
        if (flag)
        {
            sync.setVisibility(View.VISIBLE);
        }
        else
        {
            sync.setVisibility(View.GONE);
        }
    }

    public void setNewMessage(Boolean flag)
    {
        if (flag)
        {
            newmessage.setVisibility(View.VISIBLE);
        }
        else
        {
            newmessage.setVisibility(View.GONE);
        }
    }

    public void setProgressVisbility(Boolean flag)
    {
        if (flag)
        {
            pb_sync.setVisibility(View.VISIBLE);
        }
        else
        {
            pb_sync.setVisibility(View.GONE);
        }
    }

    /**
     * The bar is made visible on every call. For example, setProgress(40) shows the bar at 40, and
     * setProgress(100) then calls isSync(true), which hides the bar again only when the sync icon
     * is visible; otherwise the bar stays shown.
     */
    public void setProgress(int progress)
    {
        pb_sync.setProgress(progress);
        pb_sync.setVisibility(View.VISIBLE);
        if (progress >= 100)
        {
            isSync(true);
        }
    }

    public void isSync(Boolean flag)
    {
        // With the sync icon hidden, both branches are skipped, so neither the image nor the bar
        // changes.
        if (sync.getVisibility() == View.VISIBLE)
        {
            if (flag)
            {
                pb_sync.setVisibility(View.GONE);
                sync.setImageResource(R.drawable.sync_finish);
            }
            else
            {
                // false resets only the image and leaves the bar's visibility unchanged.
                sync.setImageResource(R.drawable.sync);
            }
        }
    }

}
