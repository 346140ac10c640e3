/*
 * Singleton that registers two pools in the shared registry from DefaultExecutorManager: a
 * one-thread FIFO pool for NamedTask submissions and a CPU-scaled pool whose queue orders
 * PriorityRunnables. Background tasks pass an ExecutionGate first; while the gate is missing or
 * says unavailable they are parked in a priority queue until flushPending hands them to the pool.
 * Worker threads set the default Android thread priority and route uncaught throwables to the
 * DefaultExecutorManager callback.
 */
package com.ak.torch.common.executor;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.ExecutorSupplier;
import com.ak.threadpool.kernel.NamedTask;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.threadpool.kernel.ThreadPoolConfig;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class SdkExecutor
{
    /**
     * CPU核心数
     */
    public final static int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * 实例对象
     */
    private static volatile SdkExecutor instance;
    /**
     * 可用性回调
     */
    private ExecutionGate callback;
    /**
     * 线程池管理
     */
    private ExecutorSupplier executorSupplier;
    private AccessToken tag;
    private final String singleName = "executor_single";
    private final String backgroundName = "executor_background";
    /**
     * 挂起任务
     */
    private BlockingQueue<PriorityRunnable> pendingTasks;

    public static SdkExecutor getInstance()
    {
        if (instance == null)
        {
            synchronized (SdkExecutor.class)
            {
                if (instance == null)
                {
                    instance = new SdkExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * @param callback
     */
    public final void setCallback(ExecutionGate callback)
    {
        this.callback = callback;
    }

    /**
     * @param task
     * @param <T>
     * @return
     */
    public final <T> Future<T> submitSingle(NamedTask<T> task)
    {
        // Runs tasks one at a time in submission order; getExecutor throws
        // IllegalArgumentException if the single pool failed to register.
        return executorSupplier.getExecutor(singleName).submit(task);
    }

    /**
     * @param runnable
     */
    public final void executeOrQueue(PriorityRunnable runnable)
    {
        // With no gate set, every task is parked; onUnavailable is only invoked when a gate
        // exists.
        if (callback == null || !callback.isAvailable())
        {
            pendingTasks.offer(runnable);
            if (callback != null)
            {
                callback.onUnavailable();
            }
        } else
        {
            executorSupplier.getExecutor(backgroundName).execute(runnable);
        }
    }

    public final void flushPending()
    {
        // Drains parked tasks in the queue's order, lowest priority value first, so priority 1 is
        // handed over before priority 5; the gate is not consulted here.
        while (!pendingTasks.isEmpty())
        {
            executorSupplier.getExecutor(backgroundName).execute(pendingTasks.poll());
        }
    }

    //---内部方法------------------------------------------------------------------------------------

    private SdkExecutor()
    {
        // Getting the manager singleton first makes the shared registry and its library pool exist
        // before these pools are added.
        executorSupplier = DefaultExecutorManager.getInstance().getSupplier();
        tag = new AccessToken();
        try
        {
            //单个线程
            ThreadPoolConfig config = new ThreadPoolConfig();
            config.setName(singleName);
            // Core and max 1 with an unbounded LinkedBlockingQueue: one thread, extra tasks wait
            // in FIFO order, and the thread exits after 60000 ms idle.
            config.setCoreSize(1);
            config.setMaxSize(1);
            config.setLongKeepAlive();
            config.setFactory(new PriorityThreadFactory());
            config.setQueue(new LinkedBlockingQueue<Runnable>());
            executorSupplier.createPool(config);
            //多个线程
            config = new ThreadPoolConfig();
            config.setName(backgroundName);
            // Core equals max, e.g. 4 processors give 8 threads; since the queue is unbounded the
            // pool never grows past core, and further tasks wait ordered by compareTo.
            config.setCoreSize(processorCount * 2);
            config.setMaxSize(processorCount * 2);
            config.setLongKeepAlive();
            config.setFactory(new PriorityThreadFactory());
            config.setQueue(new PriorityBlockingQueue<Runnable>());
            executorSupplier.createPool(config);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        // Created after the pools and outside the try, so it exists even if pool setup throws.
        pendingTasks = new PriorityBlockingQueue<>();
    }

    private final class AccessToken
    {
    }

    private final class PriorityThreadFactory implements ThreadFactory
    {
        private final int priority;

        public PriorityThreadFactory()
        {
            super();
            this.priority = android.os.Process.THREAD_PRIORITY_DEFAULT;
        }

        @Override
        public final Thread newThread(Runnable runnable)
        {
            return new Thread(runnable)
            {
                @Override
                public final void run()
                {
                    try
                    {
                        // Set inside run() so it applies to the worker thread itself.
                        android.os.Process.setThreadPriority(priority);
                        // Throwables from setThreadPriority or the task go to the manager's
                        // callback if set, else are printed.
                        super.run();
                    } catch (Throwable e)
                    {
                        //处理异常跟踪回调
                        if (DefaultExecutorManager.getInstance().getCatchCallBack() != null)
                        {
                            DefaultExecutorManager.getInstance().getCatchCallBack().onExceptionCatched(e);
                        } else
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

}
