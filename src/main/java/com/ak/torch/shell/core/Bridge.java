/*
 * Shell-side wrapper around the core's BridgeObject: each method sends a command code through the
 * inherited invoke. The host's listener is passed wrapped in an AdLoaderBridgeListener, whose
 * convert turns each BridgeObject the core reports into the shell type TorchNativeAd or
 * TorchNativeSplashAd. The native-loader call also wraps the object the core returns in a
 * TorchNativeAdLoader.
 */
package com.ak.torch.shell.core;

import android.content.Context;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.ak.torch.shell.base.AdLoaderBridgeListener;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import org.json.JSONObject;

import java.util.List;

/**
 * 内核的壳端代理：把监听转为BridgeObject交给内核，把内核返回的对象包装为壳的类型
 */
public final class Bridge extends BridgeObjectProxy {
    /**
     * 创建原生广告Loader
     */
    public static final int CREATE_NATIVE_AD_LOADER = 71001;
    /**
     * 加载原生开屏广告
     */
    public static final int LOAD_NATIVE_SPLASH_AD = 71002;

    public Bridge(BridgeObject core) {
        super(core);
    }

    /**
     * 创建原生广告Loader
     *
     * @param adSpaces 广告位json列表
     * @return 内核Loader的壳，内核未创建时为null
     */
    @SuppressWarnings("unchecked")
    public <T extends TorchNativeAdLoader> T createNativeAdLoader(Context context, TorchAdLoaderListener<? extends TorchNativeAd> listener, List<JSONObject> adSpaces) {
        // The unchecked cast lets a listener typed for any TorchNativeAd subtype share one wrapper
        // that builds plain TorchNativeAd objects.
        BridgeObject loader = (BridgeObject) invoke(CREATE_NATIVE_AD_LOADER, context,
                new AdLoaderBridgeListener<TorchNativeAd>((TorchAdLoaderListener<TorchNativeAd>) listener) {
                    @Override
                    protected TorchNativeAd convert(BridgeObject obj) {
                        return new TorchNativeAd(obj);
                    }
                }, adSpaces);
        // A null answer from the core yields null rather than a wrapper.
        return loader == null ? null : (T) new TorchNativeAdLoader(loader);
    }

    /**
     * 加载原生开屏广告，结果经监听返回
     */
    public void loadNativeSplashAd(Context context, String adSpaceId, int adNum, TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        // Nothing is returned; splash ads reach the caller only through the listener.
        invoke(LOAD_NATIVE_SPLASH_AD, context, adSpaceId, adNum, new AdLoaderBridgeListener<TorchNativeSplashAd>(listener) {
            @Override
            protected TorchNativeSplashAd convert(BridgeObject obj) {
                return new TorchNativeSplashAd(obj);
            }
        });
    }
}
