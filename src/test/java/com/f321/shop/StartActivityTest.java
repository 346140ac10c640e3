/*
 * Drives the splash screen through Robolectric against the server from the shared test base. Each
 * test checks three things: what lands in the preferences, which screen the Intent from next
 * names, and which services the server recorded. A first launch registers the device. A later
 * launch fetches site data, caches images and passes through the welcome pages once before the
 * main screen. A refused signature or an unreachable server keeps the splash up. The order of
 * launches inside one test is what moves the app from unregistered to registered to welcomed.
 */
package com.f321.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.f321.shop.App.Contants;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends ShopTesting {

    @Test
    public void theFirstStartRegistersTheDeviceAndOpensTheMainScreen() throws Exception {
        // setup() runs the activity through create, start and resume before the next screen is
        // read.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent main = next(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The server recorded system.init as the only call, so the stored app id and the
        // 32-character key came from that reply.
        assertEquals("A1001", prefs().getString(Contants.sp_appid, ""));
        assertEquals(32, prefs().getString(Contants.sp_key, "").length());
        // The services are listed in call order. A first launch makes no data request.
        assertEquals("[system.init]", server.services.toString());
    }

    @Test
    public void laterStartsFetchTheSiteDataShowTheWelcomePagesOnceAndThenTheMainScreen() throws Exception {
        // Registers the device first, so the second launch takes the path for an already
        // registered app.
        next(Robolectric.buildActivity(StartActivity.class).setup().get());

        StartActivity second = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The menu is stored as a JSON array string. Waiting for the "[{" prefix therefore waits
        // until the data reply has been written.
        waitFor(() -> prefs().getString(Contants.sp_main_image, "").startsWith("[{"));
        JSONArray menu = new JSONArray(prefs().getString(Contants.sp_main_image, ""));
        assertEquals(5, menu.length());
        assertEquals("发现", menu.getJSONObject(2).getString("text"));
        JSONArray welcome = new JSONArray(prefs().getString(Contants.sp_welcomeImageZ_list, ""));
        assertEquals(2, welcome.length());
        String start = prefs().getString(Contants.sp_startImage, "");
        // The screen is read only after the start image, the second welcome image and the fifth
        // menu item's selected icon are all in the cache.
        waitFor(() -> cached(start).exists() && cached(welcome.getString(1)).exists()
                && cached(menu.getJSONObject(4).getString("selectedIcon")).exists());
        later(1500);
        Intent welcomeScreen = next(second);
        assertEquals(WelcomeActivity.class.getName(), welcomeScreen.getComponent().getClassName());

        WelcomeActivity pages = open(WelcomeActivity.class, welcomeScreen);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pages.findViewById(R.id.vp);
        // Two stored welcome images give two pages and two indicator dots. The go button stays
        // hidden until the last page, index 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((android.widget.LinearLayout) pages.findViewById(R.id.bottom)).getChildCount());
        assertEquals(android.view.View.GONE, pages.findViewById(R.id.go).getVisibility());
        pager.setCurrentItem(1);
        later(100);
        assertEquals(android.view.View.VISIBLE, pages.findViewById(R.id.go).getVisibility());
        // Leaving the welcome pages clears the stored list. That is why the third launch goes
        // straight to the main screen.
        pages.findViewById(R.id.go).performClick();
        assertEquals(MainActivity.class.getName(), next(pages).getComponent().getClassName());
        // The default "x" tells a stored empty string apart from a missing key, so the list was
        // written empty, not removed.
        assertEquals("", prefs().getString(Contants.sp_welcomeImageZ_list, "x"));

        StartActivity third = Robolectric.buildActivity(StartActivity.class).setup().get();
        later(2000);
        assertEquals(MainActivity.class.getName(), next(third).getComponent().getClassName());
        assertTrue(third.isFinishing());
        // There are three calls in all: one registration, then one data fetch each for the second
        // and third launches.
        assertEquals("[system.init, system.data, system.data]", server.services.toString());
    }

    @Test
    public void withoutWelcomeImagesTheBuiltInPagesAreShown() throws Exception {
        // With no welcome images stored, the pager falls back to three built-in pages. The go
        // button shows on the last page, index 2.
        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) pages.findViewById(R.id.vp);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        later(100);
        assertEquals(android.view.View.VISIBLE, pages.findViewById(R.id.go).getVisibility());
    }

    @Test
    public void aBadSignatureIsRefusedAndTheAppStaysOnTheSplash() throws Exception {
        // This combines an app id, a forged key and the started flag, so the launch goes to the
        // signed data request rather than registration.
        prefs().addOrModify(Contants.sp_appid, "A9999");
        prefs().addOrModify(Contants.sp_key, "forged");
        prefs().addOrModify(Contants.sp_havedStart, "true");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // server.refused counts rejected signatures. After the one refusal, no site data is
        // stored.
        waitFor(() -> server.refused == 1);
        later(100);
        assertEquals("", prefs().getString(Contants.sp_main_image, ""));

        // The key is cleared and the base URL points at a path that answers 404. The wait below
        // watches the http log tag for that status.
        prefs().addOrModify(Contants.sp_key, "");
        Contants.HttpUrl = server.url() + "/nowhere";
        StartActivity offline = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> ShadowLog.getLogsForTag("http").stream().anyMatch(item -> item.msg.contains("404")));
        // Even after a further 3000, the splash is not finishing and no key was stored, so a
        // failed request leaves the app on the splash.
        later(3000);
        assertFalse(offline.isFinishing());
        assertEquals("", prefs().getString(Contants.sp_key, ""));
    }
}
