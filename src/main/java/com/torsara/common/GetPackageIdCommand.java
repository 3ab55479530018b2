/*
 * Runs ps filtered by grep through the RootTools shell to find the second column (the PID column)
 * for a given package, and lets a caller block until the shell finishes. Output lines arrive in
 * commandOutput, which records the first exact match. commandCompleted or commandTerminated then
 * sets the success flag and releases the latch. Call waitForCompletion before reading isSuccess,
 * getResult or getErrorMessage.
 */
package com.torsara.common;

import com.stericson.RootTools.execution.Command;

import java.util.concurrent.CountDownLatch;

public class GetPackageIdCommand extends Command {

    // =================================================================================================================
    // Members

    private final CountDownLatch _latch = new CountDownLatch(1);
    /**
     * False until a completion callback runs; set true only when a matching line was captured.
     */
    private boolean _isSuccess;
    private String _errorMessage;

    // =================================================================================================================
    // Data

    private String _result;

    /**
     * Matched against the last column, so a grep hit on a longer name such as
     * org.sample.app:remote is skipped.
     */
    private final String _packageName;

    // =================================================================================================================
    // Constructor

    public GetPackageIdCommand(String packageName) {
        // Single-quote the package name so the shell treats it as one literal argument
        super(0, "ps | grep '" + packageName.replace("'", "'\\''") + "'");
        _packageName = packageName;
    }

    // =================================================================================================================
    // Overrides

    @Override
    public void commandOutput(int id, String line) {
        // Keeps the second whitespace-separated column of the first ps line whose process name
        // equals the package name exactly.
        String[] columns = line.split("\\s+");
        // Example: "u0_a12 1234 56 ... org.sample.app" splits so its last column equals the name,
        // and _result becomes "1234". Later matches are ignored once _result is set.
        if (_result == null && columns.length > 1 && columns[columns.length - 1].equals(_packageName)) {
            _result = columns[1];
        }
    }

    @Override
    public void commandTerminated(int id, String errorMessage) {
        // Termination counts as failure even if a matching line was already seen.
        _isSuccess = false;
        _errorMessage = errorMessage;
        _latch.countDown();
    }

    @Override
    public void commandCompleted(int id, int exitCode) {
        _isSuccess = _result != null;
        _latch.countDown();
    }

    // =================================================================================================================
    // API

    public boolean waitForCompletion() {
        try {
            // The latch starts at one, so whichever of commandCompleted or commandTerminated runs
            // first releases it.
            _latch.await();
            return true;
        } catch (Exception e) {
            // An interrupted wait returns false, and the result may not be final.
            return false;
        }
    }

    public boolean isSuccess() {
        return _isSuccess;
    }

    public String getErrorMessage() {
        return _errorMessage;
    }

    public String getResult() {
        return _result;
    }
}
