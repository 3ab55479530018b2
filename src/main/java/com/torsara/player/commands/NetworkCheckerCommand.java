/*
 * Shell command over the network checker with three options, read from the second argument and
 * defaulting to status when none is given. Each valid option ends by printing the status line and
 * whether correction is on. check pings first, and correct switches the correction flag first.
 */
package com.torsara.player.commands;

import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.player.util.network.NetworkChecker;
import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * "networkchecker [status]" shows the connection state, "networkchecker check" pings now and then
 * shows it, "networkchecker correct on|off" turns the corrective measures (wifi toggle, reboot) on
 * or off.
 */
public class NetworkCheckerCommand extends ShellExecution {
    private final NetworkChecker _networkChecker;
    private final ILog _log;

    @Inject
    public NetworkCheckerCommand(NetworkChecker networkChecker, ILog log) {
        _networkChecker = networkChecker;
        _log = log.getSubLog(this);
    }

    @Override
    public String getCommand() {
        return "networkchecker";
    }

    @Override
    public String getDescription() {
        return "networkchecker [status] | networkchecker check | networkchecker correct on|off - connection state, ping now, corrective measures.";
    }

    @Override
    public List<String> execute(List<Comparable<?>> args) {
        // With no parameter the option is "status", so "networkchecker" alone and "networkchecker
        // status" give the same answer.
        String option = args.size() > 1 ? args.get(1).toString() : "status";

        if ("status".equals(option)) {
            // A size of 1 (default) or 2 (explicit status) is accepted, while "networkchecker
            // status x" is rejected.
            return args.size() <= 2 ? status() : invalidNumberOfArguments(args);

        } else if ("check".equals(option)) {
            if (args.size() != 2) {
                return invalidNumberOfArguments(args);
            }

            _log.info("Checking the connection from the shell.");
            // doPing is called before status(), so the reply is read only after it returns.
            _networkChecker.doPing();
            return status();

        } else if ("correct".equals(option)) {
            if (args.size() != 3) {
                return invalidNumberOfArguments(args);
            }

            String value = args.get(2).toString();
            // Only the exact lowercase words pass; "ON" or "1" gives unknownParameter.
            if (!"on".equals(value) && !"off".equals(value)) {
                return unknownParameter(args);
            }

            _networkChecker.setTryToCorrect("on".equals(value));
            return status();
        }

        return unknownParameter(args);
    }

    private List<String> status() {
        List<String> response = new ArrayList<String>(2);
        response.add(_networkChecker.getStatus());
        response.add("Try to correct: " + (_networkChecker.tryToCorrectOn() ? "on" : "off"));
        return response;
    }
}
