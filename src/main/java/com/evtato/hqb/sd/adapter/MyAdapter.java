/*
 * Thin subclass that passes the fragment manager and page list straight to FragmentAdapter and
 * adds no behaviour of its own.
 */
package com.evtato.hqb.sd.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.evtato.hqb.adapter.FragmentAdapter;

import java.util.ArrayList;

/**
 * Pages of SDGradeActivity; the pages are replaced for every room through setFragmentList.
 */
public class MyAdapter extends FragmentAdapter {

    public MyAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
        super(fm, fragmentList);
    }
}
