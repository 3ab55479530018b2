/*
 * Callbacks set through IVideoPlayer.setVideo, each passing the VideoPlayback it concerns.
 */
package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.video.VideoPlayback;

public interface IVideoListener {
    void onVideoComplete(VideoPlayback video);
    void onVideoError(VideoPlayback video, String code);
    void onVideoPrepared(VideoPlayback video);
}
