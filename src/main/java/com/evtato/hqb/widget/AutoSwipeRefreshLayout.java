/*
 * Keeps its own reference to the refresh listener so autoRefresh can both show the spinner and
 * call onRefresh. setRefreshing(true) alone does not invoke the listener.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 可以自动刷新的 SwipeRefreshLayout：autoRefresh() 显示转圈并回调 onRefresh。
 */
public class AutoSwipeRefreshLayout extends SwipeRefreshLayout {

    private OnRefreshListener listener;

    public AutoSwipeRefreshLayout(Context context) {
        super(context);
    }

    public AutoSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        // Stored before delegating so autoRefresh always uses the latest listener, and passing
        // null clears it.
        this.listener = listener;
        super.setOnRefreshListener(listener);
    }

    public void autoRefresh() {
        // 等布局完成后再显示转圈，否则在 onCreate 里调用时看不到
        post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the spinner shows and nothing calls setRefreshing(false).
                setRefreshing(true);
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }
}
