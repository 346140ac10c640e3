package com.ak.torch.shell.base;

import java.util.List;

/**
 * 广告加载监听
 */
public interface TorchAdLoaderListener<T> {
    /**
     * 加载失败
     * @param errorCode 错误码
     * @param message 错误信息
     */
    void onAdLoadFailed(int errorCode, String message);

    /**
     * 加载成功
     * @param ads 广告信息
     */
    void onAdLoadSuccess(List<T> ads);
}
