/*
 * Ends a child process if one is given; a null process is ignored.
 */
package com.torsara.common.util;

public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static void kill(Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
