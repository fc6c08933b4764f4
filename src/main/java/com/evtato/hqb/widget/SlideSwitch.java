/*
 * On/off toggle drawn as a rounded track and a round thumb; isOpen picks the track colour and
 * which end the thumb rests at. While dragging, thumbX keeps the thumb under the finger. On
 * release, the touch handling decides the new state, and that is the only path that calls the
 * listener; setState changes the state without notifying anyone.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtato.hqb.R;

/**
 * 开关：点击或滑动切换，切换后回调 SlideListener.open()/close()。
 */
public class SlideSwitch extends View {

    public interface SlideListener {
        void open();

        void close();
    }

    private boolean isOpen;
    private SlideListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private float downX;
    private float thumbX = -1;   // 拖动中滑块圆心的 x，-1 表示没有拖动

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52×30 dp unless the parent's spec forces otherwise; at density 2 that is 104×60
        // px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The corner radius is half the height, so the track ends are semicircles and the thumb of
        // radius r−2 fits inside with a 2 px margin.
        float r = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(getResources().getColor(isOpen ? R.color.widget_green : R.color.widget_line));
        canvas.drawRoundRect(rect, r, r, paint);
        // Clamping keeps a dragged thumb inside the track: with width 104 and r 30, any x is held
        // between 30 and 74.
        float x = thumbX >= 0 ? thumbX : (isOpen ? getWidth() - r : r);
        x = Math.max(r, Math.min(getWidth() - r, x));
        paint.setColor(getResources().getColor(R.color.widget_white));
        canvas.drawCircle(x, r, r - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the gesture, so horizontal drags
                    // keep reaching this view.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                thumbX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Movement of more than a quarter of the height counts as a drag: at a height of
                // 60 px, that means more than 15 px.
                boolean moved = Math.abs(event.getX() - downX) > getHeight() / 4;
                // 点一下就切换，拖动则看松手时滑块在哪一边
                boolean open = moved ? event.getX() > getWidth() / 2 : !isOpen;
                thumbX = -1;
                // The listener fires only when the state really changes; a drag released on the
                // side already shown just redraws.
                if (open != isOpen) {
                    isOpen = open;
                    if (listener != null) {
                        if (open) {
                            listener.open();
                        } else {
                            listener.close();
                        }
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only drops the drag position and leaves the state as it was.
                thumbX = -1;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
