/*
 * Sends download commands to a named shell's Bridge. Each public method goes through callBridge,
 * which invokes the bridge with one fixed type and passes the command code first, followed by that
 * command's arguments.
 */
package com.ak.torch.shell.download;

import android.content.Context;

import com.ak.torch.common.presenter.ApkListener;
import com.ak.torch.shell.core.Bridge;
import com.ak.torch.shell.core.BridgeFactory;
import com.lucan.ajtools.library.annotation.AJDelete;

/**
 * APK 下载工具
 */
@AJDelete
public class DownloadUtils {

    /**
     * 设置APK下载进度监听
     */
    public static void setAPKListener(Context context, String shellName, ApkListener listener) {
        // A null listener is passed on as null rather than wrapped, so in that case the shell
        // receives no ApkListenerBridge.
        callBridge(context, shellName, 100, listener == null ? null : new ApkListenerBridge(listener));
    }

    /**
     * 开始下载
     */
    public static void startDownload(Context context, String shellName, String url) {
        callBridge(context, shellName, 21, 10000, url);
    }

    /**
     * 暂停下载
     */
    public static void pauseDownload(Context context, String shellName, String key) {
        callBridge(context, shellName, 22, key);
    }

    /**
     * 取消下载
     */
    public static void cancelDownload(Context context, String shellName, String key) {
        callBridge(context, shellName, 23, key);
    }

    private static Object callBridge(Context context, String shellName, Object... param) {
        // A missing bridge, or any Throwable from the lookup or the invoke, yields null after the
        // stack trace is printed; the public methods discard the result.
        try {
            Bridge loader = BridgeFactory.getInstance().getBridge(context, shellName);
            if (loader != null) {
                return loader.invoke(71004, param);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }
}
