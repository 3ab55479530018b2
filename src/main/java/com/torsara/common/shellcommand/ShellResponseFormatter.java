package com.torsara.common.shellcommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Final formatting of shell answers.
 */
public final class ShellResponseFormatter {

    private ShellResponseFormatter() {
    }

    /**
     * Returns the lines without their trailing blanks (column padding, argument separators).
     */
    public static List<String> formatResponse(List<String> response) {
        List<String> formatted = new ArrayList<String>(response.size());
        for (String line : response) {
            formatted.add(line.replaceAll("\\s+$", ""));
        }
        return formatted;
    }

    /**
     * A section title line, e.g. "== Commands List ==".
     */
    public static String formatSectionHeader(String title) {
        return "== " + title + " ==";
    }
}
