package com.torsara.common.shellcommand;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shell front end's side of this package: the callback each parsed input line goes to, and the
 * parser that turns a line into the arguments the callback takes.
 */
public final class ShellCommand {
    /**
     * A double-quoted string (kept whole, without its quotes) or a run of non-blank characters.
     */
    private static final Pattern Token = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private static final Pattern Integral = Pattern.compile("-?\\d+");

    /**
     * Receives one input line's arguments, the command word first.
     */
    public interface ShellCallback {
        List<String> onShellInput(List<Comparable<?>> args);
    }

    private ShellCommand() {
    }

    /**
     * Splits a line into its arguments: a whole number that fits an int becomes an Integer, any
     * other word a String; a double-quoted part is one String argument. A blank line gives an empty
     * list.
     */
    public static List<Comparable<?>> parse(String line) {
        List<Comparable<?>> args = new ArrayList<Comparable<?>>();
        Matcher matcher = Token.matcher(line);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                args.add(matcher.group(1));
            } else {
                args.add(toArgument(matcher.group(2)));
            }
        }
        return args;
    }

    private static Comparable<?> toArgument(String word) {
        if (Integral.matcher(word).matches()) {
            try {
                return Integer.valueOf(word);
            } catch (NumberFormatException e) {
                // Too large for an int: kept as text.
            }
        }
        return word;
    }
}
