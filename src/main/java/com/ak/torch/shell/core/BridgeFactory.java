/*
 * Singleton acting as SdkExecutor's ExecutionGate: isAvailable is true once Config.CONTEXT is set.
 * init registers the gate, then flushes the tasks queued before it. getBridge fetches the core
 * bridge from CoreLoader, and the named variant only adds a debug log of the shell name.
 */
package com.ak.torch.shell.core;

import android.content.Context;

import com.ak.torch.common.base.Config;
import com.ak.torch.common.executor.ExecutionGate;
import com.ak.torch.common.executor.SdkExecutor;
import com.ak.torch.shell.base.ShellUtils;

/**
 * 内核获取入口；初始化后放行挂起的任务
 */
public final class BridgeFactory implements ExecutionGate {
    private static final BridgeFactory instance = new BridgeFactory();

    private BridgeFactory() {
    }

    public static BridgeFactory getInstance() {
        return instance;
    }

    /**
     * SDK初始化：此后任务直接执行，之前挂起的任务按优先级执行
     */
    public void init() {
        SdkExecutor.getInstance().setCallback(this);
        SdkExecutor.getInstance().flushPending();
    }

    public Bridge getBridge(Context context) {
        return CoreLoader.getCoreBridge(context);
    }

    public Bridge getBridge(Context context, String shellName) {
        ShellUtils.logDebug("getBridge shell:" + shellName);
        return getBridge(context);
    }

    @Override
    public boolean isAvailable() {
        return Config.CONTEXT != null;
    }

    @Override
    public void onUnavailable() {
        ShellUtils.logDebug("SDK未初始化，任务已挂起");
    }
}
