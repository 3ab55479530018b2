/*
 * Hides how audio is silenced or restored, so callers need no platform audio service.
 */
package com.torsara.player.html;

public interface IWebAudioManager {
    void mute();
    void unmute();
}
