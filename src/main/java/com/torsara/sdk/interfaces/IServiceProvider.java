/*
 * One object through which the host hands every service to the app, and HostedGame.initialize
 * receives it. Its getters return logging, localization, assets, fonts, settings, social feeds,
 * alerts, downloads, events, skin, web views, video and audio, along with the app URL and the
 * resolver for asset file handles.
 */
package com.torsara.sdk.interfaces;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.sdk.util.IAudioManager;

/**
 * Houses the set of services which may be used by the app.
 */
public interface IServiceProvider {
    ILog getLog();
    ILocalizer getLocalizer();
    IAssetProvider getAssetProvider();
    IAssetPlayCounter getAssetPlayCounter();
    IPlayRecorder getPlayRecorder();
    IFontGenerator getFontGenerator();
    ISocialProvider getSocialProvider();
    ISettingsProvider getSettingsProvider();
    IAppStatusListener getAppStatusListener();
    IAlertPublisher getAlertPublisher();
    IDownloadService getDownloadService();
    IEventProvider getEventProvider();
    ISkinInfo getSkinInfo();
    IWebViewFactory getWebViewFactory();
    IWebAssetProvider getWebAssetProvider();
    IVideoPlayer getVideoPlayer();
    String getAppUrl();
    FileHandleResolver getAssetHandleResolver();
    IAudioManager getAudioManager();
}
