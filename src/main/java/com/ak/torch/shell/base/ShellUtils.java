/*
 * Static helpers for the shell: directory creation, copying an asset out to a file, and logging
 * under tags built from a level letter, a fixed shell label, the process id and the current
 * thread. Only logError writes regardless of Config.DEBUG; the exception, debug and info variants
 * stay silent unless that flag is set, and all three of them go to Log.d.
 */
package com.ak.torch.shell.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ak.torch.common.base.Config;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * shell 工具类
 */
public final class ShellUtils {
    /**
     * 创建目录
     *
     * @param dirPath 文件目录
     * @return 是否完成创建
     */
    public static boolean createDirs(String dirPath) throws Exception {
        boolean success = false;
        // A null or empty path returns false, and an existing path returns true without checking
        // that it is a directory.
        if (!TextUtils.isEmpty(dirPath)) {
            File newDir = new File(dirPath);
            if (!newDir.exists()) {
                success = newDir.mkdirs();//创建期望的目录
            } else {
                success = true;
            }
        }
        return success;
    }

    /**
     * 转移assets下的文件到sdcard
     *
     * @param context   App的上下文
     * @param assetsPkg assets目录下的jar或apk
     * @param outFile   SDCard的可读写文件
     */
    public static int copyAsset(Context context, String assetsPkg, File outFile) throws IOException {
        InputStream is = null;
        int size = 0;

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            /*确保sdcard中文件的可读写*/
            outFile.delete();
            outFile.createNewFile();

            /*获取assets中的文件的输入流*/
            is = context.getAssets().open(assetsPkg);

            /*获取结果文件的大小*/
            size = is.available();

            fos = new FileOutputStream(outFile, false);
            bos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = is.read(buffer)) != -1) {
                bos.write(buffer, 0, count);
            }
            bos.flush();
        } finally {
            if (null != bos) {
                bos.close();
            }
            if (null != fos) {
                fos.flush();
                fos.close();
            }
            if (null != is) {
                is.close();
            }
        }
        return size;
    }


    /**
     * shell错误日志记录
     *
     * @param message 信息
     */
    public static void logError(String message) {
        Log.e(buildTag("E"), message);
    }

    /**
     * shell绑定异常记录
     *
     * @param message 信息
     */
    public static void logException(String message, Throwable e) {
        if (Config.DEBUG) {
            Log.d(buildTag("O"), message, e);
        }
    }

    /**
     * shell绑定调试记录
     *
     * @param message 信息
     */
    public static void logDebug(String message) {
        if (Config.DEBUG) {
            Log.d(buildTag("O"), message);
        }
    }

    /**
     * shell日志记录
     *
     * @param message 信息
     */
    public static void logInfo(String message) {
        if (Config.DEBUG) {
            Log.d(buildTag("M"), message);
        }
    }

    /**
     * 构造tag标志，便于过滤
     *
     * @param m 'O'、'E' 或 'M' 类型
     */
    private static String buildTag(String m) {
        // For example, level "E" in process 1234 on thread main with id 2 gives
        // E_TORCH_[3.3_SHELL]_[1234]_[main:2].
        return new StringBuilder().append(m).append("_TORCH_").append("[3.3_SHELL]").
                append("_[").append(android.os.Process.myPid()).append("]").
                append("_[").append(Thread.currentThread().getName()).append(":").
                append(Thread.currentThread().getId()).append("]").toString();
    }
}
