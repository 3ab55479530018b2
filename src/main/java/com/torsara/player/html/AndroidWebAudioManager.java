/*
 * Switches the device's music stream between silence and a fixed level through Android's
 * AudioManager, logging each change. Unmuting sets the constant level, not the volume held before
 * muting.
 */
package com.torsara.player.html;

import android.media.AudioManager;

import com.torsara.sdk.interfaces.ILog;

public class AndroidWebAudioManager implements IWebAudioManager{

    private static final int MAX_VOLUME = 15;

    private ILog _log;

    private AudioManager _audioManager;

    public AndroidWebAudioManager(AudioManager audioManager, ILog log){
        _audioManager = audioManager;
        _log = log.getSubLog(this);
    }

    @Override
    public void mute() {
        _log.info("Muting system.");
        // Flags of 0 apply the change without showing the system volume UI.
        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    }

    @Override
    public void unmute() {
        _log.info("Unmuting system.");
        _audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MAX_VOLUME, 0);
    }
}
