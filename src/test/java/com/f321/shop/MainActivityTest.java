/*
 * Robolectric tests for the shop's main screen, where a WebView page and native bars work
 * together. Tabs and buttons load tab URLs or javascript callbacks into the page. Commands from
 * appNAV, appUI and appUTIL, called with the page's IWebview, change the bars and badges, open the
 * password screen, share, and clear the image cache. Broadcasts carry network, push, QR and
 * refresh events to the page. mainScreen runs StartActivity twice so that the menu JSON is in the
 * preferences before MainActivity opens; lastUrl reads the WebView's last loaded URL, which is how
 * every page call is observed.
 */
package com.f321.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.f321.shop.App.Contants;

import io.dcloud.EntryProxy;
import io.dcloud.appNAV;
import io.dcloud.appUI;
import io.dcloud.appUTIL;
import io.dcloud.common.DHInterface.IWebview;
import com.umeng.socialize.ShareAction;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ShopTesting {

    /** A first and a second start, so that the device is registered and the menu is stored. */
    protected MainActivity mainScreen() throws Exception {
        // The first start is waited on until it launches its next screen; only then does the
        // second start run, and the menu JSON array is awaited in the preferences.
        next(Robolectric.buildActivity(StartActivity.class).setup().get());
        Robolectric.buildActivity(StartActivity.class).setup();
        waitFor(() -> prefs().getString(Contants.sp_main_image, "").startsWith("[{"));
        return open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    static WebView page(MainActivity main) {
        // The page is the first child of the layout frame; lastUrl records both page loads and
        // "javascript:" calls.
        return (WebView) ((FrameLayout) main.findViewById(R.id.layout)).getChildAt(0);
    }

    static String lastUrl(MainActivity main) {
        return shadowOf(page(main)).getLastLoadedUrl();
    }

    @Test
    public void theMainScreenShowsThePageAndTheMenuAndItsButtonsReachThePage() throws Exception {
        MainActivity main = mainScreen();
        // The page opens on the start page, and the tab labels come from the stored menu.
        assertEquals(EntryProxy.START_PAGE, lastUrl(main));
        LinearLayout tab2 = (LinearLayout) main.findViewById(R.id.tab2);
        assertEquals("分类", ((TextView) tab2.getChildAt(1)).getText().toString());

        // Choosing a tab loads its URL from the menu and colours its label #ff3c00, turning the
        // others back to #747474.
        tab2.performClick();
        assertEquals("https://shop.example/main.do?tab=2", lastUrl(main));
        assertEquals(Color.parseColor("#ff3c00"), ((TextView) tab2.getChildAt(1)).getCurrentTextColor());
        LinearLayout tab1 = (LinearLayout) main.findViewById(R.id.tab1);
        assertEquals(Color.parseColor("#747474"), ((TextView) tab1.getChildAt(1)).getCurrentTextColor());

        main.findViewById(R.id.seach_layout).performClick();
        assertEquals("javascript:searchCallBack()", lastUrl(main));
        main.findViewById(R.id.gouwuche).performClick();
        assertEquals("javascript:carCallBack()", lastUrl(main));
        main.findViewById(R.id.xiaoxi).performClick();
        assertEquals("javascript:msgCallBack()", lastUrl(main));

        // The no_net broadcast shows the offline layer; the refresh button hides it and reloads
        // the page exactly once.
        main.sendBroadcast(new Intent(MainActivity.no_net));
        waitFor(() -> main.findViewById(R.id.no_net).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.shuaxin).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.no_net).getVisibility());
        assertEquals(1, shadowOf(page(main)).getReloadInvocations());

        // Back goes through the WebView's history only when it can go back, which the shadow is
        // told here.
        shadowOf(page(main)).setCanGoBack(true);
        main.findViewById(R.id.er_back).performClick();
        assertEquals(1, shadowOf(page(main)).getGoBackInvocations());

        // The second argument is the title and the third a JSON list of popup entries, each with a
        // name, an icon and the javascript callback it runs.
        new appNAV().showNoSearchNav(main.webviewModeListener.webview,
                new JSONArray().put("订单").put("[{\"name\":\"首页\",\"icon\":\"img1\",\"callback\":\"goHome()\"},{\"name\":\"客服\",\"icon\":\"none\",\"callback\":\"callService()\"}]"));
        waitFor(() -> main.findViewById(R.id.er_layout).getVisibility() == View.VISIBLE);
        assertEquals("订单", ((TextView) main.findViewById(R.id.er_text_seach)).getText().toString());
        main.findViewById(R.id.er_xiaoxi).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.listview);
        assertEquals(2, items.getAdapter().getCount());
        // Position 1 is the second entry, so its callback callService() runs in the page.
        items.performItemClick(null, 1, 1);
        assertEquals("javascript:callService()", lastUrl(main));
    }

    @Test
    public void thePagesPluginCommandsChangeTheBarsAndBadgesAndReachThePage() throws Exception {
        MainActivity main = mainScreen();
        IWebview page = main.webviewModeListener.webview;
        // Showing the menu with "3" selects the third tab without loading its URL, so the page
        // stays on the start page.
        new appNAV().hideMainMenu(page, null);
        waitFor(() -> main.findViewById(R.id.bottom_bg).getVisibility() == View.GONE);
        new appNAV().showMainMenu(page, new JSONArray().put("3"));
        waitFor(() -> main.findViewById(R.id.bottom_bg).getVisibility() == View.VISIBLE);
        assertEquals(Color.parseColor("#ff3c00"), ((TextView) ((LinearLayout) main.findViewById(R.id.tab3)).getChildAt(1)).getCurrentTextColor());
        assertEquals(EntryProxy.START_PAGE, lastUrl(main));

        // The product bar shows the given text in its search field.
        new appNAV().showProductNav(page, new JSONArray().put("手机"));
        waitFor(() -> "手机".equals(((TextView) main.findViewById(R.id.text_seach)).getText().toString()));
        new appNAV().hideProductNav(page, null);
        waitFor(() -> main.findViewById(R.id.top_layout).getVisibility() == View.GONE);
        new appNAV().showSearchNav(page, new JSONArray().put("搜索结果").put("[]"));
        waitFor(() -> main.findViewById(R.id.san_layout).getVisibility() == View.VISIBLE);
        assertEquals("搜索结果", ((TextView) main.findViewById(R.id.san_text_seach)).getText().toString());
        new appNAV().hideSearchNav(page, null);
        // Hiding both bars in turn leaves the search bar and the second bar gone.
        new appNAV().hideNoSearchNav(page, null);
        waitFor(() -> main.findViewById(R.id.san_layout).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.er_layout).getVisibility());

        // A message count above zero shows the red dot and zero hides it; the asserts read the
        // dots on different bars.
        new appNAV().setMsgCount(page, new JSONArray().put("2"));
        waitFor(() -> main.findViewById(R.id.er_right_point).getVisibility() == View.VISIBLE);
        new appNAV().setMsgCount(page, new JSONArray().put("0"));
        waitFor(() -> main.findViewById(R.id.right_point).getVisibility() == View.INVISIBLE);
        new appNAV().setCarCount(page, new JSONArray().put("7"));
        waitFor(() -> "7".equals(((TextView) main.findViewById(R.id.bike_num)).getText().toString()));
        // A cart count over 99 is shown as "99+", and zero hides the count.
        new appNAV().setCarCount(page, new JSONArray().put("120"));
        waitFor(() -> "99+".equals(((TextView) main.findViewById(R.id.san_bike_num)).getText().toString()));
        new appNAV().setCarCount(page, new JSONArray().put("0"));
        waitFor(() -> main.findViewById(R.id.er_bike_num).getVisibility() == View.INVISIBLE);

        // A push message passes its "num" extra to messageNotice.
        main.sendBroadcast(new Intent(MainActivity.jiguang_message).putExtra("num", "4"));
        waitFor(() -> "javascript:messageNotice(4)".equals(lastUrl(main)));
        // Setting an alias and tag reports true to the page, while an empty argument list reports
        // false.
        new appUTIL().setMsgPushAliasAndTag(page, new JSONArray().put("user1").put("vip"));
        waitFor(() -> "javascript:setAliasAndTagCallBack(true)".equals(lastUrl(main)));
        new appUTIL().setMsgPushAliasAndTag(page, new JSONArray());
        waitFor(() -> "javascript:setAliasAndTagCallBack(false)".equals(lastUrl(main)));
        // The scanned text is passed to qrCallBack inside double quotes.
        main.sendBroadcast(new Intent(MainActivity.erweima).putExtra("txt", "ABC123"));
        waitFor(() -> "javascript:qrCallBack(\"ABC123\")".equals(lastUrl(main)));
        main.sendBroadcast(new Intent(MainActivity.refresh_net));
        waitFor(() -> "javascript:initAppUI()".equals(lastUrl(main)));
        // one_start loads the main page URL instead of calling a function.
        main.sendBroadcast(new Intent(MainActivity.one_start));
        waitFor(() -> "http://m.shop.example:8091/main.do".equals(lastUrl(main)));
    }

    @Test
    public void thePasswordScreenHandsThePasswordToThePageFunction() throws Exception {
        MainActivity main = mainScreen();
        IWebview page = main.webviewModeListener.webview;
        // The argument names the page function that receives the password; the password screen
        // gets the page's id as "webviewId" so it can reach the page.
        new appUI().showInputPassword(page, new JSONArray().put("onPassword"));
        Intent psw = started(main, PswActivity.class.getName());
        assertEquals(page.getId(), psw.getStringExtra("webviewId"));
        PswActivity screen = open(PswActivity.class, psw);
        ((EditText) screen.findViewById(R.id.psw)).setText("012345");
        screen.findViewById(R.id.confirm).performClick();
        // Confirming passes the typed password to the function in quotes, while "forget" calls it
        // with no argument.
        waitFor(() -> "javascript:onPassword(\"012345\")".equals(lastUrl(main)));
        screen.findViewById(R.id.forget).performClick();
        waitFor(() -> "javascript:onPassword()".equals(lastUrl(main)));
        // The page can close the password screen through hideInputPassword.
        new appUI().hideInputPassword(page, null);
        waitFor(screen::isFinishing);
    }

    @Test
    public void aShareGoesToTheShareServiceAndThePageIsToldTheOutcome() throws Exception {
        MainActivity main = mainScreen();
        IWebview page = main.webviewModeListener.webview;
        // A share carries a title, a link and a text.
        JSONArray share = new JSONArray().put("好物").put("https://shop.example/item/1").put("快来看看");
        new appUI().appShare(page, share);
        // With no outcome prepared, the share ends in a cancel toast naming WEIXIN; RESULT and
        // ERROR outcomes report true and false to shareCallBack.
        waitFor(() -> "WEIXIN 分享取消了".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ShareAction.setNextOutcome(ShareAction.Outcome.RESULT);
        new appUI().appShare(page, share);
        waitFor(() -> "javascript:shareCallBack(true)".equals(lastUrl(main)));
        ShareAction.setNextOutcome(ShareAction.Outcome.ERROR);
        new appUI().appShare(page, share);
        waitFor(() -> "javascript:shareCallBack(false)".equals(lastUrl(main)));
    }

    @Test
    public void clearingTheCacheKeepsOnlyTheImagesInUse() throws Exception {
        MainActivity main = mainScreen();
        JSONArray menu = new JSONArray(prefs().getString(Contants.sp_main_image, ""));
        // cached maps an image URL to a file named by the URL's hashCode under the app's cache
        // folder, so the menu icon's file can be found.
        File icon = cached(menu.getJSONObject(0).getString("icon"));
        waitFor(icon::exists);
        File stale = cached("http://127.0.0.1/old.png");
        assertTrue(stale.createNewFile());
        // Clearing removes cached images that neither the menu nor the start image uses, which
        // removes the stale file but keeps the icon and the start image.
        new appUTIL().clearCache(main.webviewModeListener.webview, null);
        waitFor(() -> "清除缓存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(stale.exists());
        assertTrue(icon.exists());
        assertTrue(cached(prefs().getString(Contants.sp_startImage, "")).exists());

        File dir = stale.getParentFile();
        for (File f : dir.listFiles()) {
            assertTrue(f.delete());
        }
        // With the folder replaced by a plain file, clearing must still report success; the toast
        // is reset first so the wait sees the new toast.
        assertTrue(dir.delete() && dir.createNewFile());
        ShadowToast.reset();
        new appUTIL().clearCache(main.webviewModeListener.webview, null);
        waitFor(() -> "清除缓存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void theRunCheckRefusesAndTheMainScreenCloses() throws Exception {
        MainActivity main = mainScreen();
        // The test only waits for the main screen to finish after the usual two starts.
        waitFor(main::isFinishing);
    }

    @Test
    public void withAnEmptyMenuTheTabsKeepTheirOwnIconsAndLoadNothing() throws Exception {
        // Opening MainActivity directly skips the starts, so no menu is stored: the tab label is
        // empty, and choosing the tab still highlights it but loads nothing.
        MainActivity main = open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        LinearLayout tab2 = (LinearLayout) main.findViewById(R.id.tab2);
        assertEquals("", ((TextView) tab2.getChildAt(1)).getText().toString());
        tab2.performClick();
        assertEquals(EntryProxy.START_PAGE, lastUrl(main));
        assertEquals(Color.parseColor("#ff3c00"), ((TextView) tab2.getChildAt(1)).getCurrentTextColor());
    }
}
