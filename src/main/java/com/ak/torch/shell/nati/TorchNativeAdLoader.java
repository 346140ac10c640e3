package com.ak.torch.shell.nati;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 原生广告加载对象
 */
public class TorchNativeAdLoader extends BridgeObjectProxy {

    /**
     * Values for the refreshType argument of loadAds; these fields are not final, so they can be
     * reassigned.
     */
    public static int REFRESH_FIRST = 0;
    public static int REFRESH_UP = 1;
    public static int REFRESH_DOWN = 2;

    public TorchNativeAdLoader(BridgeObject object) {
        super(object);
    }

    /**
     * This constructor passes no bridge object to the superclass.
     */
    public TorchNativeAdLoader() {
    }

    /**
     * 请求广告
     */
    public void loadAds() {
        // This load sends code 73001 and carries no refresh type; loadAds(int) sends 73007
        // instead.
        invoke(73001);
    }

    /**
     * 请求广告
     * 带信息流下拉刷新参数
     *
     * @param refreshType 刷新类型 0：首次刷新 1：上拉刷新 2：下拉刷新
     */
    public void loadAds(int refreshType) {
        invoke(73007, refreshType);
    }

    /**
     * 设置关键字
     *
     * @param keyWords 关键字
     */
    public void setKeyWords(HashSet<String> keyWords) {
        invoke(73003, keyWords);
    }

    /**
     * 设置附加参数
     *
     * @param extras 附加参数
     */
    public void setExtras(HashMap<String, String> extras) {
        invoke(73004, extras);
    }

    /**
     * 设置推荐位信息
     *
     * @param tags 推荐位信息
     */
    public void setRecomTagIds(HashSet<String> tags) {
        invoke(73005, tags);
    }

    /**
     * 设置推荐应用信息
     *
     * @param key   键
     * @param value 值
     */
    public void setRecomApp(@NonNull String key, @Nullable String value) {
        // key must not be null, while value may be null.
        invoke(73006, key, value);
    }


    /**
     * 该原生广告对象生命周期结束，请通知该方法
     */
    public void destroy() {
        // This should be called once the loader is no longer needed, to tell the bridge it is
        // done.
        invoke(73002);
    }
}
