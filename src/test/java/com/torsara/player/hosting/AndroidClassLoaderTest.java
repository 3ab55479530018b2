/*
 * Checks that instantiate returns null, rather than throwing, when the class is requested from an
 * APK path that does not exist.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AndroidClassLoaderTest {

    @Test
    public void returnsNullForAMissingClass() {
        AndroidClassLoader loader = new AndroidClassLoader(RuntimeEnvironment.getApplication(), null,
                new Log("Test", new AndroidLogWriter(new LogConfig())));

        assertNull(loader.instantiate("app1_1", "com.example.MissingGame", "/nonexistent/app1.apk"));
    }
}
