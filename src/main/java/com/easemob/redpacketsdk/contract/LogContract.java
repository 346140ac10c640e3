/*
 * Declares only a presenter, with no view, for uploading logs.
 */
package com.easemob.redpacketsdk.contract;

public interface LogContract {
    interface Presenter {
        /**
         * 上传日志
         *
         * @param extra 额外信息
         */
        void uploadLog(String extra);
    }
}
