/*
 * Shows a titled message dialog chosen by an integer type, and for the confirm types calls back
 * the listener when OK is tapped. The type and message travel in the fragment arguments, while
 * show() sets the listener on the instance. The title, button labels and Cancel visibility are all
 * decided in onCreateView from the stored type.
 */
package com.easemob.redpacketui.ui.exclusive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.redpacketui.R;

/**
 * 提示与确认弹窗，标题按类型选取：2 授权领取红包、8 解绑支付宝是需要确认的操作，确认时通知监听；
 * 其余类型（1、3 请求错误，4 支付失败，5 取消支付，6 授权成功）只是提示，点击后关闭
 */
public class ExclusiveDialogHost extends DialogFragment {
    /**
     * Stays null when none is given, in which case OK only closes the dialog.
     */
    private ResultListener resultListener;

    /**
     * 确认回调，实现方按需覆写其一
     */
    public interface ResultListener {
        /**
         * Both methods default to doing nothing, and OK on a confirm type calls both in order. An
         * implementer therefore overrides only the one it needs.
         */
        default void onConfirm() {
        }

        default void requestAuthInfo() {
        }
    }

    public static ExclusiveDialogHost newInstance(int type, String message) {
        ExclusiveDialogHost host = new ExclusiveDialogHost();
        // Type and message are kept in the arguments so the framework can rebuild the dialog with
        // them.
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("message", message);
        host.setArguments(bundle);
        return host;
    }

    /**
     * 在页面上显示一个提示弹窗
     */
    public static void show(FragmentActivity activity, int type, String message, ResultListener listener) {
        // A null activity shows nothing.
        if (activity != null) {
            ExclusiveDialogHost host = newInstance(type, message);
            host.setResultListener(listener);
            // commitAllowingStateLoss lets the dialog be added even after the activity has saved
            // its state. Every tip dialog shares the same tag.
            activity.getSupportFragmentManager().beginTransaction().add(host, "rp_tip_dialog_tag").commitAllowingStateLoss();
        }
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    private static boolean asksToConfirm(int type) {
        // Types 2 and 8 are the only ones that show Cancel and reach the listener.
        return type == 2 || type == 8;
    }

    private static int title(int type) {
        // Types 1 and 3, and any unlisted type, fall through to the general hint title.
        switch (type) {
            case 2:
                return R.string.str_authorized_bind_ali_title;
            case 4:
                return R.string.str_ali_pay_fail_title;
            case 5:
                return R.string.str_ali_cancel_pay_title;
            case 6:
                return R.string.str_authorized_success;
            case 8:
                return R.string.tip_title_unbind_ali;
            default:
                return R.string.hint_title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title bar is removed before the layout is set, because window features must be
            // requested first.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.rp_pay_tips_dialog, container, false);
        final int type = getArguments().getInt("type");
        ((TextView) view.findViewById(R.id.tv_title)).setText(title(type));
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getArguments().getString("message"));
        Button ok = (Button) view.findViewById(R.id.btn_ok);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        // For example, type 8 shows the unbind title, the OK label and a visible Cancel. Type 4
        // shows the pay-failure title, the acknowledge label and no Cancel.
        ok.setText(asksToConfirm(type) ? R.string.btn_ok : R.string.btn_know);
        cancel.setVisibility(asksToConfirm(type) ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs. For types other than 2 and 8, the
                // listener is never called.
                dismissAllowingStateLoss();
                if (asksToConfirm(type) && resultListener != null) {
                    resultListener.onConfirm();
                    resultListener.requestAuthInfo();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        return view;
    }
}
