package com.easemob.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.easemob.redpacketsdk.RPValueCallback;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.presenter.SettingsPresenter;
import com.easemob.redpacketui.R;
import com.easemob.redpacketui.RedPacketUiTesting;
import com.easemob.redpacketui.recyclerview.widget.RecyclerView;
import com.easemob.redpacketui.ui.activity.RPDetailActivity;
import com.easemob.redpacketui.ui.activity.RPRecordActivity;
import com.easemob.redpacketui.ui.exclusive.GroupRedPacketFragment;
import com.easemob.redpacketui.ui.exclusive.UnfoldPacketFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays a chat app with the red packet UI against the server stand-in: alice sends a packet to a
 * group, bob opens it, looks at its detail and at his records; each screen's texts are printed.
 * Run: mvn -q test -Dtest=RedPacketUiExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketUiExample extends RedPacketUiTesting {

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
        shadowOf(Looper.getMainLooper()).idle();
        print("send form", form, R.id.tv_group_count, R.id.tv_total_money, R.id.tv_type_info, R.id.tv_money);
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        PayTask.setNextResult(paid);
        server.ordersPaid = true;
        click(form.findViewById(R.id.btn_group_put_money));
        waitFor(chat::isFinishing);
        RedPacketInfo sent = shadowOf(chat).getResultIntent().getParcelableExtra("money_info");
        System.out.println("the chat gets the packet " + sent.redPacketId + ": " + sent.redPacketAmount + " in "
                + sent.totalCount + " (" + sent.redPacketType + "), \"" + sent.redPacketGreeting + "\"");

        login("bob");
        Map<String, String> authorised = new HashMap<>();
        authorised.put("resultStatus", "9000");
        authorised.put("result", "success=true&result_code=200&auth_code=A1&user_id=2088&nick_name=bob@alipay");
        AuthTask.setNextResult(authorised);
        bindAlipay("bob@alipay");
        sent.chatType = 2;
        sent.status = 0;
        sent.messageDirect = "RECEIVE";
        sent.toNickName = "Bob";
        FragmentActivity bobsChat = host();
        UnfoldPacketFragment open = UnfoldPacketFragment.newInstance(sent);
        final String[] amount = new String[1];
        open.setCallback(new RPValueCallback<String>() {
            @Override
            public void onSuccess(String value) {
                amount[0] = value;
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        View dialog = show(bobsChat, open).getView();
        print("open dialog", dialog, R.id.tv_username, R.id.tv_open_title, R.id.tv_greeting);
        click(dialog.findViewById(R.id.btn_open_money));
        waitFor(() -> amount[0] != null);
        System.out.println("bob opened it and got " + amount[0]);

        Intent detailIntent = shadowOf(bobsChat).getNextStartedActivity();
        RPDetailActivity detail = Robolectric.buildActivity(RPDetailActivity.class, detailIntent).setup().get();
        RecyclerView receivers = (RecyclerView) detail.findViewById(R.id.money_detail_list);
        waitFor(() -> receivers.getAdapter() != null && receivers.getChildCount() > 1);
        print("detail", receivers.getLayoutManager().findViewByPosition(0), R.id.tv_money_sender, R.id.tv_greeting,
                R.id.tv_money_amount, R.id.tv_money_status);
        print("  receiver", receivers.getLayoutManager().findViewByPosition(1), R.id.tv_money_to_user, R.id.tv_item_money_amount);

        RPRecordActivity records = Robolectric.buildActivity(RPRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RPRecordActivity.class).putExtra("user_name", "Bob")).setup().get();
        RecyclerView list = (RecyclerView) records.findViewById(R.id.record_list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
        print("records", list.getLayoutManager().findViewByPosition(0), R.id.tv_username, R.id.tv_received_money_amount,
                R.id.tv_received_count, R.id.tv_ali_account_name);
        print("  record", list.getLayoutManager().findViewByPosition(1), R.id.tv_money_to_user, R.id.tv_item_money_amount,
                R.id.tv_item_money_msg);
    }
}
