package com.torsara.common.shellcommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Dispatches shell input to registered ShellExecution objects by the first argument.
 */
public abstract class ShellCommandInterface implements ShellCommand.ShellCallback {
    /**
     * The set of commands that this interface will handle.
     */
    protected Map<String, ShellExecution> availableCommands;

    /**
     * Called with the arguments of a shell input. The first argument selects the command to
     * run; "help" or "commands" lists all available commands.
     * @param args All arguments given, in order.
     * @return The response, formatted for the ShellCommand.
     */
    @Override
    public List<String> onShellInput(List<Comparable<?>> args) {
        List<String> response;

        // An empty argument list throws here, and an unset command map throws before any command
        // is added. Map lookups use the argument's equals(), so only a String first argument can
        // match a key.
        if (availableCommands.containsKey(args.get(0))) {
            // Handle commands
            ShellExecution shellExecution = availableCommands.get(args.get(0));
            // A registered command named "help" or "commands" takes precedence over the built-in
            // list.
            response = shellExecution.execute(args);

        } else if ("help".equals(args.get(0)) || "commands".equals(args.get(0))) {
            // Show command/help list.
            response = generateHelp();

        } else {
            // Command isn't recognized.
            response = invalidCommand(args);

        }

        // The list returned by the command must be mutable for this placeholder to be added.
        if (response.isEmpty()) {
            response.add("Command did not return any response.");
        }

        return ShellResponseFormatter.formatResponse(response);
    }

    /**
     * Adds a ShellExecution object to the list of available commands.
     * @param command The object to be added.
     */
    protected void addCommand(ShellExecution command) {
        if (availableCommands == null) {
            availableCommands = new HashMap<String, ShellExecution>(10);
        }

        // A second command with the same name replaces the first.
        availableCommands.put(command.getCommand(), command);
    }

    /**
     * Returns the response that should show the user all possible commands for this specific
     * ShellCommandInterface instance.
     * @return Response.
     */
    protected List<String> generateHelp() {
        List<String> response = new ArrayList<String>(availableCommands.size() + 2);
        response.add(ShellResponseFormatter.formatSectionHeader("Commands List"));

        // Get the largest word in command names. Will be used to offset descriptions.
        int largestCommand = 0;
        for (String command : availableCommands.keySet()) {
            if (command.length() > largestCommand) {
                largestCommand = command.length();
            }
        }
        // Descriptions start five characters past the longest name; with "status" as longest they
        // begin at column 11.
        int commandPadding = largestCommand + 5;

        // Add names and descriptions to response for output.
        for (Map.Entry<String, ShellExecution> commandEntry : availableCommands.entrySet()) {
            String command = commandEntry.getKey();
            String description = commandEntry.getValue().getDescription();
            response.add(String.format("%-" + commandPadding + "s", command) + description);
        }

        response.add(ShellResponseFormatter.formatSectionHeader("End of List"));

        return response;
    }

    /**
     * Builds the response for a command that can't be identified, listing every argument given.
     * @param args The sequence of commands given.
     * @return Response listing all given arguments. Response formatting not applied to this yet.
     */
    protected List<String> invalidCommand(List<Comparable<?>> args) {
        List<String> response = new ArrayList<String>(1);

        int count = 0;
        String commandGiven = "";
        for (Comparable<?> arg : args) {
            commandGiven += "arg " + count + ": " + arg + " ";
            count++;
        }

        response.add("Invalid command(s) given - " + commandGiven);

        return response;
    }
}
