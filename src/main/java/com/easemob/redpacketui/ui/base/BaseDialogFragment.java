/*
 * Base for the red packet dialogs. It ties the presenter's attach and detach to the dialog's
 * onCreate and onDestroy, with this dialog as the presenter's view. It also gives subclasses a
 * loading spinner over getTargetView(), toasts, tip dialogs, and the screen width and density.
 * getPresenter() is called once, in onCreate, and a null result turns off every presenter call.
 */
package com.easemob.redpacketui.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.easemob.redpacketsdk.presenter.IBasePresenter;
import com.easemob.redpacketui.ui.exclusive.ExclusiveDialogHost;

/**
 * 红包弹窗的基类：创建 presenter 并以本弹窗为其 view，提供加载、提示与屏幕尺寸
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Context context;
    protected IBasePresenter presenter;
    protected int screenWidth;
    protected float density;
    private final Loading loading = new Loading();

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held so toasts can be shown; it is null until onCreate runs, and showToast does nothing
        // until then.
        context = getActivity();
        presenter = getPresenter();
        if (presenter != null) {
            presenter.attach(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Paired with the attach in onCreate, so the presenter's link to this dialog ends when
            // the dialog is destroyed.
            presenter.detach(true);
        }
    }

    protected abstract View getTargetView();

    public abstract IBasePresenter getPresenter();

    /**
     * 读取屏幕宽度与密度，去掉弹窗标题；在加载布局前调用
     */
    protected void initDialog() {
        // screenWidth is in pixels and density converts dp to pixels; for example, 300 dp at
        // density 2.0 is 600 px.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        if (getDialog() != null) {
            // A window feature has to be requested before the dialog's content is set, which is
            // why this must run before the layout is inflated.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    protected void initData() {
        initDialog();
    }

    public void showDialog(DialogFragment dialog, FragmentActivity activity) {
        // The tag is the dialog's simple class name, so dialogs of the same class share a tag.
        dialog.show(activity.getSupportFragmentManager(), dialog.getClass().getSimpleName());
    }

    public void showLoading() {
        // The spinner is skipped until the view exists, and Loading also ignores a target that is
        // not a ViewGroup.
        if (getView() != null) {
            loading.show(getTargetView());
        }
    }

    public void hideLoading() {
        loading.hide();
    }

    public void showToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showTipDialog(int type, String msg, ExclusiveDialogHost.ResultListener listener) {
        ExclusiveDialogHost.show(getActivity(), type, msg, listener);
    }

    public void showAuthError(int type, String msg, ExclusiveDialogHost.ResultListener listener) {
        // Auth errors are shown in the same tip dialog as any other error.
        showTipDialog(type, msg, listener);
    }
}
