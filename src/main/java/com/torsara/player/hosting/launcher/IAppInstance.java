/*
 * Contract for a running app instance: its id, a playing flag, pause and resume, prepare hooks,
 * and resuming its video player.
 */
package com.torsara.player.hosting.launcher;

public interface IAppInstance {
    String getAppId();

    boolean isPlaying();

    void setIsPlaying(boolean isPlaying);

    void resume();

    void pause();

    void prepareForResume();

    void prepareForTransition();

    void prepareForPause();

    void resumeVideoPlayer();
}
