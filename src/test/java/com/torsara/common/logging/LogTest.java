/*
 * Checks that a sub-log writes under its parent's tag with a bracketed context prefix. The message
 * is formatted only when arguments follow it.
 */
package com.torsara.common.logging;

import com.torsara.sdk.interfaces.ILog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void formatsOnlyWhenParametersAreGiven() {
        ILog log = new Log("Player", new AndroidLogWriter(new LogConfig())).getSubLog("Ctx");

        log.info("loaded %s in %d ms", "app", 12);
        // With no arguments the text is logged as given, so the stray % and %s pass through
        // instead of breaking the formatting.
        log.warn("100% done, raw %s");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("Player");
        assertEquals("[Ctx] loaded app in 12 ms", items.get(0).msg);
        assertEquals("[Ctx] 100% done, raw %s", items.get(1).msg);
        assertEquals(android.util.Log.WARN, items.get(1).type);
    }
}
