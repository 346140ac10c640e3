package com.ak.torch.shell.nativeloader;

import android.content.Context;

import com.ak.threadpool.DefaultExecutorManager;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.torch.common.executor.SdkExecutor;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.core.Bridge;
import com.ak.torch.shell.core.BridgeFactory;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 功能描述：Loader代理
 */
public class AdLoaderProxy<T extends TorchNativeAdLoader> {
    private Context context;
    private TorchAdLoaderListener<? extends TorchNativeAd> listener;
    private TorchAdSpace[] spaces;

    /**
     * loader and destroyed are shared between caller threads and the executor task, hence
     * volatile.
     */
    private volatile T loader;
    private HashMap<String, String> extras;
    private HashSet<String> keyWords;
    private HashSet<String> recomTagIds;
    private String recomAppName;
    private String recomAppId;
    private volatile boolean destroyed = false;

    public AdLoaderProxy(Context context, TorchAdLoaderListener<? extends TorchNativeAd> listener, TorchAdSpace[] adSpaces) {
        this.context = context;
        this.listener = listener;
        this.spaces = adSpaces;
    }

    /**
     * 加载原生广告
     */
    public final void loadAds() {
        // Integer.MIN_VALUE means "no refresh type": the loader's loadAds() is called without an
        // argument.
        loadAds(Integer.MIN_VALUE);
    }

    /**
     * 加载原生广告
     *
     * @param refreshType 刷新类型
     */
    public final void loadAds(final int refreshType) {
        // Once the core loader exists, calls go straight to it on the caller's thread. Until then,
        // creation and the first load happen on the SDK executor.
        if (loader != null) {
            if (refreshType == Integer.MIN_VALUE) {
                loader.loadAds();
            } else {
                loader.loadAds(refreshType);
            }
        } else {
            SdkExecutor.getInstance().executeOrQueue(new PriorityRunnable("load_ads_proxy", 99) {
                @Override
                public void run() {
                    try {
                        Bridge bridge = BridgeFactory.getInstance().getBridge(context);
                        if (bridge != null) {
                            ArrayList<JSONObject> adSpaceIdJsList = null;
                            // Null entries are skipped. If none remain, the listener gets "AdSpace
                            // 数组为空".
                            if (spaces!=null&&spaces.length>0) {
                                adSpaceIdJsList = new ArrayList<>();
                                for (int i=0;i<spaces.length;i++){
                                    if (spaces[i]!=null){
                                        adSpaceIdJsList.add(spaces[i].toJson());
                                    }
                                }
                            }

                            if (adSpaceIdJsList != null && adSpaceIdJsList.size() > 0) {
                                loader = bridge.createNativeAdLoader(context, listener, adSpaceIdJsList);
                                if (loader != null) {
                                    // Settings stored before creation are handed over here.
                                    // destroyed is checked after creation because destroy() may
                                    // run meanwhile.
                                    if (!destroyed) {
                                        loader.setExtras(extras);
                                        loader.setKeyWords(keyWords);
                                        loader.setRecomTagIds(recomTagIds);
                                        loader.setRecomApp(recomAppName, recomAppId);
                                        if (refreshType == Integer.MIN_VALUE) {
                                            loader.loadAds();
                                        } else {
                                            loader.loadAds(refreshType);
                                        }
                                    } else {
                                        // destroy() came while the loader was being created
                                        loader.destroy();
                                    }
                                    return;
                                } else {
                                    forFail(0, "内核Loader创建失败");
                                    return;
                                }
                            } else {
                                forFail(0, "AdSpace 数组为空");
                                return;
                            }
                        }
                    } catch (Throwable t) {
                        // 异常时按未连接内核处理
                    }
                    // Reached when the bridge is null or anything above threw.
                    forFail(0, "未与内核建立连接");
                }
            });
        }
    }

    /**
     * Posted to the main thread. With a null listener the failure is dropped.
     */
    private void forFail(final int errCode, final String msg) {

        DefaultExecutorManager.getInstance().forMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoadFailed(errCode, msg);
                }
            }
        });
    }

    /**
     * 自定义参数
     *
     * @param extras 自定义参数
     */
    public final void setExtras(HashMap<String, String> extras) {
        // Until the loader exists the value is only stored and applied at creation. A value stored
        // after destroy() is never applied.
        if (loader != null) {
            loader.setExtras(extras);
        } else {
            this.extras = extras;
        }
    }

    /**
     * 广告定向参数
     *
     * @param keyWords 广告定向参数
     */
    public final void setKeyWords(HashSet<String> keyWords) {
        if (loader != null) {
            loader.setKeyWords(keyWords);
        } else {
            this.keyWords = keyWords;
        }
    }

    /**
     * 设置推荐ID
     *
     * @param tagIds tagId
     */
    public final void setRecomTagIds(HashSet<String> tagIds) {
        if (loader != null) {
            loader.setRecomTagIds(tagIds);
        } else {
            this.recomTagIds = tagIds;
        }
    }

    /**
     * 設置推薦類型的APP
     *
     * @param appVersion 推薦APP的版本
     * @param appId      推薦App的ID
     */
    public final void setRecomApp(String appVersion, String appId) {
        if (loader != null) {
            loader.setRecomApp(appVersion, appId);
        } else {
            this.recomAppName = appVersion;
            this.recomAppId = appId;
        }
    }

    /**
     * 销毁广告
     */
    public final void destroy() {
        // Repeated calls do nothing. If the loader is still being created, the task sees destroyed
        // and destroys it instead of loading.
        if (!destroyed) {
            destroyed = true;
            extras = null;
            keyWords = null;
            recomTagIds = null;
            recomAppName = null;
            recomAppId = null;

            if (loader != null) {
                loader.destroy();
            }
        }
    }
}
