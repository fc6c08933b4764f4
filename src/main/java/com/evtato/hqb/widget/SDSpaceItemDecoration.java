/*
 * Adds nothing to SpaceItemDecoration; every item gets the same gap on each side.
 */
package com.evtato.hqb.widget;

/**
 * 同 SpaceItemDecoration，用于 SD 登记列表。
 */
public class SDSpaceItemDecoration extends SpaceItemDecoration {

    public SDSpaceItemDecoration(int space) {
        super(space);
    }
}
