/*
 * Contract for registering named pools from a ThreadPoolConfig, looking them up by name and
 * reaching a main-thread executor.
 */
package com.ak.threadpool.kernel;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public interface ExecutorSupplier
{

    boolean createPool(ThreadPoolConfig config) throws Exception;

    Executor getMainExecutor();

    ExecutorService getExecutor(String name) throws IllegalArgumentException;
}
