/*
 * Process-wide singleton that owns a ThreadPoolRegistry, registers one library background pool
 * when first built, and sends work either to the Android main thread through forMain or to that
 * pool through forBackground. It also keeps an optional CatchCallBack. The thread wrappers here,
 * in CatchingThreadFactory and in SdkExecutor read it only when a task throws, so it can be set or
 * replaced at any time after getInstance. Other code reaches the same registry through getSupplier
 * to add its own named pools.
 */
package com.ak.threadpool;

import com.ak.threadpool.kernel.CatchCallBack;
import com.ak.threadpool.kernel.CatchingThreadFactory;
import com.ak.threadpool.kernel.ExecutorSupplier;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.threadpool.kernel.ThreadPoolConfig;
import com.ak.threadpool.kernel.ThreadPoolRegistry;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;

public class DefaultExecutorManager
{

    /**
     * 库默认线程池名
     */
    private final String libraryPoolName = "executor_background_lib";
    /**
     * 单例
     */
    private static volatile DefaultExecutorManager instance;
    /**
     * 参数信息
     */
    private CpuCount cpuCount;
    /**
     * Builds Thread objects that are only used as Runnables for the main executor; they are never
     * started.
     */
    private MainThreadFactory mainFactory;
    /**
     * 线程池管理
     */
    private ExecutorSupplier supplier;
    /**
     * 线程池异常回调
     */
    private CatchCallBack catchCallBack;

    /**
     * Double-checked lazy init; instance is volatile, so no thread sees it before it is built.
     */
    public static DefaultExecutorManager getInstance()
    {
        if (instance == null)
        {
            synchronized (DefaultExecutorManager.class)
            {
                if (instance == null)
                {
                    instance = new DefaultExecutorManager();
                }
            }
        }
        return instance;
    }

    private DefaultExecutorManager()
    {
        // The registry is created before the pool setup below, which registers into it.
        supplier = new ThreadPoolRegistry();
        mainFactory = new MainThreadFactory();
        cpuCount = new CpuCount();
        try
        {
            //创建SDK默认线程池
            ThreadPoolConfig config = new ThreadPoolConfig();
            config.setName(libraryPoolName);
            // Core 0, unbounded max and a SynchronousQueue mean no task ever waits in a queue:
            // each execute hands the task to an idle worker or starts a new thread, and idle
            // threads exit after the 60000 ms keep-alive, so an unused pool holds zero threads.
            config.setCoreSize(0);
            config.setMaxSize(Integer.MAX_VALUE);
            config.setLongKeepAlive();
            config.setFactory(new CatchingThreadFactory());
            config.setQueue(new SynchronousQueue<Runnable>());
            supplier.createPool(config);
        } catch (Throwable e)
        {

        }
    }

    /**
     * 执行UI线程任务
     *
     * @param runnable
     */
    public void forMain(Runnable runnable)
    {
        // The handler calls the wrapper's run() directly on the main thread, so a throwable from
        // the task goes to the callback or the stack trace instead of propagating into the main
        // looper.
        supplier.getMainExecutor().execute(mainFactory.newThread(runnable));
    }

    /**
     * 执行异步任务
     *
     * @param runnable
     */
    public void forBackground(PriorityRunnable runnable)
    {
        // getExecutor throws IllegalArgumentException if the library pool was never registered.
        supplier.getExecutor(libraryPoolName).execute(runnable);
    }

    private final class MainThreadFactory implements ThreadFactory
    {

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
                        super.run();
                    } catch (Throwable e)
                    {
                        //处理异常跟踪回调
                        if (getCatchCallBack() != null)
                        {
                            getCatchCallBack().onExceptionCatched(e);
                        } else
                        {
                            e.printStackTrace();
                        }
                    }
                }
            };
        }
    }

    private final class CpuCount
    {
        private final int processorCount = Runtime.getRuntime().availableProcessors();
    }

    public void setCatchCallBack(CatchCallBack callback)
    {
        this.catchCallBack = callback;
    }

    public CatchCallBack getCatchCallBack()
    {
        return this.catchCallBack;
    }

    public ExecutorSupplier getSupplier()
    {
        return supplier;
    }

}
