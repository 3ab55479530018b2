package com.torsara.common.logging;

/**
 * What the log writer reads to decide which lines to write.
 */
public interface ILogConfig {
    /**
     * The lowest android.util.Log priority that is written.
     */
    int getMinLevel();
}
