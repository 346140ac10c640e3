package com.ak.threadpool.kernel;

import android.text.TextUtils;

public class PriorityRunnable implements Comparable<PriorityRunnable>, Runnable
{

    private String name;
    private int priority;

    public PriorityRunnable(String name, int priority)
    {
        // An empty or null name falls back to "cr_by_" plus the creating thread's name, e.g.
        // "cr_by_main".
        this.name = TextUtils.isEmpty(name) ? "cr_by_" + Thread.currentThread().getName() : name;
        this.priority = priority;
    }

    @Override
    public void run()
    {

    }

    public int getPriority()
    {
        return priority;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public int compareTo(PriorityRunnable another)
    {
        // Plain subtraction; priorities far apart in sign, such as Integer.MIN_VALUE and 1,
        // overflow and invert the order.
        return this.getPriority() - another.getPriority();
    }

}
