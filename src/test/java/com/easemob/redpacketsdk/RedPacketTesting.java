/*
 * Base class for the red packet tests. It starts a fresh RedPacketServer before each test, points
 * the SDK at its URL, and stops it afterwards. Calls turns a view or callback interface into a
 * recording proxy, and the helpers drive the real presenters step by step through such proxies.
 * Each helper waits for the expected callback before the next step. Helpers act as whoever signed
 * in last, and useToken overwrites that token directly.
 */
package com.easemob.redpacketsdk;

import static org.junit.Assert.assertTrue;

import com.easemob.redpacketsdk.bean.RedPacketInfo;
import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.contract.AliSendPacketContract;
import com.easemob.redpacketsdk.contract.UnfoldPacketContract;
import com.easemob.redpacketsdk.presenter.RpTokenPresenter;
import com.easemob.redpacketsdk.presenter.UnfoldPacketModel;
import com.easemob.redpacketsdk.presenter.impl.AliSendPacketPresenter;
import com.easemob.redpacketsdk.presenter.impl.UnfoldPacketPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import redpacketserver.RedPacketServer;

/** Runs the red packet server stand-in for each test and plays a chat app's users against it. */
public abstract class RedPacketTesting {
    protected RedPacketServer server;

    @Before
    public void startServer() throws Exception {
        // initRedPacket has to follow start so the SDK sends its requests to this server's URL.
        server = new RedPacketServer().start();
        RedPacket.getInstance().initRedPacket(RuntimeEnvironment.getApplication(), server.url());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Delegates to testsupport.Wait; how long it polls is decided there.
        testsupport.Wait.waitFor(condition);
    }

    /** Records the calls a view or callback gets, as "name[args]". */
    public static final class Calls implements InvocationHandler {
        /**
         * Entries in list and args share an index, so call(n) and next(n) refer to the same call.
         * Copy-on-write lists let proxy calls come from other threads while the test polls.
         */
        public final List<String> list = new CopyOnWriteArrayList<>();
        public final List<Object[]> args = new CopyOnWriteArrayList<>();

        @Override
        public Object invoke(Object proxy, Method method, Object[] a) {
            // Object methods are answered here and not recorded, so hashing or printing a proxy
            // does not shift the indexes: equals is identity, hashCode is 0 and toString is
            // "Calls".
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == a[0] : method.getName().equals("hashCode") ? 0 : "Calls";
            }
            // A method with no parameters receives null for its arguments, which is recorded as an
            // empty array, so the text reads "name[]".
            list.add(method.getName() + Arrays.toString(a == null ? new Object[0] : a));
            args.add(a == null ? new Object[0] : a);
            // Every recorded call returns null, so interface methods must return void or an object
            // type; a primitive return type would fail when the null is unboxed.
            return null;
        }

        @SuppressWarnings("unchecked")
        public <V> V as(Class<V> type) {
            // The proxy implements only the given interface, which is why the unchecked cast
            // holds.
            return (V) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this);
        }

        /** Waits for call n and gives it as "name[args]". */
        public String call(int n) throws Exception {
            // n is zero-based, so this waits for at least n + 1 recorded calls.
            waitFor(() -> list.size() > n);
            return list.get(n);
        }

        /** Waits for call n and gives its arguments, checking its name. */
        public Object[] next(int n, String name) throws Exception {
            waitFor(() -> list.size() > n);
            // Matching the name followed by "[" keeps a name that is a prefix of another from
            // passing; on failure the message shows the whole call.
            assertTrue(list.get(n), list.get(n).startsWith(name + "["));
            return args.get(n);
        }
    }

    /** Signs the user in through RpTokenPresenter; the token is kept for the requests that follow. */
    protected String login(String userName) throws Exception {
        Calls calls = new Calls();
        RpTokenPresenter presenter = new RpTokenPresenter();
        presenter.setCallback(calls.as(RpTokenPresenter.RpTokenCallback.class));
        TokenData data = new TokenData();
        // The request uses the chat-app auth method with an IM token built from the user name.
        data.authMethod = "AUTH_METHOD_EASEMOB";
        data.appId = "chat";
        data.userName = userName;
        data.imToken = "im-" + userName;
        presenter.requestRpToken(data);
        // The token is the first argument of onRPTokenSuccess.
        return (String) calls.next(0, "onRPTokenSuccess")[0];
    }

    /** Binds an Alipay account for the signed-in user, as the auth upload does. */
    protected void bindAlipay(String account) throws Exception {
        Calls calls = new Calls();
        UnfoldPacketModel model = new UnfoldPacketModel();
        model.setCallback(calls.as(UnfoldPacketModel.UnfoldCallback.class));
        // Binding goes through the model rather than a presenter, with a fixed auth code.
        model.confirmAlipayAuth("auth-code", account);
        calls.next(0, "onUploadAuthSuccess");
    }

    /** Sends a paid packet as the signed-in user (Alipay bound) through AliSendPacketPresenter. */
    protected String sendPacket(String type, String amount, int count, String groupId, String receiverId) throws Exception {
        Calls view = new Calls();
        AliSendPacketPresenter presenter = new AliSendPacketPresenter();
        presenter.attach(view.as(AliSendPacketContract.View.class));
        // The order matters: first the packet id, then an order for the amount whose bill
        // reference arrives in toAliPay, then verification, then the send.
        presenter.generatePacketId();
        String id = (String) view.next(0, "onGeneratePacketIdSuccess")[0];
        presenter.getOrderInfo(amount);
        String billRef = (String) view.next(1, "toAliPay")[0];
        // Marks the bill paid on the server before verifying; SendPacketTest shows that verifying
        // an unpaid order fails with code 3.
        server.setPaid(billRef);
        presenter.verifyAliPayOrder(billRef);
        view.next(2, "onVerifyAliPayOrderSuccess");
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = type;
        info.redPacketAmount = amount;
        info.totalCount = count;
        info.redPacketGreeting = "恭喜发财";
        // The tests pass either a group id or a receiver id and leave the other null.
        info.toGroupId = groupId;
        info.toUserId = receiverId;
        presenter.sendRedPacket(info);
        view.next(3, "sendPacketToChat");
        return id;
    }

    /** Opens the packet as the signed-in user through UnfoldPacketPresenter; gives the view's first call. */
    protected static String unfold(String id, String type, String nickname) throws Exception {
        Calls view = new Calls();
        UnfoldPacketPresenter presenter = new UnfoldPacketPresenter();
        presenter.attach(view.as(UnfoldPacketContract.View.class));
        RedPacketInfo info = new RedPacketInfo();
        info.redPacketId = id;
        info.redPacketType = type;
        info.toNickName = nickname;
        presenter.unfoldRedPacket(info);
        // Returns whatever the view gets first: the detail, an out view or the auth dialog.
        return view.call(0);
    }

    /** Opens the packet, which must succeed. */
    protected static void receive(String id, String nickname) throws Exception {
        // The type is fixed to "avg"; the tests call this only for packets sent as avg.
        String shown = unfold(id, "avg", nickname);
        assertTrue(shown, shown.startsWith("showRedPacketDetail["));
    }

    protected static void useToken(String token) {
        // Writes the stored token without signing in, so the next request goes out with it.
        RPPreferenceManager.getInstance().setRPToken(token);
    }
}
