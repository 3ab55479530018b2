/*
 * Mutes or unmutes the system by setting the music stream volume through Android's AudioManager,
 * either to 0 or to a fixed level.
 */
package com.torsara.player.util;

import android.content.Context;
import android.media.AudioManager;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.IAudioManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidAudioManager implements IAudioManager {
	/**
	 * Level unmute always restores; the volume in effect before mute is not saved.
	 */
	private static final int MAX_VOLUME = 15;
	
	private final android.media.AudioManager _audioManager;
	private final ILog _log;

	@Inject
	public AndroidAudioManager(final Context context, final ILog log) {
		_audioManager = (android.media.AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		_log = log.getSubLog(this);
	}

	@Override
	public void mute() {
		_log.info("Muting system.");
		// Flags of 0 set the volume without showing UI or playing a sound.
		_audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 0, 0);
	}

	@Override
	public void unmute() {
		_log.info("Unmuting system.");
		_audioManager.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, MAX_VOLUME, 0);
	}

}
