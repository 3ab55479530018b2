/*
 * Gates another IVideoPlayer behind a playing flag toggled by pause and resume. Every call except
 * stopPlayback checks the flag first and throws VideoPlayerException while paused, otherwise
 * forwarding unchanged. Most methods synchronize on the wrapper, so flag changes and forwarded
 * calls do not interleave.
 */
package com.torsara.player.video;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.interfaces.IVideoListener;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.video.VideoPlayback;

public class VideoPlayerWrapper implements IVideoPlayer {

	private boolean			_isPlaying;

	private final IVideoPlayer _videoPlayer;

	public VideoPlayerWrapper(IVideoPlayer videoPlayer) {
		_videoPlayer = videoPlayer;
	}

	@Override
	public synchronized void setVideo(VideoPlayback videoPlayback, IVideoListener videoListener) {
		checkIfPlaying();
		_videoPlayer.setVideo(videoPlayback, videoListener);
	}

	@Override
	public synchronized void startPlayback(int duration) {
		checkIfPlaying();
		_videoPlayer.startPlayback(duration);
	}

	@Override
	public void startPlayback(int duration, float volume) {
		checkIfPlaying();
		_videoPlayer.startPlayback(duration, volume);
	}

	/**
	 * The only call allowed while paused, so playback can still be stopped.
	 */
	@Override
	public synchronized void stopPlayback() {
		_videoPlayer.stopPlayback();
	}

	@Override
	public synchronized void stopPlaybackNow() {
		checkIfPlaying();
		_videoPlayer.stopPlaybackNow();
	}

	@Override
	public synchronized boolean isVideoComplete() {
		checkIfPlaying();
		return _videoPlayer.isVideoComplete();
	}

	@Override
	public synchronized Texture getFirstTexture() {
		checkIfPlaying();
		return _videoPlayer.getFirstTexture();
	}

	@Override
	public synchronized Texture getCurrentTexture() {
		checkIfPlaying();
		return _videoPlayer.getCurrentTexture();
	}

	@Override
	public synchronized int getVideoDuration() {
		checkIfPlaying();
		return _videoPlayer.getVideoDuration();
	}

	private void checkIfPlaying() {
		if(!_isPlaying) throw new VideoPlayerException();
	}

	/**
	 * pause stops through stopPlaybackNow before clearing the flag, so it must follow resume or it
	 * throws.
	 */
	public synchronized void pause() {
		stopPlaybackNow();
		_isPlaying = false;
	}

	public synchronized void resume() {
		_isPlaying = true;
	}
}
