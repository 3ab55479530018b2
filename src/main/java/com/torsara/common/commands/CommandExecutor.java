package com.torsara.common.commands;

import com.torsara.common.shellcommand.ShellCommand;
import com.torsara.common.shellcommand.ShellCommandInterface;
import com.torsara.common.shellcommand.ShellExecution;
import com.torsara.sdk.interfaces.ILog;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the command by the first word of the line and hands it all the words; "help" lists the
 * commands, an unknown word gets the invalid-command text.
 */
public class CommandExecutor extends ShellCommandInterface implements ICommandExecutor {
    private final ILog _log;

    @Inject
    public CommandExecutor(ILog log) {
        _log = log.getSubLog(this);
    }

    @Override
    public void addCommand(ShellExecution command) {
        super.addCommand(command);
    }

    @Override
    public String execute(String commandLine) {
        List<Comparable<?>> args = ShellCommand.parse(commandLine);
        // onShellInput needs a first word.
        if (args.isEmpty()) {
            return "";
        }

        try {
            return StringUtils.join(onShellInput(args), "\n");
        } catch (RuntimeException e) {
            _log.exception(e, "execute");
            return String.format("Command failed: %s", e);
        }
    }
}
