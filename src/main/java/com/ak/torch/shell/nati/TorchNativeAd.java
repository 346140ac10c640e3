package com.ak.torch.shell.nati;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.bridge.BridgeObjectProxy;
import com.lucan.ajtools.library.annotation.AJDelete;

import org.json.JSONObject;

/**
 * 原生广告
 */
@AJDelete
public class TorchNativeAd extends BridgeObjectProxy {

    /**
     * Values for the state argument of onVideoChanged.
     */
    public static final int VIDEO_START = 81;
    public static final int VIDEO_PAUSE = 82;
    public static final int VIDEO_CONTINUE = 83;
    public static final int VIDEO_EXIT = 84;
    public static final int VIDEO_COMPLETE = 85;

    public TorchNativeAd(BridgeObject object) {
        super(object);
    }

    /**
     * 原生广告显示时候调用
     *
     * @param adView 原生广告当前展示的View
     */
    public void onAdShowed(View adView) {
        invoke(73203, adView);
    }

    /**
     * 原生广告关闭时候调用
     */
    public void onAdClosed() {
        invoke(73204);
    }

    /**
     * 原生广告关闭 类型；
     * @param type 类型
     * @param msg 消息
     */
    public void onAdClosed(int type,String msg) {
        // This overload sends its own bridge code, 73219, apart from the no-argument close.
        invoke(73219,type,msg);
    }


    /**
     * 原生广告点击时候调用
     *
     * @param activity APP当前上下文
     * @param view     原生广告当前展示的View
     * @param downX    坐标点
     * @param downY    坐标点
     */
    public void onAdClick(Activity activity, View view, Point downX, Point downY) {
        invoke(73217, activity, view, downX, downY);
    }

    /**
     * 原生广告点击时候调用
     *
     * @param activity  APP当前上下文
     * @param view      原生广告当前展示的View
     * @param clickType 点击类型
     * @param callBack  回调
     * @param downX     坐标点
     * @param downY     坐标点
     */
    public void onAdClick(Activity activity, View view, int clickType, ActionCallBack callBack, Point downX, Point downY) {
        invoke(73218, activity, view, clickType, callBack, downX, downY);
    }

    /**
     * 获取广告交互类型，默认 -1
     */
    public int getActionType() {
        // The values given to check are fallbacks used when the bridge result cannot be used, such
        // as -1 here.
        return check(invoke(73205), -1);
    }

    /**
     * 获取APP下载状态，默认 -1
     */
    public int getAPPStatus() {
        return check(invoke(73206), -1);
    }

    /**
     * 返回广告位 ID
     */
    public String getAdSpaceId() {
        return check(invoke(73213), "");
    }

    /**
     * 读取APP INFO
     */
    public JSONObject getAPPInfo() {
        return check(invoke(73214), new JSONObject());
    }

    /**
     * 返回物料唯一标签
     */
    public String getKey() {
        // The fallback key is the string "-1", not an empty string.
        return check(invoke(73209), "-1");
    }

    /**
     * 广告素材 数据
     */
    public JSONObject getContent() {
        return check(invoke(73201), new JSONObject());
    }

    /**
     * 原生广告是否含视频数据
     */
    public boolean hasVideo() {
        // False is returned when the bridge gives no usable answer.
        return check(invoke(75001), false);
    }

    /**
     * 视频状态变更回调
     *
     * @param state    视频状态
     * @param progress 当前进度
     */
    public void onVideoChanged(int state, int progress) {
        invoke(75002, state, progress);
    }

    /**
     * 更新视频进度
     *
     * @param progress 当前播放进度
     */
    public void updateVideoProgress(int progress) {
        invoke(75003, progress);
    }
}
