/*
 * Receives throwables caught by the library's wrapping threads instead of printing them.
 */
package com.ak.threadpool.kernel;

/**
 * 线程池异常回调
 */
public interface CatchCallBack
{

    void onExceptionCatched(Throwable e);

}
