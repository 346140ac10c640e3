/*
 * Lets SdkExecutor ask whether background work may run now and report when it may not.
 */
package com.ak.torch.common.executor;

/**
 * 后台任务执行前的可用性检查
 */
public interface ExecutionGate
{
    boolean isAvailable();
    void onUnavailable();
}
