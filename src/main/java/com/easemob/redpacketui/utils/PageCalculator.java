/*
 * Keeps one shared instance that turns a record count into a number of 12-item pages, rounding up.
 */
package com.easemob.redpacketui.utils;

/**
 * 记录列表分页：每页 12 条
 */
public class PageCalculator {
    private static final int PAGE_SIZE = 12;
    private static PageCalculator instance;

    public static synchronized PageCalculator getInstance() {
        if (instance == null) {
            instance = new PageCalculator();
        }
        return instance;
    }

    public int calculatePages(int totalCount) {
        // Adding 11 before dividing rounds up: 25 gives 36 / 12 = 3, 24 gives 35 / 12 = 2, and 0
        // gives 0.
        return (totalCount + PAGE_SIZE - 1) / PAGE_SIZE;
    }
}
