/*
 * Async result: onSuccess receives the value, onError a string code and message.
 */
package com.easemob.redpacketsdk;

/**
 * 异步请求结果回调
 */
public interface RPValueCallback<T> {

    void onSuccess(T value);

    void onError(String code, String message);
}
