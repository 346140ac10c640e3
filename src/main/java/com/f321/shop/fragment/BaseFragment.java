/*
 * An abstract support-library fragment base. It calls the subclass initData once, after both the
 * view has been created and the fragment has been reported visible, whichever happens second.
 * UserVisibleHint runs on every visible report. It also starts activities with an optional
 * transition, and shows or hides one reusable progress dialog; waitClose then hands off to the
 * subclass closeDialog.
 */
package com.f321.shop.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.f321.shop.R;

public abstract class BaseFragment extends Fragment {
    public Context context;
    public ProgressDialog processDialog;
    public static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set on the first visible report and never reset, so initData cannot run twice through
     * setUserVisibleHint.
     */
    boolean UserVisibleHint = false;
    /**
     * Set after the first onCreateView, so later view creations skip the initData check.
     */
    boolean isOnCreat = false;

    private int currentErrorCode = -1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If a pager reports the fragment visible before its view exists, initData was deferred
        // and runs here.
        if (!isOnCreat && UserVisibleHint) {
            initData();
        }
        isOnCreat = true;
        // The base Fragment returns null, so subclasses must return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            UserVisibleHint();
        }
        // Only the first true report passes, and initData runs now only if the view already
        // exists.
        if (isVisibleToUser && !UserVisibleHint) {
            UserVisibleHint = isVisibleToUser;
            if (isOnCreat) {
                initData();
            }
        }
    }

    protected abstract void UserVisibleHint();

    protected abstract void initData();


    protected void httpResquest(String tag, String url) {
     
    }

    private boolean checkNetworkState() {
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // With no active network the result stays false.
        if (manager.getActiveNetworkInfo() != null)
            flag = manager.getActiveNetworkInfo().isAvailable();

        return flag;
    }



    protected void getHttpResultForTag(String tag, Object obj) {
    }
    /**
     * 跳转
     *
     * @param activity
     * @param cl
     * @param b
     */
    public void goActivity(Activity activity, Class<?> cl, Bundle b, int enterAnim,
                           int exitAnim) {
        Intent intent = new Intent(activity, cl);
        if (b != null)
            intent.putExtras(b);
        activity.startActivity(intent);
        // The transition is applied only for a positive enter animation, and it is applied to this
        // fragment's host activity.
        if (enterAnim > 0)
            getActivity().overridePendingTransition(enterAnim, exitAnim);

    }


    public void showWait(String info) {

        // The dialog is built lazily on first use and reused afterward, so later calls ignore
        // setup changes.
        if (null == dialog) {
            dialog = new Dialog(context, R.style.adview_dialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);


            ProgressBar pb = new ProgressBar(context);
            DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // The first back press is consumed, so the dialog cannot be dismissed with the
                    // back key.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false; // 默认返回 false
                    }
                }
            };
            dialog.setOnKeyListener(keylistener);
            dialog.setContentView(pb);
        }

        // Exceptions from show are caught and printed, so a failed show does not propagate.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void waitClose() {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // closeDialog runs even when no dialog was ever shown.
        closeDialog();
    }

    Dialog dialog;

    public abstract void closeDialog();
}
