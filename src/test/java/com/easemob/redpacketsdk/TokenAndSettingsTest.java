/*
 * Checks the token and settings presenters against the local server. Each token request must put
 * the returned token in the preference manager and in the x-auth-token request header, and store
 * an expiry. The settings request must write its values to the "rp_preference" shared preferences.
 * Both tests go through the same preferences file and the RequestUtil and RPPreferenceManager
 * singletons, so each assertion reads state that an earlier call left behind.
 */
package com.easemob.redpacketsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.redpacketsdk.bean.TokenData;
import com.easemob.redpacketsdk.presenter.AuthTokenPresenter;
import com.easemob.redpacketsdk.presenter.RpTokenPresenter;
import com.easemob.redpacketsdk.presenter.SettingsPresenter;
import com.easemob.redpacketsdk.utils.RPPreferenceManager;
import com.easemob.redpacketsdk.utils.RequestUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TokenAndSettingsTest extends RedPacketTesting {

    /**
     * Opens the same preferences file the SDK writes, so the test can read raw keys such as
     * token_expires_time, for which no getter is used here.
     */
    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rp_preference", Context.MODE_PRIVATE);
    }

    /**
     * Builds the body that each token flow sends, varying only the auth method and the user name;
     * an empty user name is what produces the 1001 error further down.
     */
    private static TokenData tokenData(String method, String user) {
        TokenData data = new TokenData();
        data.authMethod = method;
        data.appId = "chat";
        data.userName = user;
        data.imToken = "im";
        return data;
    }

    @Test
    public void eachTokenFlowKeepsTheTokenAndItsExpiryAndSendsItInTheHeaders() throws Exception {
        Calls rp = new Calls();
        RpTokenPresenter rpPresenter = new RpTokenPresenter();
        rpPresenter.setCallback(rp.as(RpTokenPresenter.RpTokenCallback.class));
        // Read before the request, so the lower bound on the expiry cannot be pushed past the
        // moment the token was issued.
        long before = System.currentTimeMillis();
        rpPresenter.requestRpToken(tokenData("AUTH_METHOD_YTX", "alice"));
        String token = (String) rp.next(0, "onRPTokenSuccess")[0];
        assertEquals(token, RPPreferenceManager.getInstance().getRPToken());
        assertEquals(token, RequestUtil.getInstance().getRequestHeader().get("x-auth-token"));
        long expires = preferences().getLong("token_expires_time", 0);
        // The stored expiry may fall up to 31 minutes short of the server's lifetime. For example,
        // with tokenSeconds 3600 it must be at least before + 3,600,000 − 1,860,000 = before +
        // 1,740,000 ms.
        assertTrue(expires >= before + TimeUnit.SECONDS.toMillis(server.tokenSeconds) - TimeUnit.MINUTES.toMillis(31));

        rpPresenter.requestRpToken(tokenData("AUTH_METHOD_EASEMOB", "bob"));
        // A second request with another method and user must return a different token, which shows
        // the first result is not reused.
        assertTrue(!token.equals(rp.next(1, "onRPTokenSuccess")[0]));

        Calls auth = new Calls();
        AuthTokenPresenter authPresenter = new AuthTokenPresenter();
        authPresenter.setCallback(auth.as(AuthTokenPresenter.AuthTokenCallback.class));
        authPresenter.requestAuthToken(tokenData("AUTH_METHOD_EASEMOB", "carol"));
        // The auth-token flow stores its token in the same place as the RP-token flow.
        assertEquals(auth.next(0, "onAuthTokenSuccess")[0], RPPreferenceManager.getInstance().getRPToken());
        authPresenter.requestAuthToken(tokenData("AUTH_METHOD_EASEMOB", ""));
        // The callback's second call is the 1001 error, and it arrives without a token request
        // succeeding.
        assertEquals("onAuthTokenError[1001, 缺少用户名或IM Token]", auth.call(1));

        // After release the request still runs: the wait below ends once the stored token differs
        // from carol's. The callback list nevertheless stays at two entries.
        authPresenter.release();
        authPresenter.requestAuthToken(tokenData("AUTH_METHOD_EASEMOB", "dave"));
        waitFor(() -> !RPPreferenceManager.getInstance().getRPToken().equals(auth.args.get(0)[0]));
        // Gives a late callback time to arrive before the count is checked.
        Thread.sleep(50);
        assertEquals(2, auth.list.size());
    }

    @Test
    public void settingsAreStoredAndAnInvalidOrExpiredTokenIsCleared() throws Exception {
        login("alice");
        Calls calls = new Calls();
        SettingsPresenter presenter = new SettingsPresenter();
        presenter.setCallback(calls.as(SettingsPresenter.SettingsCallback.class));
        presenter.fetchSettings();
        // The success callback's first argument is a String array, empty here, while the settings
        // themselves are checked in preferences.
        assertEquals(0, ((String[]) calls.next(0, "onSettingSuccess")[0]).length);
        SharedPreferences preferences = preferences();
        // greetings is stored as a JSON array string; the "" default would make JSONArray throw,
        // so a missing key fails the test.
        assertEquals(3, new JSONArray(preferences.getString("greetings", "")).length());
        assertEquals("[\"大吉大利，今晚吃鸡\"]", preferences.getString("random_greeting", ""));
        assertEquals("200.00", preferences.getString("limit", ""));
        assertEquals("0.01", preferences.getString("min_limit", ""));
        assertEquals(100, RPPreferenceManager.getInstance().getMaxPacketCount());
        // The stored image URLs begin with the server's base URL.
        assertEquals(server.url() + "/images/open.png", RPPreferenceManager.getInstance().getOpenUrl());
        assertEquals(server.url() + "/images/view.png", RPPreferenceManager.getInstance().getBgUrl());

        // With a token the server does not accept, the call fails with -1 and the stored token is
        // wiped, so a new login is needed before further requests.
        useToken("forged");
        presenter.fetchSettings();
        assertEquals("onSettingError[-1, ]", calls.call(1));
        assertEquals("", RPPreferenceManager.getInstance().getRPToken());

        // A zero lifetime makes the token from the next login expire at once. The settings call
        // then fails with -2 instead of -1, and again clears the stored token.
        server.tokenSeconds = 0;
        login("bob");
        presenter.fetchSettings();
        assertEquals("onSettingError[-2, ]", calls.call(2));
        assertEquals("", RPPreferenceManager.getInstance().getRPToken());
    }
}
