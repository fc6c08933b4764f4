/*
 * Serves pages straight from a map of GridViews, adding and removing the same instances instead of
 * building new ones.
 */
package com.evtato.hqb.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.Map;

/**
 * Function pages of the main screen; each page is the GridView kept under its page index.
 */
public class MyViewPagerAdapter extends PagerAdapter {

    private Map<Integer, GridView> map;

    public MyViewPagerAdapter(Context context, Map<Integer, GridView> map) {
        this.map = map;
    }

    @Override
    public int getCount() {
        // The page count is the map size, so the keys must run from 0 to size - 1 for every
        // position to find its page.
        return map.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView page = map.get(position);
        // The same GridView is added again each time the pager instantiates its position.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
