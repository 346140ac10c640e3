/*
 * Holds the attached view for subclasses and drops it on a destroying detach.
 */
package com.easemob.redpacketsdk.presenter.impl;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

public class BasePresenter<V> implements IBasePresenter<V> {

    public V mView;

    @Override
    public void attach(V view) {
        mView = view;
    }

    @Override
    public void detach(boolean isDestroyView) {
        // With false, the view stays attached.
        if (isDestroyView)
            this.mView = null;
    }

    @Override
    public void onResume() {

    }
}
