package com.f321.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.f321.shop.App.Contants;
import com.f321.shop.App.SharedPreUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Runs the shop server stand-in for each test, with the app's settings pointed at it. */
public abstract class ShopTesting {
    /**
     * Each test gets its own server, so recorded calls such as services and refused start from
     * nothing.
     */
    protected ShopServer server;

    /**
     * xUtils locks each download by a hash of its path that runs out of precision on long paths,
     * such as Robolectric's per-test folders: the external storage goes into a short one.
     */
    @Before
    public void startServer() throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(Files.createTempDirectory("shop"));
        server = new ShopServer().start();
        // These are static, so a test that re-points them (the offline case) is undone by the next
        // test's setup.
        Contants.HttpUrl = server.url() + ShopServer.API;
        Contants.checkUrl = server.url() + ShopServer.CHECK;
    }

    @After
    public void stopServer() {
        // JUnit runs this even when the test fails, so the server's port never outlives its test.
        server.stop();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        testsupport.Wait.waitFor(condition);
    }

    /** Lets the app's delayed steps run. */
    public static void later(long millis) {
        // The main looper is paused: posted and delayed work runs only when the test moves the
        // clock forward. For example, later(1500) runs everything due within the next 1.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static SharedPreUtils prefs() {
        return new SharedPreUtils(RuntimeEnvironment.getApplication());
    }

    protected static File cached(String url) {
        // The file name is the URL's String.hashCode(), which can be negative, so a name like
        // "-12345.png" is normal.
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path, url.hashCode() + ".png");
    }

    /** Waits for the screen the activity starts next, and gives its intent. */
    protected static Intent next(Activity from) throws Exception {
        // Robolectric records starts from the application context and from the activity
        // separately, so both are watched.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                || shadowOf(from).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so a second call gives the one
        // after it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the context to start a screen of the class or action, passing over the others it starts. */
    protected static Intent started(android.content.ContextWrapper from, String classOrAction) throws Exception {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every start on each poll, so screens of other classes are discarded; if
            // several match, the last one is kept.
            for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (classOrAction.equals(intent.getAction())
                        || intent.getComponent() != null && intent.getComponent().getClassName().equals(classOrAction)) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    protected static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
