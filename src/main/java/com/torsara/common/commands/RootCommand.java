package com.torsara.common.commands;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Command;
import com.torsara.common.util.ThreadUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Duration;

/**
 * Runs command lines in the device's root shell (RootTools) and hands every output line to
 * onOutput.
 */
public abstract class RootCommand {
    /**
     * RootTools' own timeout for a command built without one, in ms.
     */
    private static final int DefaultTimeout = 20000;
    /**
     * Time on top of the command's timeout for RootTools to report that it terminated it.
     */
    private static final Duration ReportMargin = Duration.standardSeconds(1);

    private final int _id;
    private final int _timeout;
    private final String[] _commands;

    public RootCommand(int id, String... commands) {
        this(id, DefaultTimeout, commands);
    }

    /**
     * @param timeout In ms.
     */
    public RootCommand(int id, int timeout, String... commands) {
        _id = id;
        _timeout = timeout;
        _commands = commands;
    }

    public abstract void onOutput(String output);

    /**
     * Blocks until the root shell reports the command completed or terminated, or its timeout has
     * passed. A termination, a non-zero exit code, a timeout or a shell that cannot be opened throws.
     */
    public void execute() throws CommandException {
        final CountDownLatch done = new CountDownLatch(1);
        // Written before the count down and read after the wait, which orders them.
        final String[] failure = new String[1];

        // The RootTools command is built and queued on a thread without a looper: built on a thread
        // with one (the UI thread calls this), RootTools would post its callbacks to that looper,
        // which stays blocked below until the timeout.
        Thread runner = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RootTools.getShell(true).add(new Command(_id, _timeout, _commands) {
                        @Override
                        public void commandOutput(int id, String line) {
                            onOutput(line);
                        }

                        @Override
                        public void commandTerminated(int id, String reason) {
                            failure[0] = String.format("terminated: %s", reason);
                            done.countDown();
                        }

                        @Override
                        public void commandCompleted(int id, int exitCode) {
                            if (exitCode != 0) {
                                failure[0] = String.format("exit code %d", exitCode);
                            }
                            done.countDown();
                        }
                    });
                } catch (IOException | TimeoutException | RootDeniedException e) {
                    failure[0] = String.format("no root shell: %s", e.toString());
                    done.countDown();
                }
            }
        }, "Root command");
        runner.start();

        String commandText = StringUtils.join(_commands, "; ");
        if (!ThreadUtils.await(done, Duration.millis(_timeout).plus(ReportMargin))) {
            throw new CommandException("Root command '%s' timed out.", commandText);
        }
        if (failure[0] != null) {
            throw new CommandException("Root command '%s' failed, %s.", commandText, failure[0]);
        }
    }
}
