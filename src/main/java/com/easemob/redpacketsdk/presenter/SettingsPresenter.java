/*
 * Fetches red-packet settings with one GET to a fixed URL. RPSettingHelper parses the reply into a
 * string array, and SettingsAdapter hands it, or an error code and message, to the attached
 * SettingsCallback view.
 */
package com.easemob.redpacketsdk.presenter;

import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.presenter.BasePresenter;
import com.easemob.redpacketsdk.network.RPSettingHelper;

public class SettingsPresenter extends BasePresenter<SettingsPresenter.SettingsCallback> {
    public SettingsPresenter() {
    }

    /**
     * Takes no arguments, so every call requests the same settings. Each call still creates a new
     * helper and adapter, and the results of overlapping calls all reach the same view.
     */
    public void fetchSettings() {
        RPSettingHelper request = new RPSettingHelper();
        request.setCallback(new SettingsPresenter.SettingsAdapter());
        request.sendGet("https://rpv2.redpacket.example/api/hongbao/settings");
    }

    public interface SettingsCallback {
        void onSettingSuccess(String[] settings);

        void onSettingError(String errorCode, String errorMessage);
    }

    /**
     * Delivers the settings array as RPSettingHelper parsed it; its length and order are defined
     * there.
     */
    private class SettingsAdapter implements RPValueCallback<String[]> {
        private SettingsAdapter() {
        }

        @Override
        public void onSuccess(String[] settings) {
            if (!SettingsPresenter.this.isViewDetached()) {
                SettingsPresenter.this.view.onSettingSuccess(settings);
            }

        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            if (!SettingsPresenter.this.isViewDetached()) {
                SettingsPresenter.this.view.onSettingError(errorCode, errorMessage);
            }

        }
    }
}
