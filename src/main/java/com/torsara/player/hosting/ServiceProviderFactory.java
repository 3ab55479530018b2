/*
 * Holds the shared player services, injected once as a singleton, and combines them with per-app
 * arguments to build a new ServiceProvider for each hosted app.
 */
package com.torsara.player.hosting;

import com.torsara.common.logging.Log;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.events.EventService;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.launcher.AppLauncher;
import com.torsara.player.html.IWebCore;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.social.SocialService;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.IVideoPlayer;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.IAudioManager;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A single instance serves all apps, so every ServiceProvider it creates shares the same settings,
 * services, localizer and base log.
 */
@Singleton
public class ServiceProviderFactory
{
	private final Settings _settings;
    private final SocialService _socialService;
	private final EventService _eventService;
	private final PlayRecorderService _playRecorderService;
	private final IVideoPlayer _videoPlayer;
	private final IDownloadService _downloadService;
    private final IAssetPlayCounter _assetPlayCounter;
	private final IWebCore _webCore;
	private final AlertPublisher _alertPublisher;
	private final ObjectMapper _objectMapper;
	private final IFontGenerator _fontGenerator;
	private final IAudioManager _audioManager;
	private final Localizer _localizer;
	private final Log _log;

    @Inject
    public ServiceProviderFactory(Settings settings, SocialService socialService, EventService eventService, PlayRecorderService playRecorderService,
                                  IVideoPlayer videoPlayer, IDownloadService downloadService, IAssetPlayCounter assetPlayCounter, IWebCore webCore,
                                  AlertPublisher alertPublisher, ObjectMapper objectMapper, IFontGenerator fontGenerator, ILocalizer localizer,
                                  IAudioManager audioManager, Log log)
	{
		_settings = settings;
        _socialService = socialService;
		_eventService = eventService;
		_playRecorderService = playRecorderService;
		_videoPlayer = videoPlayer;
		_downloadService = downloadService;
        _assetPlayCounter = assetPlayCounter;
		_webCore = webCore;
		_alertPublisher = alertPublisher;
		_objectMapper = objectMapper;
		_fontGenerator = fontGenerator;
		_audioManager = audioManager;
		// Cast when the factory is built, so an ILocalizer that is not a Localizer fails here
		// rather than when an app is created.
		_localizer = (Localizer)localizer;
		_log = log;
	}

	/**
	 * Each call returns a new ServiceProvider that registers an event provider and a play recorder
	 * under appId; its dispose removes them again. rootPath may be null, which leaves the asset
	 * resolver and skin info unset.
	 */
	public ServiceProvider create(
				String appId,
				String appName,
				String appUrl,
				String appIconResourceUrl,
				String rootPath,
				int avgSecondsPerRound,
                List<SocialFeedDefinition> feeds,
                List<Asset> assets,
                AppLauncher appLauncher,
                InternalAssetProvider assetProvider)
	{
		// Arguments follow the ServiceProvider constructor's order, in which appName comes before
		// appId.
		return new ServiceProvider(_settings, _downloadService, _webCore, _alertPublisher, _log, _socialService, _eventService, _playRecorderService,
                _videoPlayer, appLauncher, assetProvider, _assetPlayCounter, _objectMapper, appName,
				appId, appUrl, appIconResourceUrl, rootPath, avgSecondsPerRound, feeds, assets, _fontGenerator, _audioManager, _localizer);
	}
}
