/*
 * Checks CoreLoader.getCoreBridge under Robolectric. The first call copies the packaged tcore.jar
 * asset to finalcore.jar in the versioned core directory and records its size in preferences.
 * Later calls return the same bridge until forgetCore resets it. A newcore.jar takes over only
 * while the default_core_switch preference is unset, and a held lock file makes loading return
 * null.
 */
package com.ak.torch.shell.core;

import static com.ak.torch.TorchTesting.forgetCore;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ak.torch.core.Core;
import com.ak.torch.shell.base.FileLocker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CoreLoaderTest {
    private Context context;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The version in this path matches the "_3.3" suffix of the size preference key checked
        // below, so both refer to the same core version.
        dir = new File(context.getFilesDir(), "torch/core/3.3");
        // Resetting before every test keeps a bridge cached by an earlier test from answering; the
        // tests also call forgetCore partway through to force a reload from disk.
        forgetCore();
    }

    @Test
    public void copiesTheAssetLoadsTheCoreOnceAndReusesIt() throws Exception {
        Bridge bridge = CoreLoader.getCoreBridge(context);
        assertNotNull(bridge);
        byte[] asset;
        try (InputStream in = context.getAssets().open("tcore.jar")) {
            // Sizing the buffer from available() assumes the asset stream reports its whole
            // length; the assert on the next line checks that one read filled it.
            asset = new byte[in.available()];
            assertEquals(asset.length, in.read(asset));
        }
        assertArrayEquals(asset, Files.readAllBytes(new File(dir, "finalcore.jar").toPath()));
        assertEquals(asset.length, context.getSharedPreferences("torch_sdk_config", Context.MODE_PRIVATE)
                .getInt("loadeddefaultcoresize_3.3", 0));
        // assertSame shows the second call hands back the cached bridge instead of loading again.
        assertSame(bridge, CoreLoader.getCoreBridge(context));

        Core.RECEIVED.clear();
        // Clearing RECEIVED first means the single recorded entry can only come from this invoke
        // reaching Core.
        bridge.invoke(71012, context, "c");
        assertEquals(1, Core.RECEIVED.size());
    }

    @Test
    public void aNewCoreReplacesTheFinalOneOnlyWhenTheDefaultNeedNotBeCopied() throws Exception {
        assertNotNull(CoreLoader.getCoreBridge(context));
        // With the switch unset, a newcore.jar written after a load is expected to replace
        // finalcore.jar on the next load.
        forgetCore();
        Files.write(new File(dir, "newcore.jar").toPath(), "new".getBytes());
        assertNotNull(CoreLoader.getCoreBridge(context));
        assertEquals("new", new String(Files.readAllBytes(new File(dir, "finalcore.jar").toPath())));

        forgetCore();
        // commit writes the flag synchronously, so the next load sees it; with it set,
        // finalcore.jar is expected to keep the packaged content starting with "Placeholder"
        // instead of the new bytes.
        context.getSharedPreferences("torch_sdk_config", Context.MODE_PRIVATE).edit().putBoolean("default_core_switch", true).commit();
        Files.write(new File(dir, "newcore.jar").toPath(), "new".getBytes());
        assertNotNull(CoreLoader.getCoreBridge(context));
        assertTrue(new String(Files.readAllBytes(new File(dir, "finalcore.jar").toPath())).startsWith("Placeholder"));
    }

    @Test
    public void aHeldLockKeepsTheCoreFromLoading() throws Exception {
        dir.mkdirs();
        // The directory is created first so the lock file can be made inside it, in the same place
        // the loader looks.
        FileLocker held = new FileLocker(new File(dir, "locker").getAbsolutePath());
        // The lock must really be held here, or the null result below would prove nothing.
        assertTrue(held.tryLockWithRetry(100, 10));
        try {
            assertNull(CoreLoader.getCoreBridge(context));
        } finally {
            // Releasing in finally frees the lock even if the assert fails; the last assert then
            // shows loading works once the lock is free.
            held.release();
        }
        assertNotNull(CoreLoader.getCoreBridge(context));
    }
}
