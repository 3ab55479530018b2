/*
 * Thrown when the wrapped player is used while the host is paused.
 */
package com.torsara.player.video;

public class VideoPlayerException extends RuntimeException {

	public VideoPlayerException() {
		super("You can not access this method when your app isn't playing.");
	}
}
