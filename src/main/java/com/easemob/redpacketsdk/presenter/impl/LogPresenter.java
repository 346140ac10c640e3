/*
 * Uploads log text through a SendLogPresenter and, once the upload succeeds, calls FileUtil's
 * deleteFile; it has no view.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.contract.LogContract;
import com.easemob.redpacketsdk.presenter.SendLogPresenter;
import com.easemob.redpacketsdk.utils.FileUtil;

public class LogPresenter implements SendLogPresenter.SendLogCallback, LogContract.Presenter {

    private SendLogPresenter mLogModel;

    public LogPresenter() {
        mLogModel = new SendLogPresenter();
        mLogModel.setCallback(this);
    }

    @Override
    public void uploadLog(String logInfo) {
        mLogModel.sendLog(logInfo);
    }

    @Override
    public void onLogSuccess(String response) {
        FileUtil.getInstance().deleteFile();
    }

    /**
     * Failures are ignored, so no file is deleted.
     */
    @Override
    public void onLogError(String code, String message) {
    }
}
