/*
 * Runs each task on the Android main thread by posting it to a Handler bound to the main Looper,
 * in posting order.
 */
package com.ak.threadpool.kernel;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

final class MainThreadExecutor implements Executor {

    private  final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public final void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
