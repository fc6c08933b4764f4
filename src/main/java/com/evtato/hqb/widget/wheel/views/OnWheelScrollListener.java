/*
 * Callback pair that receives the wheel when scrolling starts and when it finishes.
 */
package com.evtato.hqb.widget.wheel.views;

/**
 * 滚轮开始滚动和停稳时回调。
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
