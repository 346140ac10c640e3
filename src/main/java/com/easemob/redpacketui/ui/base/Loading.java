/*
 * Keeps at most one centered ProgressBar, adding it to a target ViewGroup and removing it from
 * whatever parent currently holds it.
 */
package com.easemob.redpacketui.ui.base;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 在目标区域上盖一个加载圈
 */
final class Loading {
    private ProgressBar progress;

    void show(View target) {
        // A null or non-ViewGroup target is ignored. A second show on the same target keeps the
        // current spinner instead of stacking another one.
        if (!(target instanceof ViewGroup) || (progress != null && progress.getParent() == target)) {
            return;
        }
        // Moving to a new target first removes the spinner from the old one.
        hide();
        progress = new ProgressBar(target.getContext());
        ((ViewGroup) target).addView(progress, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    void hide() {
        if (progress != null && progress.getParent() != null) {
            ((ViewGroup) progress.getParent()).removeView(progress);
        }
        // The reference is cleared even when the spinner had no parent, so repeated hide calls do
        // nothing more.
        progress = null;
    }
}
