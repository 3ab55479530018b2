/*
 * Exercises Dispatcher. Tasks posted in order run in order, and run waits for a task and reports
 * whether it finished in time. Dispose drains queued work, stops periodic work and still answers
 * later calls.
 */
package com.torsara.common.util;

import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;

import org.joda.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DispatcherTest {

    /**
     * JUnit builds a new test object for each test, so each test gets its own dispatcher, which
     * tearDown disposes.
     */
    private final Dispatcher _dispatcher = new Dispatcher(new Log("Test", new AndroidLogWriter(new LogConfig())));

    @After
    public void tearDown() {
        _dispatcher.dispose(Duration.millis(1000));
    }

    @Test
    public void postedTasksRunInOrder() {
        // The list is synchronized because tasks add to it from another thread while the test
        // thread compares it.
        final List<Integer> ran = Collections.synchronizedList(new ArrayList<Integer>());
        List<Integer> expected = new ArrayList<Integer>();
        for (int i = 0; i < 50; i++) {
            final int n = i;
            expected.add(n);
            _dispatcher.post(new Runnable() {
                @Override
                public void run() {
                    ran.add(n);
                }
            }, "task" + n);
        }

        // The empty task is queued behind the fifty posts. Once run returns true, every earlier
        // task has run and the list can be compared.
        assertTrue(_dispatcher.run(new Runnable() {
            @Override
            public void run() {
            }
        }, "last"));
        assertEquals(expected, ran);
    }

    @Test
    public void runReturnsFalseWhenTheTaskOutlastsTheTimeout() {
        final CountDownLatch release = new CountDownLatch(1);

        boolean ran = _dispatcher.run(new Runnable() {
            @Override
            public void run() {
                // The task blocks for up to five seconds, far past run's 100 ms limit, so run
                // returns false while the task is still waiting.
                ThreadUtils.await(release, Duration.millis(5000));
            }
        }, "blocked", Duration.millis(100));

        // Releasing the latch lets the stuck task end, so it does not hold up tearDown's
        // one-second dispose.
        release.countDown();
        assertFalse(ran);
    }

    @Test
    public void disposeFinishesQueuedTasksAndStopsPeriodicOnes() throws Exception {
        final AtomicInteger ticks = new AtomicInteger();
        final CountDownLatch queuedRan = new CountDownLatch(1);
        _dispatcher.schedulePeriodic(new Runnable() {
            @Override
            public void run() {
                ticks.incrementAndGet();
            }
        }, "tick", Duration.millis(10));
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(Duration.millis(100));
                queuedRan.countDown();
            }
        }, "queued");

        // The queued task sleeps 100 ms, well inside the two-second wait, so its latch must be at
        // zero afterwards.
        _dispatcher.dispose(Duration.millis(2000));

        assertEquals(0, queuedRan.getCount());
        // A 10 ms period would add several ticks in 100 ms, so an unchanged count shows the
        // periodic task has stopped.
        int afterDispose = ticks.get();
        Thread.sleep(100);
        assertEquals(afterDispose, ticks.get());
        // A caller that waits on a disposed dispatcher (the last heartbeat at shutdown) is answered, not thrown at.
        assertFalse(_dispatcher.run(new Runnable() {
            @Override
            public void run() {
                ticks.incrementAndGet();
            }
        }, "late"));
    }
}
