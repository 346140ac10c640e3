/*
 * Lifecycle contract a presenter follows to bind and release its view.
 */
package com.easemob.redpacketsdk.presenter;

public interface IBasePresenter<V> {

    void attach(V view);

    void detach(boolean destroyView);

    void onResume();
}
