package com.torsara.common.commands;

/**
 * Runs one shell command line.
 */
public interface ICommandExecutor {
    /**
     * Returns the whole answer, lines joined by line breaks; errors come back as text.
     */
    String execute(String commandLine);
}
