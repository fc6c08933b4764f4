/*
 * Vertical picker that draws item views from an AbstractWheelTextAdapter around a centre line,
 * without adding them as children. items holds views for the current item and a few neighbours,
 * and onDraw places each one by its distance from currentItem plus scrollingOffset. Drags, flings,
 * taps and snapping all go through doScroll, which turns pixel movement into a new currentItem and
 * a leftover offset through setCurrentItem. Animations step through scrollRunnable on a Scroller
 * and end in justify or finishScrolling. Scroll listeners hear one start per gesture and one
 * finish once the wheel has settled.
 */
package com.evtato.hqb.widget.wheel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.evtato.hqb.R;
import com.evtato.hqb.widget.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动选择一项，停下时对齐到最近的一项。
 * 当前项改变时回调 OnWheelChangedListener，开始滚动和停稳时回调 OnWheelScrollListener。
 */
public class WheelView extends View {

    /**
     * Length in ms of tap and snap animations.
     */
    private static final int SCROLL_DURATION = 300;
    /**
     * Delay in ms between animation steps, roughly one frame.
     */
    private static final int FRAME = 16;

    private AbstractWheelTextAdapter adapter;
    private int visibleItems = 5;
    /**
     * Index of the item on the centre line when scrollingOffset is 0.
     */
    private int currentItem = 0;
    /** 当前项中心偏离中线的像素，正数表示内容往下移 */
    private int scrollingOffset;
    /**
     * Largest measured item height; it only ever grows.
     */
    private int itemHeight;
    /** items 里第一个 view 对应的项 */
    private int firstItem;
    private List<View> items = new ArrayList<View>();
    /**
     * Views taken out of items, handed back to the adapter as convertView.
     */
    private List<View> recycled = new ArrayList<View>();
    /**
     * Never drawn or attached; only passed as the parent when inflating items.
     */
    private LinearLayout itemsParent;

    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    private Scroller scroller;
    /**
     * Scroller y already applied, so each frame applies only the difference.
     */
    private int lastScrollY;
    /**
     * True for flings and false for smooth scrolls; it decides whether an animation may stop early
     * at an end and whether it snaps afterwards.
     */
    private boolean flinging;
    /**
     * True from the start event until the matching finish event, so each event is sent once.
     */
    private boolean scrollingPerformed;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastTouchY;
    /**
     * Whether the current gesture has passed the touch slop and become a drag.
     */
    private boolean moved;
    private int touchSlop;
    private int minFling;
    private int maxFling;
    private Paint linePaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemsParent = new LinearLayout(context);
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFling = config.getScaledMinimumFlingVelocity();
        maxFling = config.getScaledMaximumFlingVelocity();
        linePaint.setColor(getResources().getColor(R.color.widget_line));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        // 旧适配器的 view 不再复用，新适配器的 getTestViews 里只有它自己建的 view
        items.clear();
        recycled.clear();
        scrollingOffset = 0;
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, 0);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private void setCurrentItem(int index, int offset) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Out-of-range indexes are clamped, so index 99 on 10 items selects 9.
        index = Math.max(0, Math.min(count - 1, index));
        // The offset is set even when the item does not change, which is how doScroll moves
        // content within one item.
        scrollingOffset = offset;
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            // 先建好新的项再通知，监听里改的字号不会被覆盖
            rebuildItems();
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    /** 为当前项上下各 visibleItems/2+1 项建 view */
    private void rebuildItems() {
        recycled.addAll(items);
        items.clear();
        int count = getItemsCount();
        // With 5 visible items half is 3, so current item 5 gets views for items 2 to 8: one more
        // on each side than are shown, for the item sliding in during a scroll.
        int half = visibleItems / 2 + 1;
        firstItem = Math.max(0, currentItem - half);
        int last = Math.min(count - 1, currentItem + half);
        for (int i = firstItem; i <= last; i++) {
            // Placeholders give the list its final size before views are filled in out of order.
            items.add(null);
        }
        // 当前项最后建：有的适配器在 getItemText 里顺手记下该项的 id
        for (int i = firstItem; i <= last; i++) {
            if (i != currentItem) {
                items.set(i - firstItem, obtainItem(i));
            }
        }
        if (currentItem >= firstItem && currentItem <= last) {
            items.set(currentItem - firstItem, obtainItem(currentItem));
        }
    }

    private View obtainItem(int index) {
        // Takes the most recently recycled view, or null so the adapter inflates a new one.
        View cached = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        return adapter.getItem(index, cached, itemsParent);
    }

    private void measureItems(int width) {
        // Width 0 means it is not known yet, so items size to their content.
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (View item : items) {
            // 项布局写死了高度就按它的高度，否则按内容
            ViewGroup.LayoutParams params = item.getLayoutParams();
            item.measure(widthSpec, params != null && params.height > 0
                    ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            itemHeight = Math.max(itemHeight, item.getMeasuredHeight());
        }
    }

    private int getItemHeight() {
        // Before any item has been measured, the height falls back to 40 dp.
        return itemHeight > 0 ? itemHeight : (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int padH = getPaddingLeft() + getPaddingRight();
        boolean exact = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY;
        int width = exact ? MeasureSpec.getSize(widthMeasureSpec) - padH : 0;
        measureItems(width);
        if (!exact) {
            for (View item : items) {
                width = Math.max(width, item.getMeasuredWidth());
            }
        }
        // With 40 px items and 5 visible, the wanted height is 200 px plus padding.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width + padH, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private int getCenterY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Measured again here because rebuildItems may have brought in views that onMeasure never
        // saw.
        measureItems(width);
        int h = getItemHeight();
        int centerY = getCenterY();
        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        for (int k = 0; k < items.size(); k++) {
            View item = items.get(k);
            // Every item is laid out at the origin and moved into place by translate.
            item.layout(0, 0, width, item.getMeasuredHeight());
            // With centre 100, item height 40, firstItem 2, currentItem 5 and offset 0, view 0
            // (item 2) is centred at −20 and clipped away, while item 5 sits on the centre line.
            int itemCenter = centerY + (firstItem + k - currentItem) * h + scrollingOffset;
            canvas.save();
            canvas.translate(getPaddingLeft(), itemCenter - item.getMeasuredHeight() / 2);
            item.draw(canvas);
            canvas.restore();
        }
        canvas.restore();
        // 选中区上下两条线
        canvas.drawLine(0, centerY - h / 2, getWidth(), centerY - h / 2, linePaint);
        canvas.drawLine(0, centerY + h / 2, getWidth(), centerY + h / 2, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when there are no items lets the touch go to other views.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press stops any fling or snap in progress and leaves the content where it is
                // until release.
                scroller.forceFinished(true);
                removeCallbacks(scrollRunnable);
                downY = lastTouchY = event.getY();
                moved = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves within the touch slop are ignored, so a tap never scrolls.
                if (!moved && Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    startScrolling();
                }
                if (moved) {
                    // Only the whole pixels used are added to lastTouchY, so the fractional
                    // remainder carries into later moves.
                    int delta = (int) (event.getY() - lastTouchY);
                    lastTouchY += delta;
                    doScroll(delta);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // Velocity is in pixels per second, capped at the system maximum.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFling) {
                        flinging = true;
                        lastScrollY = 0;
                        // The fling starts at 0, and scrollRunnable feeds each change in y to
                        // doScroll; the bounds are wide enough that the ends of the list stop it,
                        // not the scroller.
                        scroller.fling(0, 0, 0, velocity, 0, 0, -0x3FFFFFFF, 0x3FFFFFFF);
                        postDelayed(scrollRunnable, FRAME);
                    } else {
                        justify();
                    }
                } else {
                    // 点中线上面或下面的项，滚到那一项
                    int steps = Math.round((event.getY() - getCenterY()) / (float) getItemHeight());
                    if (steps != 0) {
                        // Sent first, so listeners hear the start before the finish that ends this
                        // scroll.
                        startScrolling();
                        scrollSmoothly(-steps * getItemHeight() - scrollingOffset);
                    } else {
                        justify();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled tap does not snap or scroll.
                if (moved) {
                    justify();
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /**
     * 内容移动 delta 像素，越过整项时换当前项。
     *
     * @return 是否已经顶到第一项或最后一项
     */
    private boolean doScroll(int delta) {
        int h = getItemHeight();
        int count = getItemsCount();
        int offset = scrollingOffset + delta;
        // Java division truncates toward zero: with h 40 and currentItem 5, offset 45 gives target
        // 4 and a leftover of 5, while offset −45 gives target 6 and a leftover of −5.
        int target = currentItem - offset / h;
        boolean atEnd = target < 0 || target > count - 1;
        target = Math.max(0, Math.min(count - 1, target));
        offset -= (currentItem - target) * h;
        // At the first or last item, the content is held flush and the caller is told it has hit
        // the end.
        if ((target == 0 && offset > 0) || (target == count - 1 && offset < 0)) {
            offset = 0;
            atEnd = true;
        }
        setCurrentItem(target, offset);
        return atEnd;
    }

    private void scrollSmoothly(int distance) {
        flinging = false;
        lastScrollY = 0;
        // Distance is movement of the content in pixels; positive moves it down, toward earlier
        // items.
        scroller.startScroll(0, 0, 0, distance, SCROLL_DURATION);
        removeCallbacks(scrollRunnable);
        postDelayed(scrollRunnable, FRAME);
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // The adapter may have emptied during an animation; stop without scrolling.
            if (getItemsCount() == 0) {
                finishScrolling();
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            // Only the step since the last frame is applied, because doScroll works on relative
            // movement.
            boolean atEnd = doScroll(y - lastScrollY);
            lastScrollY = y;
            // A fling stops as soon as it reaches an end, while a smooth scroll runs its full
            // distance.
            if (more && !(flinging && atEnd)) {
                postDelayed(this, FRAME);
                return;
            }
            scroller.forceFinished(true);
            // A fling can stop between items, so it snaps afterwards; smooth scroll distances are
            // computed to land on an item.
            if (flinging) {
                justify();
            } else {
                finishScrolling();
            }
        }
    };

    /** 对齐到离中线最近的一项 */
    private void justify() {
        int h = getItemHeight();
        int offset = scrollingOffset;
        int distance = -offset;
        // With 40 px items, an offset of 25 is past half, so the wheel scrolls 15 more and lands
        // on the previous item, while an offset of 10 scrolls −10 back to the current one. At the
        // first or last item, it always returns to the current one.
        if (offset > h / 2 && currentItem > 0) {
            distance = h - offset;
        } else if (offset < -h / 2 && currentItem < getItemsCount() - 1) {
            distance = -h - offset;
        }
        if (distance == 0) {
            // Already aligned, so the scroll is over and the listeners are told.
            finishScrolling();
        } else {
            scrollSmoothly(distance);
        }
    }

    private void startScrolling() {
        if (!scrollingPerformed) {
            scrollingPerformed = true;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        if (scrollingPerformed) {
            scrollingPerformed = false;
            for (OnWheelScrollListener listener : scrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
        // Redraws even when no scroll was in progress.
        invalidate();
    }
}
