package com.easemob.redpacketsdk.contract;

import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.presenter.IBasePresenter;

/**
 * Links RP token requests and the view that receives the token.
 */
public interface RPTokenContract {
    interface Presenter<V> extends IBasePresenter<V> {
        /**
         * 请求Token
         *
         * @param tokenData token数据
         */
        void initRPToken(TokenData tokenData);
    }

    interface View {
        /**
         * 获取Token成功
         *
         * @param rpToken token
         */
        void onTokenSuccess(String rpToken);

        /**
         * 获取Token失败
         *
         * @param error       错误码
         * @param description 错误描述
         */
        void onTokenError(String error, String description);

    }
}
