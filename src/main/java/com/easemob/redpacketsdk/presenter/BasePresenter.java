package com.easemob.redpacketsdk.presenter;

/**
 * Base of the request models: holds the callback target; results that arrive after release() are
 * dropped.
 */
public class BasePresenter<V> {

    protected V view;

    public void setCallback(V view) {
        this.view = view;
    }

    public void release() {
        view = null;
    }

    protected boolean isViewDetached() {
        return view == null;
    }
}
