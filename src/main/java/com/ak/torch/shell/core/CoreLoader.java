package com.ak.torch.shell.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.shell.base.FileLocker;
import com.ak.torch.shell.base.ShellUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>功能描述：</p>内核加载
 */
public final class CoreLoader {
    private static final String SDKV = "3.3";
    private static final String CONFIG_FILE = "torch_sdk_config";
    private static final String LOCKER = "locker";
    private static final String NEW_CORE = "newcore.jar";
    private static final String FINAL_CORE = "finalcore.jar";
    private static final String DEF_CORE = "tcore.jar";
    private static final String LOADED_DEFAULTCORE_SIZE = "loadeddefaultcoresize_" + SDKV;

    private static Bridge coreProxy;
    private static String coreDir;
    private static String optDir;
    private static Context assetsContext = null;// 最初的Context，原始assets
    private static Context appContext = null;// App上下文
    private static File coreJarFile;

    /**
     * 获取内核
     *
     * @param context 上下文
     * @return 内核
     */
    @Nullable
    public static Bridge getCoreBridge(Context context) {
        // Locks on Bridge.class so only one thread builds the core bridge. Once built it is cached
        // and returned on every later call, whatever context is passed.
        synchronized (Bridge.class) {
            if (coreProxy != null) {
                return coreProxy;
            }

            // Only contexts from calls that get this far are kept. The assets context supplies the
            // default core and the DexClassLoader parent.
            assetsContext = context;
            appContext = context.getApplicationContext();
            ShellUtils.logDebug("mAssetsContext:" + assetsContext);
            ShellUtils.logDebug("mApplicationContext:" + appContext);

            SharedPreferences.Editor editor = appContext.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
            editor.putString("sdkv", SDKV);
            editor.apply();

            try {
                // Directories are per SDKV, so each shell version keeps its own jars, e.g.
                // files/torch/core/3.3/finalcore.jar.
                coreDir = appContext.getFilesDir().getAbsolutePath() + File.separator + "torch/core/" + SDKV + File.separator;
                optDir = appContext.getFilesDir().getAbsolutePath() + File.separator + "torch/opt/" + SDKV + File.separator;
                ShellUtils.createDirs(coreDir);
                ShellUtils.createDirs(optDir);
                coreJarFile = new File(coreDir + FINAL_CORE);
            } catch (Throwable t) {
                t.printStackTrace();
                ShellUtils.logException("getCoreBridge initFiles Err", t);
                return null;
            }

            // If the lock on coreDir/locker is not obtained, null is returned before any jar is
            // touched.
            FileLocker fileLocker = createLocker();
            if (!fileLocker.tryLockWithRetry(15 * 1000L, 50L)) {
                ShellUtils.logDebug("getCoreBridge tryLockTimeWait Err");
                return null;
            }

            boolean isFinalJarExists;

            File newCoreJarFile = new File(coreDir + NEW_CORE);

            // 需要重新拷贝默认core时，先删除finalcore
            if (shouldCopyDefaultCore()) {
                // If finalcore cannot be deleted, the lock is released and null returned instead
                // of loading the old jar.
                if (!deleteFinalJar()) {
                    fileLocker.release();
                    return null;
                }
            } else if (newCoreJarFile.exists()) {// 如果存在需要更新的core，直接重命名为finalcore
                // A pending newcore replaces finalcore only when the default core is not being
                // recopied.
                newCoreJarFile.renameTo(coreJarFile);
            }

            // 拷贝默认core并记录其大小
            if (!coreJarFile.exists()) {
                try {
                    // The saved size is what shouldCopyDefaultCore compares on the next start. If
                    // the copy throws, nothing is saved and the exists check below decides.
                    saveDefaultCoreSize(ShellUtils.copyAsset(assetsContext, DEF_CORE, coreJarFile));
                } catch (IOException e) {
                    e.printStackTrace();
                    ShellUtils.logException("defJarToFinalJar Exception", e);
                }
            }
            isFinalJarExists = coreJarFile.exists();
            if (isFinalJarExists) {
                try {
                    String jarFilePath = coreJarFile.getAbsolutePath();
                    // optDir holds the optimised dex. The parent is the assets context's loader,
                    // so the core can see shell types such as BridgeObject.
                    DexClassLoader dexClassLoader = new DexClassLoader(jarFilePath, optDir, null, assetsContext.getClassLoader());
                    Class<?> clazz = dexClassLoader.loadClass("com.ak.torch.core.Core");

                    BridgeObject coreBridge = (BridgeObject) clazz.newInstance();
                    coreProxy = new Bridge(coreBridge);
                    ShellUtils.logInfo("getCoreBridge suc");

                } catch (Throwable e) {
                    e.printStackTrace();
                    ShellUtils.logException("getCoreBridge loadBridge Err", e);

                    // A jar that fails to load is deleted and its size reset, so the next call
                    // recopies the default core. coreProxy stays null.
                    deleteFinalJar();
                }
                fileLocker.release();
                return coreProxy;
            } else {
                fileLocker.release();
                return null;
            }
        }
    }

    private static FileLocker createLocker() {
        File lockFile = new File(coreDir + LOCKER);
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new FileLocker(lockFile.getAbsolutePath());
    }

    private static boolean shouldCopyDefaultCore() {
        // Defaults to recopy, so any error reading the asset or prefs forces it.
        boolean isForce = true;
        try (InputStream defaultCore = assetsContext.getAssets().open(DEF_CORE)) {
            int size = appContext.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).getInt(LOADED_DEFAULTCORE_SIZE, 0);
            // The copy is skipped only when a non-zero size was saved, it equals the asset's
            // available() count and default_core_switch is off.
            if (size != 0 && size == defaultCore.available()
                    && !Boolean.valueOf(appContext.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).getBoolean("default_core_switch", false))) {
                isForce = false;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            ShellUtils.logException("findFinalJar getDefaultCoreSize Err", t);
        }

        return isForce;
    }

    private static boolean deleteFinalJar() {
        // The size is zeroed first so the next run recopies even if the delete fails.
        saveDefaultCoreSize(0);
        if (coreJarFile.exists()) {

            return coreJarFile.delete();
        } else {

            return true;
        }
    }

    private static void saveDefaultCoreSize(int size) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(CONFIG_FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(LOADED_DEFAULTCORE_SIZE, size);
        editor.apply();
    }
}
