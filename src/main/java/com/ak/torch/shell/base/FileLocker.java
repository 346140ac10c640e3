/*
 * Wraps an exclusive lock on a file. The constructor opens the path for writing, which creates or
 * truncates it, and keeps its channel. tryLockWithRetry polls for the lock until it gets it or the
 * time budget runs out, and release unlocks and closes everything. A failed open leaves the
 * channel null, so later lock attempts return false at once. Both public methods are synchronized
 * on the instance.
 */
package com.ak.torch.shell.base;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

/**
 * 文件锁
 */
public final class FileLocker {
    private FileOutputStream outputStream;
    private FileChannel channel;
    private FileLock lock;

    /**
     * 构造函数
     * @param path 文件
     */
    public FileLocker(String path) {
        try {
            outputStream = new FileOutputStream(path);
            channel = outputStream.getChannel();
            if (null == channel) {
                ShellUtils.logDebug("channel is null");
            }
        } catch (Throwable e) {
            ShellUtils.logException(e.getMessage(), e);
        }
    }

    /**
     * 尝试等待获取文件锁
     * @param timeout 获取文件锁超时时间
     * @param interval 间隔
     * @return true 获取成功 false 获取失败
     */
    public final synchronized boolean tryLockWithRetry(long timeout, long interval) {
        if (null == channel) {
            ShellUtils.logDebug("try lock time wait file channel null");
            return false;
        }
        // Non-positive arguments are raised to 1 so the loop runs at least once and always
        // advances; e.g. timeout 500 and interval 100 give tries at i = 0, 100, 200, 300 and 400,
        // five tries with a 100 ms sleep after each failure.
        if (timeout <= 0) timeout = 1;
        if (interval <= 0) interval = 1;
        for (int i = 0; i < timeout; i += interval) {
            try {
                try {
                    // An IOException counts as one failed attempt, while any other Throwable,
                    // including an interrupted sleep, is logged and ends the loop with false.
                    lock = channel.tryLock();
                } catch (IOException ignored) {
                }
                if (null != lock) {
                    ShellUtils.logDebug("lock suc: " + i + "/" + timeout);
                    return true;
                }
                Thread.sleep(interval);
            } catch (Throwable e) {
                ShellUtils.logException("try lock time wait err", e);
                break;
            }
        }
        return false;
    }

    /**
     * 释放文件锁
     */
    public final synchronized void release() {
        if (null != lock) {
            try {
                lock.release();
            } catch (Throwable e) {
                ShellUtils.logException(e.getMessage(), e);
            }
        }
        if (null != channel) {
            try {
                channel.close();
            } catch (Throwable e) {
                ShellUtils.logException(e.getMessage(), e);
            }
        }
        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (Throwable e) {
                ShellUtils.logException(e.getMessage(), e);
            }
        }
    }
}
