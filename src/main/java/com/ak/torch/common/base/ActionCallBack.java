package com.ak.torch.common.base;

/**
 * 广告点击动作回调，随点击交由内核
 */
public interface ActionCallBack {
}
