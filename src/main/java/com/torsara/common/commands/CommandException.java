package com.torsara.common.commands;

public class CommandException extends Exception {

    /**
     * The message is run through String.format only when args are given, so a lone message with a
     * % sign is kept as is.
     */
    public CommandException(final String message, final Object... args) {
        super(args.length == 0 ? message : String.format(message, args));
    }

    /**
     * Prefixes the cause's message with the method name and keeps the cause.
     */
    public CommandException(final Throwable exception, final String methodName) {
        super(String.format("[Method: %s] %s", methodName, exception.getMessage()), exception);
    }

}
