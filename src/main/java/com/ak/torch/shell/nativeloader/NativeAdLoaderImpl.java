package com.ak.torch.shell.nativeloader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 功能描述：Loader
 */
public final class NativeAdLoaderImpl extends TorchNativeAdLoader {
    /**
     * Every public call delegates to the proxy, which holds settings until the core loader is
     * created.
     */
    private final AdLoaderProxy<NativeAdLoaderImpl> proxy;

    public NativeAdLoaderImpl(Context context, TorchAdLoaderListener<TorchNativeAd> listener, TorchAdSpace[] spaces) {
        // An anonymous subclass, so the NativeAdLoaderImpl type argument is kept in its generic
        // superclass signature.
        this.proxy = new AdLoaderProxy<NativeAdLoaderImpl>(context, listener, spaces){};
    }

    @Override
    public final void loadAds() {
        proxy.loadAds();
    }

    @Override
    public final void loadAds(int refreshType) {
        proxy.loadAds(refreshType);
    }

    @Override
    public final void setExtras(HashMap<String, String> extras) {
        proxy.setExtras(extras);
    }

    @Override
    public final void setKeyWords(HashSet<String> keyWords) {
        proxy.setKeyWords(keyWords);
    }

    @Override
    public final void destroy() {
        proxy.destroy();
    }

    @Override
    public final void setRecomTagIds(HashSet<String> tagIds) {
        proxy.setRecomTagIds(tagIds);
    }

    @Override
    public final void setRecomApp(@NonNull String appVersion, @Nullable String appId) {
        proxy.setRecomApp(appVersion, appId);
    }
}
