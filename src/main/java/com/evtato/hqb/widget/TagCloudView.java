/*
 * ViewGroup that places text tags left to right and wraps to a new row when the next tag would
 * pass the content width. All three setters rebuild every child through addTag. They differ in
 * colour and in whether a click toggles a selected style, and each click reports the tag's index
 * to the one shared listener. onMeasure and onLayout run the same wrapping walk, so they must keep
 * identical rules or they will disagree on the rows.
 */
package com.evtato.hqb.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtato.hqb.R;

import java.util.HashMap;
import java.util.List;

/**
 * 标签云：一行放不下就换行，每个标签是一个 TextView。
 * setTags 的标签点击后在选中/未选中之间切换；setSafeTags 和 setTagsPosition 的标签只回调点击。
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(int position);
    }

    private OnTagClickListener onTagClickListener;
    /**
     * Gap in pixels between tags and between rows; it also sets each tag's padding.
     */
    private int spacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.widget_tag_spacing);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    /** 普通标签，可多选 */
    public void setTags(List<String> tags) {
        removeAllViews();
        // A null list just leaves the view empty.
        if (tags != null) {
            for (String tag : tags) {
                addTag(tag, R.color.widget_value, true);
            }
        }
    }

    /** 违规床位标签（红色），点击一般用来删除 */
    public void setSafeTags(List<String> tags) {
        removeAllViews();
        // Unlike setTags, this needs a non-null list.
        for (String tag : tags) {
            addTag(tag, R.color.widget_red, false);
        }
    }

    /** 寝室打分情况：1 合格（绿），0 不合格（红），2 没有打分（灰） */
    public void setTagsPosition(HashMap<Integer, Integer> map, List<String> tags) {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            // Map keys are tag indexes; a missing key counts as not scored.
            Integer state = map.get(i);
            // Any state other than null, 1 or 2 is drawn red, not only 0.
            int color = state == null || state == 2 ? R.color.widget_gray
                    : state == 1 ? R.color.widget_green : R.color.widget_red;
            addTag(tags.get(i), color, false);
        }
    }

    private void addTag(String text, final int colorRes, final boolean selectable) {
        final TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(14);
        tv.setTextColor(getResources().getColor(colorRes));
        tv.setBackgroundResource(R.drawable.widget_tag_bg);
        // With spacing 8 px, the padding is 12 px left and right and 4 px top and bottom.
        tv.setPadding(spacing * 3 / 2, spacing / 2, spacing * 3 / 2, spacing / 2);
        // Read before addView, so it equals the index this tag will get; every setter clears all
        // views first, so indexes start at 0.
        final int position = getChildCount();
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a click does nothing at all, not even the selected toggle.
                if (onTagClickListener == null) {
                    return;
                }
                if (selectable) {
                    // 选中的样式和 GradeRankActivity 恢复已选标签时的一样
                    tv.setSelected(!tv.isSelected());
                    tv.setTextColor(tv.isSelected() ? Color.parseColor("#0000ff") : getResources().getColor(colorRes));
                    tv.setBackgroundResource(tv.isSelected() ? R.drawable.dormlabel_blue : R.drawable.widget_tag_bg);
                }
                onTagClickListener.onTagClick(position);
            }
        });
        addView(tv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Content width available for tags; an unspecified width means one unbroken row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test lets the first tag of a row stay even if it alone is wider than the
            // row. With maxWidth 300, spacing 10 and three tags 120 wide, the third tag starts at
            // 260; since 260+120 > 300, it wraps.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // x carries a trailing spacing, which is removed here; in the example, the first row
            // gives width 250.
            width = Math.max(width, x - spacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height adds the last row, because the loop only adds a row's height when it moves
        // past that row.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With x starting at the left padding, testing x + w against the right edge is the same
        // test onMeasure makes against the content width.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
