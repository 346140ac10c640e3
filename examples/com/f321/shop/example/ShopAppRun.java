/*
 * Runs the shop app three times under Robolectric against a local ShopServer, with the Contants
 * URLs pointed at it and external storage in a temp folder. start builds StartActivity from a
 * launcher intent and then loops. Each round prints the current screen, waits in follow for the
 * next started activity and builds it, stopping at MainActivity or when nothing more starts.
 * screen prints details per activity type: it taps through WelcomeActivity, and on MainActivity it
 * answers an update offer and waits for the activity to finish. The run ends by counting the
 * cached image files.
 */
package com.f321.shop.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f321.shop.App.Contants;
import com.f321.shop.MainActivity;
import com.f321.shop.R;
import com.f321.shop.StartActivity;
import com.f321.shop.UpdataActivity;
import com.f321.shop.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.time.Duration;

import shopserver.ShopServer;

/**
 * Starts the shop app under Robolectric against the shop server stand-in: StartActivity is launched
 * as the launcher would, three times, and the app's own flow runs; each screen it reaches is
 * printed with what it shows. Run: mvn -q test -Dtest=ShopAppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAppRun {

    /**
     * Up to 400 rounds: advance the main looper clock by 25 ms, check for a started activity, then
     * sleep 5 ms of real time so background threads can post; at most 10 s of looper time and 2 s
     * of sleep, then null.
     */
    private static Intent follow(Activity from) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(5);
        }
        return null;
    }

    private static void screen(Activity activity) throws InterruptedException {
        String name = activity.getClass().getSimpleName();
        if (activity instanceof MainActivity) {
            StringBuilder tabs = new StringBuilder();
            for (int id : new int[]{R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4, R.id.tab5}) {
                // Each tab is a LinearLayout whose second child is its TextView label.
                tabs.append(" [").append(((TextView) ((LinearLayout) activity.findViewById(id)).getChildAt(1)).getText()).append("]");
            }
            WebView page = (WebView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
            System.out.println(name + ": page " + shadowOf(page).getLastLoadedUrl() + ", tabs" + tabs);
            // Only an UpdataActivity start is handled here: it is built from the same intent, its
            // texts are printed and its cancel view is clicked.
            Intent update = follow(activity);
            if (update != null && update.getComponent().getClassName().equals(UpdataActivity.class.getName())) {
                Activity offer = Robolectric.buildActivity(UpdataActivity.class, update).setup().get();
                System.out.println("UpdataActivity: [" + ((TextView) offer.findViewById(R.id.title)).getText() + "] ["
                        + ((TextView) offer.findViewById(R.id.content)).getText() + "], later");
                offer.findViewById(R.id.cancel).performClick();
            }
            // Up to 100 more rounds of 25 ms looper time plus 5 ms sleep, ending early once the
            // activity finishes; the line below prints which outcome occurred.
            for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                Thread.sleep(5);
            }
            System.out.println(name + (activity.isFinishing() ? ": closed by the run check" : ": still open"));
        } else if (activity instanceof WelcomeActivity) {
            ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
            System.out.println(name + ": " + pager.getAdapter().getCount() + " pages");
            // Jumps to the last page, then idles the looper so the page change is applied before
            // the go view is looked up and clicked.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            View go = activity.findViewById(R.id.go);
            System.out.println(name + ": last page shows [" + ((TextView) go).getText() + "], tapped");
            go.performClick();
        } else {
            System.out.println(name);
        }
    }

    private static void start(int n) throws Exception {
        System.out.println("-- start " + n);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        Activity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        while (activity != null) {
            screen(activity);
            Intent next = follow(activity);
            // An intent with no explicit component cannot be built by class name here, so the run
            // stops.
            if (next == null || next.getComponent() == null) {
                return;
            }
            activity = (Activity) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            // MainActivity ends the run right after screen, because screen has already waited on
            // whatever it starts.
            if (activity instanceof MainActivity) {
                screen(activity);
                return;
            }
        }
    }

    @Test
    public void run() throws Exception {
        // The storage folder and server are shared by all three starts, so whatever the app stores
        // in one start is present in the next.
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("shop"));
        ShopServer server = new ShopServer().start();
        // The app reads its endpoints from these static fields, so they are set before any
        // activity is built.
        Contants.HttpUrl = server.url() + ShopServer.API;
        Contants.checkUrl = server.url() + ShopServer.CHECK;
        try {
            for (int n = 1; n <= 3; n++) {
                start(n);
            }
            System.out.println("cached images in " + Environment.getExternalStorageDirectory() + Contants.SD_path + ": "
                    + new java.io.File(Environment.getExternalStorageDirectory() + Contants.SD_path).list().length);
        } finally {
            // Stops the server even when a start throws.
            server.stop();
        }
    }
}
