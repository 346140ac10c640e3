package com.ak.torch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.torch.shell.core.Bridge;
import com.ak.torch.shell.core.CoreLoader;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Waits for work that the shell hands to background threads and to the main looper. */
public final class TorchTesting {
    private TorchTesting() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Forgets the core that CoreLoader keeps for the whole process, so that the next call loads it anew. */
    public static void forgetCore() throws Exception {
        Field field = CoreLoader.class.getDeclaredField("coreProxy");
        field.setAccessible(true);
        synchronized (Bridge.class) {
            field.set(null, null);
        }
    }
}
