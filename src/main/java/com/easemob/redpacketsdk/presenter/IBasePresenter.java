package com.easemob.redpacketsdk.presenter;

/**
 * The contracts' presenter type: presenter2's lifecycle under the name the contracts use.
 */
public interface IBasePresenter<V> extends com.easemob.redpacketsdk.presenter2.IBasePresenter<V> {
}
