/*
 * ExpandableListView that draws a pinned group header over its rows. Layout and every scroll call
 * configureHeaderView with the first visible position. That method asks the adapter for the header
 * state, lets it fill the header, positions it and sets headerVisible. dispatchDraw reads the flag
 * to draw the header last. The adapter must implement QQHeaderAdapter and stores each group's
 * expanded flag, which both group clicks and taps on the header toggle. Nothing is pinned until
 * setHeaderView is called.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * 仿 QQ 分组列表：当前分组的头部固定在顶部，被下一个分组顶上去；点分组展开/收起。
 */
public class QQListView extends ExpandableListView implements ExpandableListView.OnGroupClickListener,
        AbsListView.OnScrollListener {

    /** 适配器提供固定头部的状态和内容，并记录每个分组的点击（展开）状态 */
    public interface QQHeaderAdapter {
        /** 0 隐藏，1 显示，2 正在被下一个分组推上去 */
        int getQQHeaderState(int groupPosition, int childPosition);

        /**
         * alpha ranges from 0 to 255, and is 255 when the header is fully pinned.
         */
        void configureQQHeader(View header, int groupPosition, int childPosition, int alpha);

        /**
         * Status 0 means collapsed and 1 means expanded, as set by onGroupClick and onTouchEvent.
         */
        void setGroupClickStatus(int groupPosition, int status);

        int getGroupClickStatus(int groupPosition);
    }

    private QQHeaderAdapter adapter;
    private View headerView;
    private boolean headerVisible;
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean headerTouched;
    private int headerWidth;
    private int headerHeight;

    public QQListView(Context context) {
        this(context, null);
    }

    public QQListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnGroupClickListener(this);
        setOnScrollListener(this);
    }

    public void setHeaderView(View view) {
        headerView = view;
        setFadingEdgeLength(0);
        requestLayout();
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that does not implement QQHeaderAdapter throws ClassCastException here, after
        // super has already installed it.
        this.adapter = (QQHeaderAdapter) adapter;
    }

    /** 点分组：没展开就展开，展开了就收起 */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Only 0 counts as collapsed, and any other status value collapses the group.
        if (adapter.getGroupClickStatus(groupPosition) == 0) {
            adapter.setGroupClickStatus(groupPosition, 1);
            parent.expandGroup(groupPosition);
            parent.setSelectedGroup(groupPosition);
        } else {
            adapter.setGroupClickStatus(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        }
        // Returning true consumes the click so the default expand/collapse does not also run and
        // undo the toggle.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            // The header is not a child, so it is measured by hand. measureChild reads its
            // LayoutParams, which must be set.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Placed at top 0 here, and configureHeaderView may then shift it upwards.
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible) {
            // Drawn after the rows so it covers them, even though it was never added as a child.
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    /** 在固定头部上按下的整个手势都归头部：点一下收起该分组 */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // headerView is non-null whenever headerVisible is true, so getBottom is reached only
            // when a header exists.
            headerTouched = headerVisible && ev.getY() <= headerView.getBottom();
        }
        if (!headerTouched) {
            return super.onTouchEvent(ev);
        }
        if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() <= headerView.getBottom()) {
            // The group of the first visible row is the group the pinned header shows.
            int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            adapter.setGroupClickStatus(group, 0);
            collapseGroup(group);
            setSelectedGroup(group);
        }
        // True swallows the whole gesture, so rows under the header receive no tap or scroll.
        return true;
    }

    private void configureHeaderView(int position) {
        if (headerView == null || adapter == null || ((ExpandableListAdapter) adapter).getGroupCount() == 0) {
            headerVisible = false;
            return;
        }
        // For a group row the child index is -1, and header or footer rows give group -1.
        long packed = getExpandableListPosition(position);
        int group = getPackedPositionGroup(packed);
        int child = getPackedPositionChild(packed);
        if (group < 0) {
            headerVisible = false;
            return;
        }
        switch (adapter.getQQHeaderState(group, child)) {
            case 0:
                headerVisible = false;
                break;
            case 1:
                adapter.configureQQHeader(headerView, group, child, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case 2:
                // 最后一个孩子往上走时，头部跟着它的底边一起被推上去并变淡
                View first = getChildAt(0);
                // Example with headerHeight 60 and the first row's bottom at 40: y = -20 and alpha
                // = 255*40/60 = 170. The header spans -20 to 40, so its bottom follows that row. A
                // bottom of 60 or more gives y 0 and alpha 255.
                int bottom = first == null ? headerHeight : first.getBottom();
                int y = bottom < headerHeight ? bottom - headerHeight : 0;
                int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
                adapter.configureQQHeader(headerView, group, child, alpha);
                // Re-layout only when the offset changes, to avoid a layout pass on every scroll
                // frame.
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        configureHeaderView(firstVisibleItem);
        // Forces dispatchDraw to repaint the header at its new position.
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
