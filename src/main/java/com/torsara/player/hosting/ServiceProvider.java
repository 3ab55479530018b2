/*
 * Bundles the services that one hosted app can reach through IServiceProvider. The constructor
 * builds per-app pieces tied to appId: a sub-log, an event provider, a play recorder and a status
 * listener. It wraps the shared download service and video player and passes other services
 * through unchanged. Each getter returns a field set once in the constructor, so every caller of a
 * given provider gets the same objects. dispose releases the per-app parts and unregisters this
 * appId from the shared event and play-recorder services.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.common.logging.Log;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.alerts.AppAlertPublisher;
import com.torsara.player.hosting.asset.AssetProvider;
import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.asset.WebAssetProvider;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.hosting.launcher.AppStatusListener;
import com.torsara.player.html.IWebCore;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.DownloadServiceWrapper;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.social.SocialProvider;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.localization.Localizer;
import com.torsara.player.video.VideoPlayerWrapper;
import com.torsara.sdk.interfaces.IAlertPublisher;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.IAssetProvider;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IPlayRecorder;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISettingsProvider;
import com.torsara.sdk.interfaces.ISkinInfo;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.interfaces.IWebAssetProvider;
import com.torsara.sdk.interfaces.IWebViewFactory;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.IAudioManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

public class ServiceProvider implements IServiceProvider
{
	private final ISettingsProvider _settingsProvider;
    private final DownloadServiceWrapper _downloadService;
	private final IWebCore _webCore;
	private final IAlertPublisher _alertPublisher;
	private final ILog _log;
    private final SocialProvider _socialProvider;
    private final IEventProvider _eventProvider;
    private final IPlayRecorder _playRecorder;
    private final VideoPlayerWrapper _videoPlayer;
	private final AppStatusListener _appStatusListener;
    private final IAssetProvider _assetProvider;
    private final IWebAssetProvider _webAssetProvider;
	private final FileHandleResolver _assetResolver;
	private final ISkinInfo _skinInfo;
	private final ILocalizer _localizer;
	private final IFontGenerator _fontGenerator;
	/**
	 * Key used in dispose to remove this app's event provider and play recorder from the shared
	 * services.
	 */
	private final String _appId;
	private final String _appUrl;
    private final EventService _eventService;
    private final PlayRecorderService _playRecorderService;
    private final IAssetPlayCounter _assetPlayCounter;
	private final IAudioManager _audioManager;

    public ServiceProvider(Settings settings, IDownloadService downloadService, IWebCore webCore, AlertPublisher alertPublisher,
                           Log log, SocialService socialService, EventService eventService, PlayRecorderService playRecorderService, IVideoPlayer videoPlayer, AppLauncher launcher,
                           InternalAssetProvider assetProvider, IAssetPlayCounter assetPlayCounter, ObjectMapper mapper, String appName, String appId, String appUrl, String appIconResourceUrl,
                           String rootPath, int avgSecondsPerRound, List<SocialFeedDefinition> feeds, List<Asset> assets, IFontGenerator fontGenerator, IAudioManager audioManager, ILocalizer localizer)
	{
		// avgSecondsPerRound is fixed for this app, while the other settings are read through to
		// the shared Settings on each call.
		_settingsProvider = new SettingsProvider(avgSecondsPerRound, settings);
        _downloadService = new DownloadServiceWrapper(downloadService);
        _webCore = webCore;
		// Built over the shared publisher together with the download service and this app's name
		// and icon URL.
		_alertPublisher = new AppAlertPublisher(alertPublisher, downloadService, appName, appIconResourceUrl);
		// Created before the asset providers below because they log through this app-specific log.
		_log = log.getNewLog(appId);
        _socialProvider = new SocialProvider(socialService, feeds);
        _eventProvider = eventService.getEventProvider(appId);
        _playRecorder = playRecorderService.getPlayRecorderByApp(appId);
        _videoPlayer = new VideoPlayerWrapper(videoPlayer);
		// Must exist before the web asset provider, which receives it.
		_appStatusListener = new AppStatusListener(launcher, appId);
        _assetProvider = new AssetProvider(assets, _log);
        _webAssetProvider = new WebAssetProvider(assetProvider, _appStatusListener, assets, _log);
        _assetPlayCounter = assetPlayCounter;

		// Without a root path, the app gets no asset resolver, no skin info and no added
		// translations, and getAssetHandleResolver and getSkinInfo return null.
		if (rootPath != null)
		{
			// The localizer passed in must be a Localizer; otherwise the cast that adds this app's
			// translations throws ClassCastException.
			_assetResolver = new AssetHandleResolver(rootPath);
			_skinInfo = new SkinInfo(_assetResolver, mapper, _log);
			((Localizer)localizer).addTranslations(_assetResolver);
		}
		else
		{
			_assetResolver = null;
			_skinInfo = null;
		}

		_audioManager = audioManager;
		_localizer = localizer;
		_fontGenerator = fontGenerator;
		_appId = appId;
		_appUrl = appUrl;
        _eventService = eventService;
        _playRecorderService = playRecorderService;
	}

	@Override
	public String getAppUrl()
	{
		return _appUrl;
	}

	/**
	 * Returns the wrapper, typed as the SDK download interface rather than the player's own
	 * IDownloadService.
	 */
	@Override
	public com.torsara.sdk.interfaces.IDownloadService getDownloadService()
	{
		return _downloadService;
	}

    @Override
    public IAssetProvider getAssetProvider()
    {
        return _assetProvider;
    }

    @Override
    public IWebAssetProvider getWebAssetProvider()
    {
        return _webAssetProvider;
    }

	@Override
	public IAssetPlayCounter getAssetPlayCounter()
	{
		return _assetPlayCounter;
	}

	@Override
	public ILog getLog() {
		return _log;
	}

	@Override
	public FileHandleResolver getAssetHandleResolver()
	{
		return _assetResolver;
	}

	@Override
	public ISkinInfo getSkinInfo()
	{
		return _skinInfo;
	}

	@Override
	public IAppStatusListener getAppStatusListener()
	{
		return _appStatusListener;
	}

	@Override
	public IAlertPublisher getAlertPublisher()
	{
		return _alertPublisher;
	}

	@Override
	public ILocalizer getLocalizer()
	{
		return _localizer;
	}

	@Override
	public IFontGenerator getFontGenerator()
	{
		return _fontGenerator;
	}

    @Override
    public ISocialProvider getSocialProvider()
    {
        return _socialProvider;
    }

    @Override
    public IEventProvider getEventProvider()
    {
        return _eventProvider;
    }

    @Override
    public IPlayRecorder getPlayRecorder()
    {
        return _playRecorder;
    }

    @Override
    public IVideoPlayer getVideoPlayer()
    {
        return _videoPlayer;
    }

	@Override
	public IWebViewFactory getWebViewFactory()
	{
		// The web core serves as the web view factory.
		return _webCore;
	}

	@Override
	public ISettingsProvider getSettingsProvider()
	{
		return _settingsProvider;
	}

	@Override
	public IAudioManager getAudioManager()
	{
		return _audioManager;
	}

	/**
	 * Releases the social provider, the download wrapper and the status listener in that order,
	 * then removes this app's event provider and play recorder by appId. Fields are not cleared,
	 * so the getters still return the disposed objects afterwards.
	 */
	public void dispose()
	{
        _log.info("Disposing social provider.");
        _socialProvider.dispose();
        _log.info("Disposing download service.");
        _downloadService.dispose();
        _log.info("Disposing app status listener.");
		_appStatusListener.dispose();
        _log.info("Removing event provider.");
		_eventService.removeEventProvider(_appId);
        _log.info("Removing play recorder.");
		_playRecorderService.removePlayRecorder(_appId);
	}
}
