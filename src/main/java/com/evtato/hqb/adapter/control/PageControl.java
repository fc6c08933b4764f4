/*
 * Fills the given layout with one ImageView dot per page and marks a page by swapping drawables.
 * The constructor clears the layout first, so a second PageControl on the same layout replaces the
 * old dots, and it selects page 0 before returning.
 */
package com.evtato.hqb.adapter.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtato.hqb.R;

/**
 * 翻页指示点：每页一个点放进 layout，selectPage 高亮当前页。
 */
public class PageControl {

    private LinearLayout layout;

    public PageControl(Context context, LinearLayout layout, int pageCount) {
        this.layout = layout;
        layout.removeAllViews();
        layout.setGravity(Gravity.CENTER);
        // This is 4dp converted to pixels; at density 2.0 each dot gets an 8px margin on both
        // sides.
        int margin = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            layout.addView(dot, params);
        }
        selectPage(0);
    }

    /**
     * A page outside the dot range leaves every dot normal.
     */
    public void selectPage(int page) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            ((ImageView) layout.getChildAt(i)).setImageResource(
                    i == page ? R.drawable.widget_dot_selected : R.drawable.widget_dot_normal);
        }
    }
}
