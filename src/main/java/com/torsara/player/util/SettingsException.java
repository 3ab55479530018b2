package com.torsara.player.util;

/**
 * Exception whose message goes through String.format only when arguments are supplied.
 */
public class SettingsException extends Exception {
	public SettingsException(String message, Object... args) {
		super(args.length == 0 ? message : String.format(message, args));
	}
}
