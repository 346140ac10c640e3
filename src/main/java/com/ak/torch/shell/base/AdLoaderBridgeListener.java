/*
 * Adapts a TorchAdLoaderListener to the BridgeObject callback interface: invoke takes a numeric
 * type plus arguments, and for the two handled types it hands a Runnable to
 * DefaultExecutorManager's forMain that either converts each returned BridgeObject with the
 * subclass's convert and reports the list, or reports an error code and message.
 */
package com.ak.torch.shell.base;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.torch.common.bridge.BridgeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告加载监听 ： TorchAdLoaderListener 的Bridge化
 */
public abstract class AdLoaderBridgeListener<T> implements BridgeObject {

    private TorchAdLoaderListener<T> listener;

    public AdLoaderBridgeListener(TorchAdLoaderListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(int type, final Object... args) {
        // Types other than these two are ignored, and invoke returns null for every type.
        switch (type) {
            case 73051: {//广告加载成功
                DefaultExecutorManager.getInstance().forMain(new Runnable() {
                    @Override
                    public void run() {
                        // args[0] must be a List of BridgeObject; the resulting list keeps its
                        // order, with one converted ad per element.
                        List<? extends BridgeObject> objects = (List<BridgeObject>) args[0];
                        List<T> ads = new ArrayList<>();
                        for (BridgeObject obj : objects) {
                            ads.add(convert(obj));
                        }
                        listener.onAdLoadSuccess(ads);
                    }
                });
            }
            break;
            case 73052: {//广告加载失败
                DefaultExecutorManager.getInstance().forMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdLoadFailed((int) args[0], (String) args[1]);
                    }
                });
            }
            break;
        }
        return null;
    }

    /**
     * 广告对象转化
     * 因各个广告类型不同，交由实现类实现。
     */
    protected abstract T convert(BridgeObject obj);
}
