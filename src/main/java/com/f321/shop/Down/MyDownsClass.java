/*
 * Gives an xUtils file-download progress callback in which every step does nothing, so a caller
 * can subclass it and override only the steps it needs.
 */
package com.f321.shop.Down;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 文件下载回调的空实现，按需覆写
 */
public class MyDownsClass implements Callback.ProgressCallback<File> {
	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
	}

	@Override
	public void onSuccess(File result) {
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
