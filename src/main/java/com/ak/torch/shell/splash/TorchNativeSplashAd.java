/*
 * Shell type for a splash ad, built around the core's BridgeObject for it.
 */
package com.ak.torch.shell.splash;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

/**
 * 原生开屏广告
 */
public class TorchNativeSplashAd extends BridgeObjectProxy {

    public TorchNativeSplashAd(BridgeObject object) {
        super(object);
    }
}
