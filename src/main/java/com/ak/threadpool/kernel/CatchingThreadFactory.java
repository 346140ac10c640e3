/*
 * Creates threads whose run() catches any Throwable escaping the task and hands it to the callback
 * held by the DefaultExecutorManager singleton, or prints the stack trace when none is set; the
 * library background pool uses it.
 */
package com.ak.threadpool.kernel;

import com.ak.threadpool.DefaultExecutorManager;

import java.util.concurrent.ThreadFactory;

public final class CatchingThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable) {
            @Override
            public final void run() {
                try {
                    super.run();
                } catch (Throwable e) {
                    //处理异常跟踪回调
                    if (DefaultExecutorManager.getInstance().getCatchCallBack() != null) {
                        DefaultExecutorManager.getInstance().getCatchCallBack().onExceptionCatched(e);
                    } else {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
