/*
 * Stand-in for the RootTools root shell of a device. It runs NO command on this machine:
 * it records each command line (so a test or the log can see that "reboot" or "pm grant" was asked)
 * and completes the command with exit code 0 and no output.
 */
package com.stericson.RootTools.execution;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Shell {

    private static final List<String> _commands = new ArrayList<String>();

    public Command add(Command command) throws IOException {
        synchronized (_commands) {
            _commands.add(command.getCommand());
        }
        command.commandCompleted(command.getId(), 0);
        return command;
    }

    /** The command lines asked so far, oldest first. */
    public static List<String> getCommands() {
        synchronized (_commands) {
            return new ArrayList<String>(_commands);
        }
    }
}
