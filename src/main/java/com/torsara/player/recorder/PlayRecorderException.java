/*
 * Unchecked exception; with no values the format string becomes the message as is, otherwise it is
 * formatted with them.
 */
package com.torsara.player.recorder;

public class PlayRecorderException extends RuntimeException {
	public PlayRecorderException(String format, String... values) {
		super(values.length == 0 ? format : String.format(format, values));
	}
}
