/*
 * Robolectric tests of the app's executors. They cover main and background dispatch in
 * DefaultExecutorManager, the name rules of ThreadPoolRegistry, SdkExecutor's gate that holds
 * tasks until it opens and then releases them by priority, and the callback that receives
 * exceptions thrown by tasks. Tasks append to a shared list, and the tests wait on that list or on
 * the main looper.
 */
package com.ak.threadpool;

import static testsupport.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ak.threadpool.kernel.ExecutorSupplier;
import com.ak.threadpool.kernel.NamedTask;
import com.ak.threadpool.kernel.PriorityRunnable;
import com.ak.threadpool.kernel.ThreadPoolConfig;
import com.ak.threadpool.kernel.ThreadPoolRegistry;
import com.ak.torch.common.executor.ExecutionGate;
import com.ak.torch.common.executor.SdkExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ThreadPoolTest {
    /**
     * A thread-safe list, because tasks add to it from worker threads while the test thread reads
     * it.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();

    private PriorityRunnable task(final String name, int priority) {
        return new PriorityRunnable(name, priority) {
            @Override
            public void run() {
                // Records name@thread, so one assertion checks both which task ran and the thread
                // it ran on.
                ran.add(name + "@" + Thread.currentThread().getName());
            }
        };
    }

    private static void gate(final boolean open) {
        // Replaces the shared executor's gate; with false, tasks given to executeOrQueue are held
        // back.
        SdkExecutor.getInstance().setCallback(new ExecutionGate() {
            @Override
            public boolean isAvailable() {
                return open;
            }

            @Override
            public void onUnavailable() {
            }
        });
    }

    @After
    public void tearDown() {
        // The manager is shared across tests, so a collector set by one test is removed here.
        DefaultExecutorManager.getInstance().setCatchCallBack(null);
    }

    @Test
    public void mainAndBackgroundTasksRunWhereTheySay() throws Exception {
        DefaultExecutorManager manager = DefaultExecutorManager.getInstance();
        final boolean[] onMain = new boolean[1];
        manager.forMain(() -> onMain[0] = Looper.myLooper() == Looper.getMainLooper());
        // forMain posts instead of running inline, so nothing runs until the paused main looper is
        // idled.
        assertFalse(onMain[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onMain[0]);

        manager.forBackground(task("bg", 1));
        // The background worker is expected to carry the task's name while running it, so the
        // entry is bg@bg.
        waitFor(() -> ran.contains("bg@bg"));
    }

    @Test
    public void registryRefusesDuplicatesAndUnknownNames() throws Exception {
        ExecutorSupplier registry = new ThreadPoolRegistry();
        ThreadPoolConfig config = new ThreadPoolConfig();
        config.setName("test_pool");
        config.setQueue(new SynchronousQueue<Runnable>());
        config.setFactory(Thread::new);
        config.setCoreSize(0);
        assertTrue(registry.createPool(config));
        // The second call reuses the name and is refused; a negative core size is refused too.
        assertFalse(registry.createPool(config));
        config.setCoreSize(-1);
        config.setName("broken_pool");
        assertFalse(registry.createPool(config));
        // Still 0 after the config object was changed, so the pool took its values when it was
        // created.
        assertEquals(0, ((ThreadPoolExecutor) registry.getExecutor("test_pool")).getCorePoolSize());
        // Empty, null, refused and unregistered names all throw.
        for (String name : new String[]{"", null, "broken_pool", "other"}) {
            try {
                registry.getExecutor(name);
                fail(name);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void sdkExecutorQueuesBehindTheGateAndFlushesInPriorityOrder() throws Exception {
        SdkExecutor executor = SdkExecutor.getInstance();
        assertEquals("single", executor.submitSingle(new NamedTask<String>("one") {
            @Override
            public String call() {
                return "single";
            }
        }).get(5, TimeUnit.SECONDS));

        gate(false);
        executor.executeOrQueue(task("c", 3));
        executor.executeOrQueue(task("a", 1));
        executor.executeOrQueue(task("b", 2));
        Thread.sleep(100);
        // With the gate closed, none of the three tasks has run after 100 ms.
        assertTrue(ran.isEmpty());

        // One worker, kept busy while the flush hands the tasks on, so they run in the order handed on.
        ThreadPoolExecutor background = (ThreadPoolExecutor) DefaultExecutorManager.getInstance().getSupplier().getExecutor("executor_background");
        int size = background.getMaximumPoolSize();
        // Core is lowered before max, since core may not exceed max.
        background.setCorePoolSize(1);
        background.setMaximumPoolSize(1);
        final CountDownLatch release = new CountDownLatch(1);
        gate(true);
        try {
            // With the gate open, this task runs at once and holds the only worker until it is
            // released.
            executor.executeOrQueue(new PriorityRunnable("block", 0) {
                @Override
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException ignored) {
                    }
                }
            });
            // The queued tasks a, b and c have priorities 1, 2 and 3; the expected order a, b, c
            // shows that lower numbers go first.
            executor.flushPending();
            release.countDown();
            waitFor(() -> ran.size() == 3);
        } finally {
            // Max is raised before core, for the same reason as above.
            background.setMaximumPoolSize(size);
            background.setCorePoolSize(size);
        }
        assertEquals("[a@a, b@b, c@c]", ran.toString());
    }

    @Test
    public void catchCallBackGetsTheTasksException() throws Exception {
        final List<Throwable> caught = new CopyOnWriteArrayList<>();
        DefaultExecutorManager manager = DefaultExecutorManager.getInstance();
        manager.setCatchCallBack(caught::add);
        final RuntimeException failure = new RuntimeException("boom");
        manager.forBackground(new PriorityRunnable("fails", 1) {
            @Override
            public void run() {
                throw failure;
            }
        });
        // A task's exception reaches the callback from the background thread.
        waitFor(() -> caught.contains(failure));

        manager.forMain(() -> {
            throw new IllegalStateException("main");
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1, because the background failure was recorded first.
        assertEquals("main", caught.get(1).getMessage());
    }
}
