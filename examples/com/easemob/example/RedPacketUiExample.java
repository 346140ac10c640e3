/*
 * Plays a chat app using the red packet UI under Robolectric, with RedPacketUiTesting helpers.
 * Alice logs in, binds an account and fetches settings. GroupRedPacketFragment is then shown in a
 * host activity for a group of 3. The test enters a count of 2 and an amount of 8, prints the
 * form's visible texts and taps the send button. It then prints the payment tip and reports
 * whether the host activity received a result intent.
 */
package com.easemob.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.SettingsPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.ui.exclusive.GroupRedPacketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays a chat app with the red packet UI against the server stand-in: alice fills the send form for a
 * group and submits it; Alipay's stand-in answers cancelled, so the form shows the cancelled-payment tip.
 * Run: mvn -q test -Dtest=RedPacketUiExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketUiExample extends RedPacketUiTesting {

    /**
     * Builds one line per screen: each id's text is added in brackets only when non-empty and its
     * view is VISIBLE, so ids showing "2" and "" give "send form: [2]".
     */
    private static void print(String screen, View root, int... ids) {
        StringBuilder line = new StringBuilder(screen).append(":");
        for (int id : ids) {
            String shown = text(root, id);
            if (!shown.isEmpty() && root.findViewById(id).getVisibility() == View.VISIBLE) {
                line.append(" [").append(shown).append("]");
            }
        }
        System.out.println(line);
    }

    @Test
    public void run() throws Exception {
        login("alice");
        bindAlipay("alice@alipay");
        Calls settings = new Calls();
        SettingsPresenter settingsPresenter = new SettingsPresenter();
        settingsPresenter.setCallback(settings.as(SettingsPresenter.SettingsCallback.class));
        settingsPresenter.fetchSettings();
        settings.call(0);

        RedPacketInfo group = new RedPacketInfo();
        group.toGroupId = "group1";
        group.groupMemberCount = 3;
        group.fromNickName = "Alice";
        FragmentActivity chat = host();
        View form = show(chat, GroupRedPacketFragment.newInstance(group)).getView();
        ((EditText) form.findViewById(R.id.et_money_count)).setText("2");
        ((EditText) form.findViewById(R.id.et_money_amount)).setText("8");
        // Drains the main looper, so work posted in reaction to the two setText calls runs before
        // the form is printed.
        shadowOf(Looper.getMainLooper()).idle();
        print("send form", form, R.id.tv_group_count, R.id.tv_total_money, R.id.tv_type_info, R.id.tv_money);
        click(form.findViewById(R.id.btn_group_put_money));
        print("payment", tip(chat).getView(), R.id.tv_title, R.id.tv_msg);
        // A null result intent means the host activity never had a result set, so no packet came
        // back to the chat.
        System.out.println(shadowOf(chat).getResultIntent() == null ? "nothing was sent to the chat" : "a packet was sent");
    }
}
