package com.torsara.common.util;

import org.joda.time.Duration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sleeping, latch waiting and background runs without checked exceptions.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * An interrupt ends the sleep early and keeps the thread's interrupt flag.
     */
    public static void sleep(Duration duration) {
        try {
            // A negative duration makes Thread.sleep throw IllegalArgumentException.
            Thread.sleep(duration.getMillis());
        } catch (InterruptedException e) {
            // Restoring the flag lets callers up the stack still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * True if the latch reached zero, false on timeout or interrupt. A null timeout waits without
     * limit.
     */
    public static boolean await(CountDownLatch latch, Duration timeout) {
        try {
            if (timeout == null) {
                latch.await();
                return true;
            }
            // Waits at most the timeout; a zero timeout only checks the current count.
            return latch.await(timeout.getMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /**
     * Runs the runnable on a new background thread at once.
     */
    public static void run(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Runs the runnable on a new background thread after the delay.
     */
    public static void run(final Runnable runnable, final Duration delay) {
        run(new Runnable() {
            @Override
            public void run() {
                // An interrupt cuts the delay short, and the runnable then still runs at once.
                sleep(delay);
                runnable.run();
            }
        });
    }
}
