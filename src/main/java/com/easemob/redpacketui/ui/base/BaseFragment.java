/*
 * Base for red packet pages built as fragments. onCreate gets the presenter from getPresenter()
 * and attaches this page to it. onCreateView inflates getLayoutId(), and onViewCreated then runs
 * initViewData followed by showDetail. onResume is forwarded to the presenter, and onDestroy
 * detaches it. Subclasses fill the empty hooks, and a null presenter skips every presenter call.
 */
package com.easemob.redpacketui.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.easemob.redpacketsdk.presenter.IBasePresenter;

/**
 * 红包页面的基类：加载 getLayoutId() 的布局，创建 presenter 并以本页为其 view，再调用各视图钩子
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;
    protected IBasePresenter presenter;
    private final Loading loading = new Loading();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        presenter = getPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViewData runs before showDetail, so views it sets up are ready when the detail is
        // shown.
        initViewData(view, savedInstanceState);
        showDetail(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach(true);
        }
    }

    protected abstract int getLayoutId();

    public abstract IBasePresenter getPresenter();

    protected void initViewData(View view, Bundle savedInstanceState) {
    }

    protected void showDetail(View view, Bundle savedInstanceState) {
    }

    protected View getHeaderView() {
        return null;
    }

    /**
     * 加载圈所在的区域
     */
    protected View getTargetView() {
        return null;
    }

    public FragmentManager getFragmentManager(Activity activity) {
        // The cast throws ClassCastException when the activity is not a FragmentActivity.
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    public void showLoading() {
        // Skipped until the view exists, since the target lives inside it.
        if (getView() != null) {
            loading.show(getTargetView());
        }
    }

    public void hideLoading() {
        loading.hide();
    }

    public void showToast(String msg) {
        // context is only set in onCreate, so calls before that do nothing.
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
