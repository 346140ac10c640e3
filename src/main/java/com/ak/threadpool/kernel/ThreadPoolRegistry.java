/*
 * Keeps pools in a map keyed by name, builds each as a PriorityThreadPoolExecutor from a
 * ThreadPoolConfig, and shares one MainThreadExecutor. Creation and lookup both lock on the class
 * object, so they are serialised across all registry instances.
 */
package com.ak.threadpool.kernel;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolRegistry implements ExecutorSupplier
{

    private Map<String, ThreadPoolExecutor> pools;
    private final Executor mainExecutor = new MainThreadExecutor();

    public ThreadPoolRegistry()
    {
        pools = new ConcurrentHashMap<String, ThreadPoolExecutor>();
    }

    @Override
    public final boolean createPool(ThreadPoolConfig config)
    {
        boolean result = false;
        synchronized (ThreadPoolRegistry.class)
        {
            try
            {
                //判断name是否重复
                if (pools.containsKey(config.getName()))
                {
                    // A duplicate name returns false and leaves the existing pool untouched; a
                    // null name makes containsKey throw, which the catch turns into false.
                    return result;
                }
                //创建线程池
                ThreadPoolExecutor executor = new PriorityThreadPoolExecutor(
                        config.getCoreSize(),
                        config.getMaxSize(),
                        config.getKeepAliveTime(), TimeUnit.MILLISECONDS,
                        config.getQueue(),
                        config.getFactory());
                // Lets core threads also die after the keep-alive; this throws if keep-alive is 0,
                // and then the pool is not stored.
                executor.allowCoreThreadTimeOut(true);
                // Reached only after the constructor and allowCoreThreadTimeOut succeed; core < 0,
                // max <= 0, max < core, or a null queue or factory throw earlier and leave the map
                // unchanged.
                pools.put(config.getName(), executor);
                result = true;
            } catch (Throwable e)
            {
            }
        }
        return result;
    }

    @Override
    public final Executor getMainExecutor()
    {
        return mainExecutor;
    }

    @Override
    public final ExecutorService getExecutor(String name)
            throws IllegalArgumentException
    {
        synchronized (ThreadPoolRegistry.class)
        {
            // Null or empty names are rejected before the map is read.
            if (TextUtils.isEmpty(name))
            {
                throw new IllegalArgumentException("线程池名字为空");
            }
            ExecutorService result = pools.get(name);
            if (result == null)
            {
                throw new IllegalArgumentException("线程池：" + name + ",不存在");
            }
            return result;
        }
    }

}
