/*
 * Declares a single request that fetches and stores settings, reported to the view as a bare
 * success or a string error code with an explanation.
 */
package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

public interface SettingContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 获取并保存设置信息
         */
        void initSetting();
    }

    interface View {
        /**
         * 获取设置信息成功
         */
        void onSettingSuccess();

        /**
         * 获取设置信息失败
         *
         * @param error       错误码
         * @param description 错误解释
         */
        void onSettingError(String error, String description);
    }
}
