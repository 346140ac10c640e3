package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Waits for work that the code under test hands to other threads and to the main looper. */
public final class Wait {
    private Wait() {
    }

    /**
     * Polls the condition every 5 ms for up to 10 s, failing with "timed out" after that.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            // Runs what other threads posted to the main looper, so the next check sees it.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
