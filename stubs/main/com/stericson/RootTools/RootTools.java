/*
 * Stand-in for RootTools (the device's root shell), which no registry serves.
 * It runs no command on this machine: see execution/Shell.
 */
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class RootTools {

    private static final Shell _shell = new Shell();

    /**
     * Never throws, unlike the real RootTools.
     */
    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        return _shell;
    }
}
