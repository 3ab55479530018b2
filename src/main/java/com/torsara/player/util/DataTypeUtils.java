/*
 * String formatting helpers for logging. A string collection becomes a parenthesized,
 * comma-separated list. Joda date-times and times are printed with fixed patterns, and a null date
 * or time gives null.
 */
package com.torsara.player.util;

import java.util.Collection;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public final class DataTypeUtils {

	/**
	 * For example, ["a", "b"] becomes "(a, b)" and an empty collection becomes "()"; a null
	 * collection throws NullPointerException in the loop.
	 */
	public static String toString(final Collection<String> list) {
		StringBuilder builder = new StringBuilder();
		builder.append('(');
		boolean first = true;
		for (String s : list) {
			if (!first) builder.append(", ");
			builder.append(s);
			first = false;
		}
		builder.append(')');
		return builder.toString();
	}

	public static String toString(final DateTime dateTime) {
		// A new formatter is built on each call; a DateTime prints in its own zone, using the
		// 24-hour clock.
		return dateTime != null ? DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime) : null;
	}

	public static String toString(final LocalDateTime dateTime) {
		return dateTime != null ? DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").print(dateTime) : null;
	}

	public static String toString(final LocalTime time) {
		return time != null ? time.toString("HH:mm:ss") : null;
	}
}
