/*
 * Runtime exception whose message goes through String.format only when arguments are given, so a
 * bare message is used as written.
 */
package com.torsara.player.hosting.web;

public class WebpageAppException extends RuntimeException {

	public WebpageAppException(String format, Object... args) {
		super((args.length == 0) ? format : String.format(format, args));
	}
}
