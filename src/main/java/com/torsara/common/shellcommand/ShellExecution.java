package com.torsara.common.shellcommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Base for one shell subcommand, with helpers for validating and describing arguments.
 */
public abstract class ShellExecution {
    /* Various type formatters for output */

    public static final DateTimeFormatter LIST_DATETIME_FORMAT = DateTimeFormat.forPattern("M/d/y - h:mm:ssa");

    /**
     * Generates the appropriate response for when the number of arguments given is incorrect.
     * @param args All arguments passed in.
     * @return The appropriate response.
     */
    protected List<String> invalidNumberOfArguments(List<Comparable<?>> args) {
        List<String> response = new ArrayList<String>(1);
        String given =  stringify(args);
        response.add("Invalid number of arguments, " + args.size() + " were given. Command given: " + given);
        return response;
    }

    /**
     * Generates the appropriate response for when a parameter that doesn't make sense is given.
     * Typically, this is used when a specific indexed function argument isn't recognized.
     * @param args Arguments
     * @return The appropriate response.
     */
    protected List<String> unknownParameter(List<Comparable<?>> args) {
        List<String> response = new ArrayList<String>(1);
        String given =  stringify(args);
        response.add("Unknown parameters. Command given: " + given);
        return response;
    }

    /**
     * Turns an array of arguments into a single string delimited by a space.
     * @param args The string arguments.
     * @return The string representation of all given arguments.
     */
    protected String stringify(Iterable<Comparable<?>> args) {
        String string = "";
        for (Comparable<?> arg : args) {
            string += arg + " ";
        }
        return string;
    }

    /**
     * Determines if an object is an integer.
     * @param arg
     * @return true if a single argument is an integer. False if not.
     */
    protected boolean isInt(Comparable<?> arg) {
        // Only a boxed Integer counts; the string "5" does not.
        return arg instanceof Integer;
    }

    /**
     * Determines if an array of arguments is comprised entirely of integers.
     * @param args
     * @return true if all arguments are integers, false if a single argument is not an integer.
     */
    protected boolean isInt(Comparable<?>... args) {
        // With no arguments this returns true.
        for (Comparable<?> arg : args) {
            if (!isInt(arg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determines if a String is a time string in the format of HH:MM:SS[A|P]M
     * @param arg
     * @return true if argument is 'hh:mm:ssa', false if not.
     */
    protected boolean isTime(Comparable<?> arg) {
        boolean result = false;

        try {
            // A new formatter is made per call because SimpleDateFormat is not thread-safe.
            // parse() needs only a matching prefix, so trailing text after the time is still
            // accepted.
            SimpleDateFormat df = new SimpleDateFormat("hh:mm:ssa", Locale.ENGLISH);
            // A null argument throws instead of returning false.
            df.parse(arg.toString());
            result = true;

        } catch (ParseException e) {
            // Do nothing. result is already false.
        }

        return result;
    }

    /**
     * Determines if an array of arguments is comprised entirely of time strings in the
     * format of HH:MM:SS[A|P]M
     * @param args
     * @return true if all arguments are time strings, false if a single argument is not.
     */
    protected boolean isTime(Comparable<?>... args) {
        // With no arguments this returns true.
        for (Comparable<?> arg : args) {
            if (!isTime(arg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Determines if a String is a datetime string in the format of yyyy-MM-dd hh:mm:ssa
     * @param arg
     * @return true if argument is 'yyyy-MM-dd hh:mm:ssa', false if not.
     */
    protected boolean isDateTime(Comparable<?> arg) {
        boolean result = false;

        try {
            // Lenient parsing accepts out-of-range fields such as month 13, and trailing text is
            // ignored.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ssa", Locale.ENGLISH);
            df.parse(arg.toString());
            result = true;

        } catch (ParseException e) {
            // Do nothing. result is already false.
        }

        return result;
    }

    /**
     * Determines if an array of arguments is comprised entirely of datetime strings in the
     * format of yyyy-MM-dd hh:mm:ssa
     * @param args
     * @return true if all arguments are datetime strings, false if a single argument is not.
     */
    protected boolean isDateTime(Comparable<?>... args) {
        // With no arguments this returns true.
        for (Comparable<?> arg : args) {
            if (!isDateTime(arg)) {
                return false;
            }
        }

        return true;
    }

    /**
     * This will either return an unmodifiable view of the given list, or an empty list
     * if the given list is null.
     * @param list Either null, or a list of Strings.
     * @return A List implementation of the given list, unmodifiable.
     */
    public static Collection<String> getList(List<String> list) {
        // A null input gives a new mutable empty list, while a non-null input gives a read-only
        // view that reflects later changes.
        if (list == null) {
            return new ArrayList<String>(0);

        } else {
            return Collections.unmodifiableList(list);
        }
    }

    /**
     * A call with a null literal is ambiguous between the overloads unless the argument is cast.
     */
    public static Collection<String> getList(Set<String> list) {
        if (list == null) {
            return new HashSet<String>(0);

        } else {
            return Collections.unmodifiableSet(list);
        }
    }

    public static Collection<String> getList(Collection<String> list) {
        if (list == null) {
            return new HashSet<String>(0);

        } else {
            return Collections.unmodifiableCollection(list);
        }
    }

    /**
     * Returns a fresh mutable list each time, so callers may add to it.
     */
    public static Collection<String> emptyListResponse() {
        Collection<String> response = new ArrayList<String>(1);
        response.add("No results.");
        return response;
    }

    /**
     * getCommand() is used as the identifier for the class. For an example, the option "list"
     * for the functionality "patches" to be recognized, this method should return "list".
     * @return The short-name command that will invoke this.
     */
    public abstract String getCommand();

    /**
     * getDescription() returns the descriptive description of what the specific command does.
     * @return The description.
     */
    public abstract String getDescription();

    /**
     * Executes the specific functionality of the parent object that this command was put in.
     * @param args All the arguments including the args and opts sent in, in order of sending.
     * @return A response for the ShellCommandInterface to use when sending response to user.
     */
    public abstract List<String> execute(List<Comparable<?>> args);
}
