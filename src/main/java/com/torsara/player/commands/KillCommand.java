package com.torsara.player.commands;

import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.common.util.ThreadUtils;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * "kill" shuts the player down; the companion app starts it again.
 */
public class KillCommand extends ShellExecution {
    private static final String KillReason = "Killed from shell";

    private final Bus _bus;
    private final ILog _log;

    @Inject
    public KillCommand(Bus bus, ILog log) {
        _bus = bus;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "kill";
    }

    @Override
    public String getDescription() {
        return "kill - shuts the player down (it is restarted).";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        // Any word after kill is refused, so nothing is shut down by a mistyped command.
        if (args.size() != 1) {
            return invalidNumberOfArguments(args);
        }

        _log.info("Shutting down the player from the shell.");
        // Posted from another thread: the shutdown runs on the posting thread, ends the process
        // after a few seconds, and the answer has to reach the client first.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                _bus.post(new ShutdownEvent(KillReason));
            }
        });
        // Returned straight away; the shutdown has not happened yet when the client gets this
        // line.
        return Collections.singletonList("Shutting down player.");
    }
}
