package com.easemob.redpacketui.callback;

import com.easemob.redpacketsdk.RPCallback;

/**
 * RP 回调绑定的小接口
 */
public interface RPCallbackReceiver {

    /**
     * 与 RP 模块绑定回调
     */
    void setCallback(RPCallback callback);
}
