/*
 * ThreadPoolExecutor that renames the worker thread to the task's name just before each task runs.
 * ThreadPoolRegistry builds every registered pool as this type.
 */
package com.ak.threadpool.kernel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 执行前以任务名命名线程的线程池
 */
public final class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    public PriorityThreadPoolExecutor(int corePoolSize, int maxPoolSize, long keepAliveTime,
                                      TimeUnit timeUnit, BlockingQueue<Runnable> workQueue, ThreadFactory
                                              threadFactory) {
        super(corePoolSize, maxPoolSize, keepAliveTime, timeUnit, workQueue, threadFactory);
    }

    @Override
    protected final void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        // Runnables of other types leave the thread's current name, which may still be a previous
        // task's name.
        if (runnable instanceof PriorityRunnable) {
            thread.setName(((PriorityRunnable) runnable).getName());
        } else if (runnable instanceof NamedTask) {
            thread.setName(((NamedTask) runnable).getName());
        }
    }

}
