/*
 * Draws a 3×3 grid of points in the largest centred square and turns a drag across it into a digit
 * string. Touch events fill selected with grid indexes in the order they were touched. onDraw
 * reads selected, error and the finger position to draw the lines, rings and filled centres. The
 * listener is asked for a verdict only after it has been handed the password.
 */
package com.evtato.hqb.widget.wheel.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evtato.hqb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格手势密码。点按行从左到右、从上到下编号 1~9，手指经过的点按顺序连成密码，
 * 如左上、正中、右下连成 "159"。松手后先 getStringPassword(密码)，再问 isPassword()，
 * 返回 false 时手势显示为红色，下次按下时清掉。
 */
public class LockPatternView extends View {

    public interface OnLockListener {
        void getStringPassword(String password);

        boolean isPassword();
    }

    private OnLockListener lockListener;
    /**
     * Grid indexes 0 to 8 in touch order, each appearing at most once.
     */
    private List<Integer> selected = new ArrayList<Integer>();
    /**
     * Set only after a rejected password; it turns the active colour red until the next reset.
     */
    private boolean error;
    private float touchX;
    private float touchY;
    /**
     * True between press and release; only then is a line drawn to the finger.
     */
    private boolean drawing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setLockListener(OnLockListener lockListener) {
        this.lockListener = lockListener;
    }

    /** 清掉已画的手势 */
    public void resetPoint() {
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    /**
     * A 300×400 view without padding gives cells of 100.
     */
    private float cellSize() {
        return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    /** 第 index 个点（0~8）的圆心，九宫格在控件里居中 */
    private float centerX(int index) {
        // Unused space is split evenly on both sides; in the 300×400 example, the grid sits 50 px
        // from the top, and point 4 is at (150, 200).
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - 3 * cellSize()) / 2;
        return left + cellSize() * (index % 3 + 0.5f);
    }

    private float centerY(int index) {
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - 3 * cellSize()) / 2;
        return top + cellSize() * (index / 3 + 0.5f);
    }

    private float radius() {
        // 30% of a cell, so in the example each ring has radius 30 and neighbouring rings are 40
        // px apart.
        return cellSize() * 0.3f;
    }

    /** 手指所在的点，不在任何点上返回 -1 */
    private int hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            // Squared distances avoid a square root; rings never overlap, so at most one can
            // match.
            if (dx * dx + dy * dy <= radius() * radius()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each new press starts a fresh pattern, clearing any red one left from last time.
                resetPoint();
                drawing = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                addPoint(hitPoint(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A release with no points touched, or with no listener set, checks nothing.
                if (!selected.isEmpty() && lockListener != null) {
                    StringBuilder password = new StringBuilder();
                    for (int index : selected) {
                        // Digits are index + 1, so indexes 0, 4, 8 give "159".
                        password.append(index + 1);
                    }
                    lockListener.getStringPassword(password.toString());
                    // 监听里可能已经 resetPoint，此时没有点可标红
                    error = !lockListener.isPassword() && !selected.isEmpty();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                resetPoint();
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(int index) {
        // Only points the finger lands on are added, and repeats are ignored; nothing is added for
        // a point that lies between two touched ones.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int normal = getResources().getColor(R.color.widget_gray);
        int active = getResources().getColor(error ? R.color.widget_red : R.color.widget_blue);
        float r = radius();
        // Line thickness follows the ring size but never drops below 2 px; r = 30 gives 2.5, and
        // connecting lines are twice that.
        float stroke = Math.max(2, r / 12);
        // 连线
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke * 2);
        paint.setColor(active);
        // Lines are drawn before the rings, so the rings sit on top.
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), paint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        // 九个点：外圈，选中的再加实心圆点
        paint.setStrokeWidth(stroke);
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(on ? active : normal);
            canvas.drawCircle(centerX(i), centerY(i), r, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX(i), centerY(i), r / 3, paint);
            }
        }
    }
}
