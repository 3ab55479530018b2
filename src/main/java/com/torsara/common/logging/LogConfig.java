package com.torsara.common.logging;

/**
 * Default log configuration: every level is written.
 */
public class LogConfig implements ILogConfig {

    @Override
    public int getMinLevel() {
        return android.util.Log.VERBOSE;
    }
}
