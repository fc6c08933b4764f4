/*
 * Serves fragment pages from a list that can be swapped. Item ids and positions are both keyed on
 * the fragment instance, so swapping the list replaces the old pages.
 */
package com.evtato.hqb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the grading screens, one fragment per tab.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, not copied, so the caller owns the list.
     */
    private List<Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    /**
     * Swaps the pages; the caller then calls notifyDataSetChanged.
     */
    public void setFragmentList(List<Fragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * Each fragment instance gets its own id, so a page swapped for a new instance is added anew
     * instead of reusing the old fragment kept under the position's tag.
     */
    @Override
    public long getItemId(int position) {
        return System.identityHashCode(fragmentList.get(position));
    }

    //不在列表里的旧页面移除
    @Override
    public int getItemPosition(Object object) {
        // Fragments compare by identity unless they override equals. A fragment missing from the
        // new list gets POSITION_NONE and the pager removes it; one still present moves to its new
        // index.
        int index = fragmentList.indexOf(object);
        return index == -1 ? POSITION_NONE : index;
    }
}
