/*
 * Stand-in for RootTools' shell command (3.x API): the command lines and the callbacks a shell reports to.
 */
package com.stericson.RootTools.execution;

public abstract class Command {

    private final int _id;
    private final int _timeout;
    private final String[] _commands;

    public Command(int id, String... commands) {
        this(id, 20000, commands);
    }

    public Command(int id, int timeout, String... commands) {
        _id = id;
        _timeout = timeout;
        _commands = commands;
    }

    public int getId() {
        return _id;
    }

    public int getTimeout() {
        return _timeout;
    }

    public String getCommand() {
        return String.join("\n", _commands);
    }

    public abstract void commandOutput(int id, String line);

    public abstract void commandTerminated(int id, String reason);

    public abstract void commandCompleted(int id, int exitCode);
}
