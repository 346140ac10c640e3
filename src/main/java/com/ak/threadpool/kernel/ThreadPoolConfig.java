/*
 * Mutable holder of the settings ThreadPoolRegistry.createPool reads to build a pool: name, core
 * and max sizes, keep-alive in milliseconds, work queue and thread factory. Factory and queue
 * start null and must be set before createPool, or pool construction fails and createPool returns
 * false.
 */
package com.ak.threadpool.kernel;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;

public final class ThreadPoolConfig
{

    private ThreadFactory factory;
    private String name;
    /**
     * 核心线程数
     */
    private int coreSize = 5;
    /**
     * 最大线程数
     */
    private int maxSize = 30;
    /**
     * 线程空闲存活时间
     */
    private long keepAliveTime = 1000;
    /**
     * 等待任务队列
     */
    private BlockingQueue<Runnable> queue;

    public final String getName()
    {
        return name;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    public final int getCoreSize()
    {
        return coreSize;
    }

    public final void setCoreSize(int coreSize)
    {
        this.coreSize = coreSize;
    }

    public final int getMaxSize()
    {
        return maxSize;
    }

    public final void setMaxSize(int maxSize)
    {
        this.maxSize = maxSize;
    }

    public final long getKeepAliveTime()
    {
        return keepAliveTime;
    }

    public final void setLongKeepAlive()
    {
        // 60 * 1000 = 60000, one minute under the milliseconds unit ThreadPoolRegistry applies;
        // there is no setter for other values, so otherwise the default stays 1000.
        keepAliveTime = 60 * 1000;
    }

    public final BlockingQueue<Runnable> getQueue()
    {
        return queue;
    }

    public final void setQueue(BlockingQueue<Runnable> queue)
    {
        this.queue = queue;
    }

    public final ThreadFactory getFactory()
    {
        return factory;
    }

    public final void setFactory(ThreadFactory factory)
    {
        this.factory = factory;
    }

}
