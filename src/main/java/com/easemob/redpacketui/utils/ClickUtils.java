/*
 * Tells whether a click comes within 500 ms of the previous one, using a single timestamp shared
 * by all callers.
 */
package com.easemob.redpacketui.utils;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickUtils {
    private static final long INTERVAL = 500;
    /**
     * Starting at -500 makes the first call not fast, since elapsed time is never negative.
     */
    private static long lastClick = -INTERVAL;

    /**
     * 距上次点击不足 500 毫秒时为 true
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now >= lastClick && now - lastClick < INTERVAL;
        // Updated on every call, fast or not, so calls at 1000, 1400 and 1800 ms give false, true,
        // true.
        lastClick = now;
        return fast;
    }
}
