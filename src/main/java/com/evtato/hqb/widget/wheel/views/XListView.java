/*
 * Extends ListView with a header row that opens as the user drags down at the top, and a footer
 * row that starts loading more in three cases: a tap, a long upward drag at the bottom, or
 * scrolling stopping at the end with auto-load on. onTouchEvent measures raw finger movement and
 * resizes the header through its layout params at 1/1.8 of the drag. On release it either settles
 * the header at full height and calls onRefresh, or animates it shut. The refreshing and loading
 * flags block repeat callbacks until the caller ends them with stopRefresh or stopLoadMore.
 */
package com.evtato.hqb.widget.wheel.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evtato.hqb.R;

/**
 * 下拉刷新、上拉（或滚到底部、点底部）加载更多的 ListView。
 * 头部占列表第 0 个位置，所以 OnItemClickListener 里的 position 要减 1。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * onRefresh comes from autoRefresh or from a release past the full header height, onLoadMore
     * from startLoadMore; each leaves the list busy until the matching stop call.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 手指移动距离和头部拉开距离之比，拉起来有阻力感 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Null is allowed: the state changes still happen, but no callback is made.
     */
    private IXListViewListener listener;
    private View header;
    private View headerContent;
    private TextView headerHint;
    private ProgressBar headerProgress;
    /**
     * Full header height in pixels: releasing past it starts a refresh, and the upward drag at the
     * bottom is measured against it too.
     */
    private int headerHeight;
    private View footer;
    private View footerContent;
    private TextView footerHint;
    private ProgressBar footerProgress;
    /**
     * Guards addFooterView so repeated setAdapter calls do not add the footer a second time.
     */
    private boolean footerAdded;
    /**
     * Hint shown while not loading; setFooterLoading(false) puts it back.
     */
    private String footerText;

    private boolean enablePullRefresh = true;
    private boolean enablePullLoad;
    private boolean enableAutoLoad;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means no gesture is tracked; release resets it and the next event seeds it.
     */
    private float lastY = -1;
    /**
     * Upward drag at the bottom, already divided by OFFSET_RADIO; cleared on down and on release.
     */
    private float pullUp;
    /**
     * The running header animation, if any; it is cancelled before every direct resize so a late
     * frame cannot undo the drag.
     */
    private ValueAnimator headerAnimator;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating against this list without attaching still gives the header layout params,
        // which setHeaderVisibleHeight reads and changes.
        header = inflater.inflate(R.layout.widget_xlistview_header, this, false);
        headerContent = header.findViewById(R.id.widget_xlv_header_content);
        headerHint = (TextView) header.findViewById(R.id.widget_xlv_header_hint);
        headerProgress = (ProgressBar) header.findViewById(R.id.widget_xlv_header_progress);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.widget_xlv_header_height);
        setHeaderVisibleHeight(0);
        // Added as not selectable; it takes adapter position 0, which shifts every item position
        // by one.
        addHeaderView(header, null, false);

        footer = inflater.inflate(R.layout.widget_xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.widget_xlv_footer_content);
        footerHint = (TextView) footer.findViewById(R.id.widget_xlv_footer_hint);
        footerProgress = (ProgressBar) footer.findViewById(R.id.widget_xlv_footer_progress);
        footerText = getResources().getString(R.string.widget_xlv_footer_normal);
        // A tap on the footer goes through the same guarded path as a pull-up or an auto-load.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Footer content starts hidden, with load-more off until the caller enables it.
        setPullLoadEnable(false);
        // The list listens to its own scroll state for auto-load; a ListView keeps one scroll
        // listener, so a later setOnScrollListener call replaces this one.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加一次，放在 setAdapter 前面兼容老系统
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // Only the content is hidden; with pull refresh off, onTouchEvent no longer opens the
        // header.
        headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        // GONE removes the content's space, so the footer row takes no height.
        footerContent.setVisibility(enable ? VISIBLE : GONE);
        if (enable) {
            setFooterLoading(false);
        }
    }

    /** 滚到最底部时自动加载更多 */
    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    /** 底部平时显示的文字，如“查看更多”“已经是全部了!” */
    public void setString(String text) {
        footerText = text;
        // While loading, the hint shows the loading text; the new text is stored and shown once
        // loading stops.
        if (!loading) {
            footerHint.setText(text);
        }
    }

    /** 直接进入刷新状态并回调 onRefresh */
    public void autoRefresh() {
        // Stops any collapse in progress so it cannot shrink the header after it is opened here.
        cancelHeaderAnimation();
        setHeaderVisibleHeight(headerHeight);
        refreshing = true;
        setHeaderState(R.string.widget_xlv_loading, true);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        // Does nothing while not refreshing, so a stray stop cannot collapse a header the user is
        // dragging.
        if (refreshing) {
            refreshing = false;
            setHeaderState(R.string.widget_xlv_header_normal, false);
            animateHeaderTo(0);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            setFooterLoading(false);
        }
    }

    private void startLoadMore() {
        // These guards also cover auto-load and footer taps: a request during a load, or any
        // request with load-more off, is dropped.
        if (loading || !enablePullLoad) {
            return;
        }
        loading = true;
        setFooterLoading(true);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderState(int textRes, boolean progress) {
        headerHint.setText(textRes);
        headerProgress.setVisibility(progress ? VISIBLE : GONE);
    }

    private void setFooterLoading(boolean isLoading) {
        footerProgress.setVisibility(isLoading ? VISIBLE : GONE);
        footerHint.setText(isLoading ? getResources().getString(R.string.widget_xlv_loading) : footerText);
    }

    private int getHeaderVisibleHeight() {
        // Visible height is the params height, never below 0 because setHeaderVisibleHeight clamps
        // it.
        return header.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        // The header's own params are kept: ListView marks them as a header's, and a header
        // given new ones would be recycled as a row.
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Clamped so an upward drag cannot go negative: at height 10, a delta of -36 gives 10 - 20
        // = -10, stored as 0.
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    private void cancelHeaderAnimation() {
        if (headerAnimator != null) {
            headerAnimator.cancel();
            headerAnimator = null;
        }
    }

    private void animateHeaderTo(int height) {
        cancelHeaderAnimation();
        // Starts from the current height, so a released header moves on from where the finger left
        // it.
        headerAnimator = ValueAnimator.ofInt(getHeaderVisibleHeight(), height);
        headerAnimator.setDuration(250);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no ACTION_DOWN reached this list, the first event seeds lastY so its delta is 0
        // rather than a jump from -1.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pullUp = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header follows the finger only at the top, and only while it is open or the
                // finger moves down; once open, upward moves shrink it again.
                if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部往下拉：拉开头部
                    cancelHeaderAnimation();
                    // A 36 px finger move changes the height by 20 px; the cast drops the
                    // fraction.
                    setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
                    setHeaderState(getHeaderVisibleHeight() > headerHeight
                            ? R.string.widget_xlv_header_ready : R.string.widget_xlv_header_normal, false);
                    // Keeps the list at the top while the header grows, so rows do not slide under
                    // the finger.
                    setSelection(0);
                } else if (enablePullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // 在底部往上拉
                    pullUp -= deltaY / OFFSET_RADIO;
                    // The hint only invites release; loading starts on release if the drag is
                    // still past the threshold.
                    if (pullUp > headerHeight) {
                        footerHint.setText(R.string.widget_xlv_footer_ready);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 松手
                lastY = -1;
                // A refreshing header is left as it is; only a dragged-open one is settled here.
                if (!refreshing && getHeaderVisibleHeight() > 0) {
                    // With pull refresh off, an open header is closed instead of refreshing.
                    if (enablePullRefresh && getHeaderVisibleHeight() > headerHeight) {
                        refreshing = true;
                        setHeaderState(R.string.widget_xlv_loading, true);
                        animateHeaderTo(headerHeight);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderState(R.string.widget_xlv_header_normal, false);
                        animateHeaderTo(0);
                    }
                }
                // Same threshold as the hint; startLoadMore still applies its own guards.
                if (pullUp > headerHeight) {
                    startLoadMore();
                }
                pullUp = 0;
                break;
        }
        // Each event still goes on to ListView, so scrolling, flings and clicks keep working
        // during the drag.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so the last position is the footer; a load
        // starts only when scrolling stops with it in view.
        if (scrollState == SCROLL_STATE_IDLE && enableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    /**
     * Required by OnScrollListener; nothing is done per scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
