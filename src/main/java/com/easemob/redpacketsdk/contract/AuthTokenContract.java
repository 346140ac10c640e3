package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

/**
 * Links token requests for auth and the view that receives the result.
 */
public interface AuthTokenContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 请求Token
         *
         * @param tokenData token数据
         */
        void initAuthToken(TokenData tokenData);
    }

    interface View {
        /**
         * 获取Token成功
         *
         * @param authToken token
         */
        void onAuthTokenSuccess(String authToken);

        /**
         * 获取Token失败
         *
         * @param error       错误码
         * @param description 错误描述
         */
        void onAuthTokenError(String error, String description);

    }
}
