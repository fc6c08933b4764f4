/*
 * Holds a single integer progress value and exposes it read-only.
 */
package com.evtato.hqb.entity;

/**
 * RxBus传递的同步进度，100表示完成
 */
public class Progress {
    private int progress;

    public int getProgress() {
        return progress;
    }
}
