package com.easemob.redpacketui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketsdk.RedPacketTesting;
import com.easemob.redpacketui.ui.exclusive.ExclusiveDialogHost;

import org.robolectric.Robolectric;

import java.time.Duration;

/** A chat app's screen that hosts the red packet UI, against the server stand-in. */
public abstract class RedPacketUiTesting extends RedPacketTesting {

    protected static FragmentActivity host() {
        // setup() runs the activity through create, start and resume, so fragments can be added at
        // once.
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Taps the view as a person would, past the fast-click window. */
    protected static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Runs the work the click posted to the main looper before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <F extends Fragment> F show(FragmentActivity activity, F fragment) {
        // A DialogFragment must go through show() to get its dialog. Other fragments are committed
        // now into the content view so that their view exists on return.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(activity.getSupportFragmentManager(), "under_test");
        } else {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits for the tip or confirm dialog and gives it. */
    protected static ExclusiveDialogHost tip(FragmentActivity activity) throws Exception {
        // The fragment can be found by tag before its view is created, and callers use getView(),
        // so both are awaited.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("rp_tip_dialog_tag") != null
                && activity.getSupportFragmentManager().findFragmentByTag("rp_tip_dialog_tag").getView() != null);
        ExclusiveDialogHost host = (ExclusiveDialogHost) activity.getSupportFragmentManager().findFragmentByTag("rp_tip_dialog_tag");
        assertNotNull(host);
        return host;
    }

    /** Confirms (or, for a tip, closes) the dialog and waits until it is gone. */
    protected static void confirm(FragmentActivity activity, ExclusiveDialogHost host) throws Exception {
        click(host.getView().findViewById(R.id.btn_ok));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("rp_tip_dialog_tag") == null);
    }
}
