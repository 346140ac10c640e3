/*
 * Eight callbacks following an APK download from start through progress, pause, resume, cancel,
 * failure and completion to install, each given a raw Set of keys.
 */
package com.ak.torch.common.presenter;

import java.util.Set;

/**
 * APK下载进度监听
 */
public interface ApkListener {
    void onApkDownloadStart(Set keys);

    void onApkDownloadProgress(Set keys, int progress);

    void onApkDownloadCompleted(Set keys);

    void onApkDownloadFailed(Set keys);

    void onApkDownloadCanceled(Set keys);

    void onApkDownloadPaused(Set keys);

    void onApkDownloadContinued(Set keys);

    void onApkInstallCompleted(Set keys, String packageName);
}
