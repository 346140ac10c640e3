/*
 * Holds SDK-wide settings as statics: mutable fields for debug mode, app key, ad test mode and the
 * application Context, plus constants naming the core jar files, core and optimized directories,
 * lock name, core class name and preference keys. Derived constants are built from others, e.g.
 * SDK_SP_NAME is "torch_sdk_config" and KEY_LOADEDDEFAULTCORESIZE is "loadeddefaultcoresize_3.3",
 * so that key changes whenever SDKV changes.
 */
package com.ak.torch.common.base;

import android.content.Context;

import com.lucan.ajtools.library.annotation.AJAdapter;
import com.lucan.ajtools.library.tag.AJTag;
import com.lucan.ajtools.library.tag.Indate;

/**
 * Every member is static, so the values are read without creating an instance.
 */
public class Config {

    /**
     * SDK是否DEBUG模式
     */
    public static boolean DEBUG = false;

    /**
     * 应用标识
     */
    public static String APPKEY = "";

    /**
     * 广告测试模式
     */
    public static boolean ADTEST = false;

    /**
     * 应用Context
     */
    public static Context CONTEXT = null;


    /**
     * 前缀
     */
    private static final String SDK_PREFIX = "torch";

    /**
     * SDK版本号
     */
    public static final String SDKV = "3.3";
    /**
     * 渠道号
     */
    @AJAdapter(indate = Indate.OUTER, tag = AJTag.INT, value = "5")
    public static final int CHANNEL_ID = 5;

    /**
     * 默认核心Jar包名称
     */
    public static final String DEFAULT_JAR = "tcore.jar";
    /**
     * 新核心Jar包名称
     */
    public static final String NEW_JAR = "newcore.jar";
    /**
     * 最终核心Jar包名称
     */
    public static final String FINAL_JAR = "finalcore.jar";

    /**
     * Core核心路径
     */
    public static final String CORE_DIR = "torch/core/";

    /**
     * Optmized缓存路径
     */
    public static final String OPT_DIR = "torch/opt/";
    /**
     * 锁
     */
    public static final String LOCKER = "locker";
    /**
     * 核心类名
     */
    public static final String PACKAGE_URI = "com.ak.torch.core.Core";
    /**
     * SDK配置项
     */
    public static final String SDK_SP_NAME = SDK_PREFIX + "_sdk_config";
    /**
     * 默认核心开关的键
     */
    public static final String KEY_DEFAULT_CORE = "default_core_switch";
    /**
     * 已加载默认核心大小的键
     */
    public static final String KEY_LOADEDDEFAULTCORESIZE = "loadeddefaultcoresize_" + Config.SDKV;
    /**
     * SDK版本的键
     */
    public static final String KEY_SDKV = "sdkv";
}
