/*
 * Plays a chat app's calls to the red packet SDK under Robolectric, using the login, bindAlipay,
 * sendPacket and unfold helpers of RedPacketTesting. First alice logs in, fetches settings and
 * sends a random packet of 1.00 split three ways to group1, then checks its status. Four users
 * open it in turn. The test then prints the packet detail and bob's received records. Each
 * presenter reports through a callback interface that a Calls object implements via as, and its
 * results are read back through call and next.
 */
package com.easemob.example;

import com.easemob.redpacketsdk.RedPacketTesting;
import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.contract.CheckPacketStatusContract;
import com.easemob.redpacketsdk.contract.RPRecordContract;
import com.easemob.redpacketsdk.presenter.PacketDetailPresenter;
import com.easemob.redpacketsdk.presenter.SettingsPresenter;
import com.easemob.redpacketsdk.presenter.impl.CheckRedPacketPresenter;
import com.easemob.redpacketsdk.presenter.impl.RPRecordPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

/**
 * A chat app's calls to the red packet SDK against the server stand-in on 127.0.0.1, printing what
 * comes back. Run: mvn -q test -Dtest=RedPacketSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RedPacketSdkExample extends RedPacketTesting {

    /**
     * Logs the user in and binds an account named after them before unfold, so each opening runs
     * under that user's own login.
     */
    private String open(String user, String id) throws Exception {
        login(user);
        bindAlipay(user + "@alipay");
        return unfold(id, "rand", user);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        System.out.println("alice's token: " + login("alice"));
        Calls settings = new Calls();
        SettingsPresenter settingsPresenter = new SettingsPresenter();
        settingsPresenter.setCallback(settings.as(SettingsPresenter.SettingsCallback.class));
        settingsPresenter.fetchSettings();
        settings.call(0);
        System.out.println("settings: group maximum " + RPPreferenceManager.getInstance().getMaxPacketCount()
                + ", open image " + RPPreferenceManager.getInstance().getOpenUrl());

        bindAlipay("alice@alipay");
        // Three shares but four openers below, so the last opening prints the SDK's answer once
        // the shares may all be taken.
        String id = sendPacket("rand", "1.00", 3, "group1", null);
        System.out.println("alice sent packet " + id + " (1.00 in 3, random) to group1");
        Calls status = new Calls();
        CheckRedPacketPresenter check = new CheckRedPacketPresenter();
        check.attach(status.as(CheckPacketStatusContract.View.class));
        check.checkRedPacketStatus(id);
        System.out.println("status: " + status.call(0));

        for (String user : new String[]{"bob", "carol", "dave", "erin"}) {
            System.out.println(user + " opens it: " + open(user, id));
        }

        Calls detail = new Calls();
        PacketDetailPresenter detailPresenter = new PacketDetailPresenter();
        detailPresenter.setCallback(detail.as(PacketDetailPresenter.PacketDetailCallback.class));
        // The result map holds the packet summary under "head" and the per-recipient entries under
        // "list", as the casts below read them.
        detailPresenter.queryPacketDetail(id, "bob", 0, 10);
        HashMap<String, Object> map = (HashMap<String, Object>) detail.next(0, "onPacketDetailSuccess")[0];
        RedPacketInfo head = (RedPacketInfo) map.get("head");
        System.out.println("detail: " + head.takenCount + "/" + head.totalCount + " taken, " + head.takenMoney + " of "
                + head.redPacketAmount + " in " + head.timeLength);
        for (RedPacketInfo item : (List<RedPacketInfo>) map.get("list")) {
            System.out.println("  " + item.toNickName + " " + item.redPacketAmount + (item.isBest ? " (best luck)" : ""));
        }

        // Switches the login to bob before the record query, so the records listed are bob's.
        login("bob");
        Calls records = new Calls();
        RPRecordPresenter received = new RPRecordPresenter(1);
        received.attach(records.as(RPRecordContract.View.class));
        received.getRecordList(20, 0, 10);
        // refreshListData's first argument is the record list and its second a RedPacketInfo
        // carrying totalMoney, per the casts below.
        Object[] list = records.next(0, "refreshListData");
        System.out.println("bob's received records: " + ((List<RedPacketInfo>) list[0]).size() + ", total "
                + ((RedPacketInfo) list[1]).totalMoney);
        received.getAliUserInfo();
        System.out.println("bob's Alipay: " + records.call(1));
    }
}
