package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.sdk.model.video.VideoPlayback;

/**
 * This interface is used by the app to manage video playback.
 */
public interface IVideoPlayer {
    /**
     * This method prepares the given video and sets the listener to notify.
     */
    void setVideo(VideoPlayback theVideo, IVideoListener theListener);

    /**
     * This method starts video playback.
     */
    void startPlayback(int delayMs);
    /**
     * The maxVolume overload also caps the playback volume.
     */
    void startPlayback(int delayMs, float maxVolume);

    /**
     * This method stops video playback.
     */
    void stopPlayback();

    /**
     * This method stops video playback immediately.
     */
    void stopPlaybackNow();

    /**
     * This method returns the duration of the current video.
     */
    int getVideoDuration();

    /**
     * This method returns whether or not the video has finished.
     */
    boolean isVideoComplete();

    /**
     * This method returns the most recent texture of the video.
     */
    Texture getCurrentTexture();

    /**
     * This method returns the first texture of the video.
     */
    Texture getFirstTexture();
}
