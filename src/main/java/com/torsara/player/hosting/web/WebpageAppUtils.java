/*
 * Runs a Runnable on the libGDX render thread after a delay: each call starts a new thread that
 * sleeps for the delay and then posts the Runnable.
 */
package com.torsara.player.hosting.web;

import com.badlogic.gdx.Gdx;
import com.torsara.common.util.ThreadUtils;

import org.joda.time.Duration;

public class WebpageAppUtils {
    public static void postDelayed(final Runnable runnable, final Duration delay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.sleep(delay);
                Gdx.app.postRunnable(runnable);
            }
        }).start();
    }
}
