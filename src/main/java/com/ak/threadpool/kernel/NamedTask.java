/*
 * Callable carrying a name for thread naming and a priority fixed at 1; subclasses override call,
 * which otherwise returns null.
 */
package com.ak.threadpool.kernel;

import android.text.TextUtils;

import java.util.concurrent.Callable;

/**
 * 带名字的任务
 *
 * @param <T>
 */
public class NamedTask<T> implements Comparable<Object>, Callable<T>
{

    private String name;
    private int priority;

    @Override
    public int compareTo(Object another)
    {
        NamedTask<T> task = (NamedTask<T>) another;
        // Assumes the argument is a NamedTask, else ClassCastException; since every priority is 1,
        // the result is always 0.
        return priority - task.priority;
    }

    public NamedTask(String name)
    {
        super();
        this.name = name;
        priority = 1;
    }

    public final String getName()
    {
        // The fallback uses the thread calling getName, e.g. a worker named "pool-1" gives
        // "cr_by_pool-1".
        return TextUtils.isEmpty(name) ? "cr_by_" + Thread.currentThread().getName() : name;
    }

    @Override
    public T call() throws Exception
    {
        return null;
    }

}
