/*
 * Receives APK download and install events as numbered invoke calls and forwards each to the
 * matching ApkListener method. args[0] is passed as a Set, and the progress and install-completion
 * events also pass a second int or String argument.
 */
package com.ak.torch.shell.download;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.common.presenter.ApkListener;

import java.util.Set;

/**
 * BridgeObject 的APK下载进度监听
 */
public final class ApkListenerBridge implements BridgeObject {

  private ApkListener listener;

  public ApkListenerBridge(ApkListener listener){
      this.listener = listener;
  }

    @Override
    public final Object invoke(int type, final Object... args) {
        // With a null listener, or a type outside the eight handled ones, the call does nothing.
        // It runs on the invoking thread and returns null.
        if(listener != null) {
            switch (type){
                case 78001:{
                    listener.onApkDownloadStart((Set) args[0]);
                }break;
                case 78002: {
                    // args[1] must be an Integer here, because the cast unboxes it and fails on
                    // null.
                    listener.onApkDownloadProgress((Set) args[0], (int) args[1]);
                }
                break;
                case 78003: {
                    listener.onApkDownloadCompleted((Set) args[0]);
                }
                break;
                case 78004: {
                    listener.onApkDownloadFailed((Set) args[0]);
                }
                break;
                case 78005: {
                    listener.onApkDownloadCanceled((Set) args[0]);
                }
                break;
                case 78006: {
                    listener.onApkDownloadPaused((Set) args[0]);
                }
                break;
                case 78007: {
                    listener.onApkDownloadContinued((Set) args[0]);
                }
                break;
                case 78008: {
                    listener.onApkInstallCompleted((Set) args[0], (String)args[1]);
                }
                break;
            }
        }
        return null;
    }

}
