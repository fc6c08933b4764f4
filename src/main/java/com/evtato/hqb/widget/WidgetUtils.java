/*
 * Gives a row of tab labels a selected or unselected style, and can move a pager to the chosen
 * page.
 */
package com.evtato.hqb.widget;

import android.widget.TextView;

import java.util.List;

/**
 * 选项卡切换：选中的一项用 colors[1]/backgrounds[1]，其余用 colors[0]/backgrounds[0]。
 */
public class WidgetUtils {

    /**
     * colors holds colour values and backgrounds holds drawable ids, each with at least 2 entries;
     * a selected index outside the list leaves every tab unselected.
     */
    public static void changeChoose(List<TextView> tabs, int[] colors, int[] backgrounds, int selected) {
        for (int i = 0; i < tabs.size(); i++) {
            int state = i == selected ? 1 : 0;
            tabs.get(i).setTextColor(colors[state]);
            tabs.get(i).setBackgroundResource(backgrounds[state]);
        }
    }

    /** 同时把 ViewPager 切到选中的那一页 */
    public static void changeChoose(NoScrollViewPager pager, List<TextView> tabs, int[] colors, int[] backgrounds, int selected) {
        changeChoose(tabs, colors, backgrounds, selected);
        pager.setCurrentItem(selected);
    }
}
