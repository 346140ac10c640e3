package com.easemob.redpacketsdk;

/**
 * 与 RP 模块绑定的回调
 */
public interface RPCallback {
}
