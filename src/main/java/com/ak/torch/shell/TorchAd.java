package com.ak.torch.shell;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.torch.common.base.Config;
import com.ak.torch.common.executor.SdkExecutor;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.base.ShellUtils;
import com.ak.torch.shell.core.Bridge;
import com.ak.torch.shell.core.BridgeFactory;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.nativeloader.NativeAdLoaderImpl;
import com.ak.torch.shell.splash.TorchNativeSplashAd;
import com.lucan.ajtools.library.annotation.AJDelete;
import com.lucan.ajtools.library.tag.Indate;

/**
 * <p>功能描述：</p>对外SDK入口
 */
@AJDelete
public final class TorchAd {

    public static final int TYPE_ERROR = -1;
    public static final int TYPE_INNER = 1;

    public static final int LOAD_TYPE_ALL = 0;

    public static final int LOAD_TYPE_OFFLINE = 1;

    private TorchAd(){}

    /**
     * 请在这里初始化SDK
     *
     * @param context 上下文
     * @param isDebug 调试开关
     * @param isAdTest 广告测试开关
     */
    @AJDelete(indate = Indate.INNER)
    public static void initSdk(@NonNull Context context, boolean isDebug, boolean isAdTest) {
        initSdkReal(context, isDebug, isAdTest);
    }

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param isDebug 调试开关
     * @param isAdTest 广告测试开关
     */
    private static void initSdkReal(@NonNull Context context, boolean isDebug, boolean isAdTest) {
        // A null context only logs; nothing is thrown and Config keeps its earlier values.
        if (context == null) {
            ShellUtils.logError("初始化失败，context为空");
        } else {
            // Config is filled before the bridge factory's init runs, so the flags and context are
            // already set when it does.
            Config.DEBUG = isDebug;
            Config.ADTEST = isAdTest;
            Config.CONTEXT = context;
            BridgeFactory.getInstance().init();
        }
    }

    /**
     * 获取原生广告Loader
     *
     * @param context  上下文
     * @param listener 加载监听
     * @return 原生广告Loader
     */
    @Nullable
    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<TorchNativeAd> listener, TorchAdSpace... adSpaces) {
        return new NativeAdLoaderImpl(context, listener, adSpaces);
    }

    /**
     * 获取原生开屏广告
     *
     * @param context  上下文
     * @param adSpaceId 库存ID
     * @param adNum    广告数量
     * @param listener 加载监听
     */
    public static void getNativeSplashAd(final Context context, final String adSpaceId, final int adNum, final TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        // Runs on the SDK executor rather than the caller's thread. A missing bridge or any
        // exception is reported to the listener with code 0.
        SdkExecutor.getInstance().executeOrQueue(new PriorityRunnable("native_splash", 99) {
            @Override
            public void run() {
                try {
                    Bridge bridge = BridgeFactory.getInstance().getBridge(context);
                    if (bridge != null) {
                        bridge.loadNativeSplashAd(context, adSpaceId, adNum, listener);
                    } else {
                        forFail(listener, 0, "未与内核建立连接");
                    }
                } catch (Throwable e) {
                    forFail(listener, 0, "未与内核建立连接");
                }
            }
        });
    }

    public static void setChannel(final Context context, final String channel) {
        SdkExecutor.getInstance().executeOrQueue(new PriorityRunnable("setChannel", 99) {
            @Override
            public void run() {
                try {
                    // Without a bridge, or on any exception, the channel is dropped silently and
                    // nothing is retried.
                    Bridge bridge = BridgeFactory.getInstance().getBridge(context);
                    if (bridge != null) {
                        bridge.invoke(71012, context, channel);
                    }
                } catch (Throwable e) {
                    // 忽略设置渠道时的异常
                }
            }
        });

    }

    /**
     * The failure is posted to the main thread. With a null listener it is dropped.
     */
    private static void forFail(final TorchAdLoaderListener<TorchNativeSplashAd> listener, final int errCode, final String msg) {
        DefaultExecutorManager.getInstance().forMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(errCode, msg);
                }
            }
        });
    }
}
