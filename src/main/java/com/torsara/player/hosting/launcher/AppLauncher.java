/*
 * Decides which hosted app, and which web page of it, is on screen and when to switch to another
 * one. Schedule loads, app state changes, page callbacks, social items, alerts, touch and
 * connection events mostly hand their work to one Dispatcher, and the shared fields are changed
 * inside those runnables. A few public entry points act on the caller's thread. Once an app
 * reports Ready, the launcher queues the app furthest behind its impression share in _nextApps,
 * prepares its page off-screen, and switches when the page is prepared, the current page finishes,
 * or a timer runs out. Web apps rotate assets through a current and a next page per instance.
 * Native apps switch whole through GameHost, and web SDK apps under a zoning host share one
 * WebpageApp and switch by transition inside it.
 */
package com.torsara.player.hosting.launcher;

import com.badlogic.gdx.Gdx;
import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.metric.ValueMetric;
import com.torsara.common.util.Dispatcher;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.cap.CapAlertCache;
import com.torsara.player.cap.CapAlertLoader;
import com.torsara.player.cap.IInternalCapAlertListener;
import com.torsara.player.hosting.GameHost;
import com.torsara.player.hosting.GameHostReadyEvent;
import com.torsara.player.hosting.ServiceProvider;
import com.torsara.player.hosting.ServiceProviderFactory;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.asset.AssetResourceDownloader;
import com.torsara.player.hosting.asset.FutureAssetTaskManager;
import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.launcher.data.AppInfoData;
import com.torsara.player.hosting.launcher.data.AppPlayType;
import com.torsara.player.hosting.launcher.data.ZoningAppData;
import com.torsara.player.hosting.launcher.data.ZoningBannerAppData;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.player.hosting.model.Platform;
import com.torsara.player.hosting.web.WebpageApp;
import com.torsara.player.hosting.web.WebpageAppException;
import com.torsara.player.hosting.web.controller.IWebPageController;
import com.torsara.player.hosting.web.controller.TriggerReason;
import com.torsara.player.hosting.web.controller.WebPageHolder;
import com.torsara.player.hosting.web.controller.WebPageState;
import com.torsara.player.hosting.web.controller.WebPageTrigger;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.hosting.web.controller.sdk.EventListener;
import com.torsara.player.hosting.zoning.IZoningHost;
import com.torsara.player.hosting.zoning.IZoningHostFactory;
import com.torsara.player.hosting.zoning.ZoningHostState;
import com.torsara.player.hosting.zoning.ZoningWebPageController;
import com.torsara.player.html.IWebCore;
import com.torsara.player.model.cap.CapAlert;
import com.torsara.player.model.event.system.SendInfoEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.model.event.system.TouchEvent;
import com.torsara.player.model.social.SocialOperation;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.social.IInternalSocialItemListener;
import com.torsara.player.social.SocialFeedMapping;
import com.torsara.player.social.SocialService;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.player.touch.ITouchManager;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.asset.AssetSchedule;
import com.torsara.sdk.model.html.WebPage;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.Clock;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.inject.Singleton;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Duration;

@Singleton
public class AppLauncher implements IWebPageListener, IInternalSocialItemListener, IInternalCapAlertListener {
    /**
     * Metric name posted under MetricCategory.Apps, with the new app id as value, each time
     * onAppResumeUnsafe runs after a switch.
     */
    private static final String AppSwitched = "AppSwitched";
    /**
     * shouldCache is true only for this app id. Web SDK pages of every other app get reloadOnShow
     * set in createWebPage, so they never enter _cachedPages.
     */
    private static final String TrafficAppId = "traffic-app";
    /**
     * Localizer key for the text of the alert that postUpdatingAppAlert shows when an app is
     * reloaded by a later schedule.
     */
    private static final String UpdatingMessage = "Updating";
    /**
     * getNextApp skips apps whose instance error count has reached this value, unless it is asked
     * to include error apps. switchToApp clears the count when an app is shown.
     */
    private static final int MaxAppErrorCount = 3;
    /**
     * Under a zoning host, createWebPage treats a web SDK app as a plain asset page when its URL
     * contains this text or is null (isSimpleWebPage).
     */
    private static final String WebPageAppUrl = "web-page";
    /**
     * Step in seconds. updateAvgSecondsPerRound rounds the computed round time down to a multiple
     * of it.
     */
    private static final int Impression = 15;
    /**
     * App id of the alert app. Its pages carry CapAlert data, _isAlertAppPlaying is set while it
     * is queued or shown, and prepareAppForShow computes no next page for it.
     */
    private static final String AlertAppId = "emergency";
    /**
     * Property names tried in order by getAssetInfo. The first one present in the asset JSON is
     * sent in the SendInfoEvent.
     */
    private static final List<String> AssetInfoProperties = Arrays.asList("name", "Name", "title", "directoryName", "TitleText");
    /**
     * Property names tried in order by getAssetUrl for the URL field of the SendInfoEvent.
     */
    private static final List<String> UrlList = Arrays.asList("url", "Url", "ContentUrl");
    /**
     * Bounds the blocking calls: dispatcher runs in isReadyToSwitch, requestHide and the metrics
     * provider, and the latch waits in switchToGame and switchToGameWithTransition.
     */
    private static final Duration DefaultActionTimeout = Duration.standardSeconds(2);

    /**
     * Collaborators passed to the constructor; none of them is reassigned afterwards.
     */
    private final Platform _platform;
    private final GameHost _gameHost;
    private final IAppLoader _loader;
    private final AppUtils _appUtils;
    private final ServiceProviderFactory _serviceProviderFactory;
    private final SocialService _socialService;
    private final IAppDataCleaner _appDataCleaner;
    private final IAssetPlayCounter _assetPlayCounter;
    private final IWebCore _webCore;
    private final ILocalizer _localizer;
    private final AlertPublisher _alertPublisher;
    private final IMetricProvider _metricProvider;
    private final IDownloadService _downloadService;
    private final ITouchManager _touchManager;
    private final IZoningHostFactory _zoningHostFactory;
    private final CapAlertLoader _alertLoader;
    private final Settings _settings;
    private final ObjectMapper _mapper;
    private final Bus _bus;
    private final ILog _log;
    /**
     * Holds the alerts received from the cache. The alert app asks it for the next alert to show.
     */
    private final CapAlertProvider _alertProvider;
    /**
     * Used by needsRestart to tell whether an app's asset list changed enough to need a new
     * instance.
     */
    private final AssetComparer _assetComparer;

    /**
     * Apps to show after the current one. Index 0 is the only one switchToNextApp takes. Normal
     * rotation appends to it, while priority assets, interval apps, refused show requests and
     * alerts put apps at the front. getNextApp never picks an app that is already in it.
     */
    private final List<AppDefinition> _nextApps;
    /**
     * Page controllers keyed by asset id, which createPageController reuses instead of building
     * new ones. disposePage leaves them alive unless it is forced.
     */
    private final Map<String, IWebPageController> _cachedPages;
    /**
     * Most handlers post their work here. The public blocking calls use its run method and wait
     * for the result.
     */
    private final Dispatcher _dispatcher;
    /**
     * Social actions that arrived while a social item page was being prepared or the alert app was
     * playing. runNextPendingSocialAction takes them from the front, one at a time.
     */
    private final List<BaseSocialAction> _pendingSocialActions;
    /**
     * One SocialItemProvider per asset with social feeds. connectAssetFeeds creates them, and they
     * are removed when their social app is disposed. createPageController takes the next item from
     * the provider for each new page.
     */
    private final Map<String, SocialItemProvider> _socialItemsByAssetId;
    /**
     * One SocialItemCounter per app id, shared by all the providers of that app.
     */
    private final Map<String, SocialItemCounter> _socialItemCounters;

    /**
     * Created from the first schedule that has zoning data and kept across later schedules. A
     * change of its URL, or the removal of zoning, makes onScheduleLoaded shut the player down
     * instead.
     */
    private IZoningHost _zoningHost;
    /**
     * Together with canWorkOffline, decides canPlay. It only changes in onConnectionChanged.
     */
    private boolean _isConnected;
    /**
     * Never null: the constructor installs a placeholder until a real schedule arrives.
     */
    private AppSchedule _schedule;
    /**
     * App on screen, or null when nothing is shown.
     */
    private AppDefinition _currentApp;
    /**
     * First time-triggered app in the schedule, or null. It is queued once _nextIntervalAppTime
     * has passed.
     */
    private AppDefinition _intervalApp;
    /**
     * False until the first onScheduleLoaded run ends. While false, onGameHostReady may install
     * the default schedule and no updating alerts are posted.
     */
    private boolean _scheduleLoaded;
    /**
     * Set when a switch is due but could not happen yet. The next prepared page, or the next
     * keep-playing decision, then switches instead of extending the current app. switchToApp,
     * switchToNextAsset and requestTransition clear it.
     */
    private boolean _mustSwitch;
    /**
     * Set by startAlertApp as soon as the alert app is queued. Cleared by stopAlertApp or when the
     * alert app leaves the schedule. While set, show requests, touch and social items wait or are
     * refused.
     */
    private boolean _isAlertAppPlaying;
    /**
     * When the interval app may next be shown. Set to now when it initializes, to now plus its
     * interval when the screen leaves it, and to null once it has been queued.
     */
    private DateTime _nextIntervalAppTime;
    /**
     * Round deadline for apps that use the average round time. checkNextSwitchTime checks it every
     * second.
     */
    private DateTime _nextSwitchTime;
    /**
     * The single WebpageApp shared by all web SDK apps hosted in the zoning host. dispose clears
     * it when the game's ref count is at most one.
     */
    private WebpageApp _zoningHostGame;
    /**
     * When the current page's duration runs out. It is null for pages without a duration and after
     * a switch.
     */
    private DateTime _currentPageFinishedTime;
    /**
     * Page built for a new social item and still being prepared. While it is set, onPagePrepared
     * and onPageErrorUnsafe ignore other pages and new social actions are queued.
     */
    private IWebPageController _socialItemPageBeingPrepared;

    /**
     * Wires the collaborators, starts with a placeholder schedule, registers for social item and
     * alert callbacks, and starts the one-second timer.
     */
    public AppLauncher(Platform platform,
                       GameHost host,
                       IAppLoader appLoader,
                       AppUtils appUtils,
                       ServiceProviderFactory serviceProviderFactory,
                       SocialService socialService,
                       IAppDataCleaner appDataCleaner,
                       IAssetPlayCounter assetPlayCounter,
                       IWebCore webCore,
                       ILocalizer localizer,
                       AlertPublisher alertPublisher,
                       IMetricProvider metricProvider,
                       IDownloadService downloadService,
                       ITouchManager touchManager,
                       IZoningHostFactory zoningHostFactory,
                       CapAlertLoader alertLoader,
                       CapAlertCache alertCache,
                       Settings settings,
                       ObjectMapper mapper,
                       Bus bus,
                       ILog log) {
        _platform = platform;
        _gameHost = host;
        _loader = appLoader;
        _appUtils = appUtils;
        _serviceProviderFactory = serviceProviderFactory;
        _socialService = socialService;
        _appDataCleaner = appDataCleaner;
        _assetPlayCounter = assetPlayCounter;
        _webCore = webCore;
        _localizer = localizer;
        _alertPublisher = alertPublisher;
        _metricProvider = metricProvider;
        _downloadService = downloadService;
        _touchManager = touchManager;
        _zoningHostFactory = zoningHostFactory;
        _alertLoader = alertLoader;
        _settings = settings;
        _mapper = mapper;
        _bus = bus;
        // Log lines from this class go through a sub log tied to this instance.
        _log = log.getSubLog(this);

        _alertProvider = new CapAlertProvider(_log);
        _assetComparer = new AssetComparer(_log);
        // The metric provider pulls CurrentApp, ActiveApps and InactiveApps from the inner
        // ValueMetricProvider.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
        _nextApps = new ArrayList<>();
        _cachedPages = new HashMap<>();
        _dispatcher = new Dispatcher(_log);

        _zoningHost = null;

        // The placeholder keeps _schedule non-null before anything is loaded. onScheduleLoaded
        // compares play counts against the loader's default schedule instead of it.
        AppSchedule initSchedule = new AppSchedule();
        initSchedule.setIsPlaceholder(true);
        // setSchedule reads _nextApps and _zoningHost, so both are set above, before this call.
        setSchedule(initSchedule);

        // The launcher assumes it is online until a ConnectionChangedEvent says otherwise.
        _isConnected = true;
        _pendingSocialActions = new ArrayList<>();
        _socialItemsByAssetId = new HashMap<>();
        _socialItemCounters = new HashMap<>();

        // Callbacks can arrive from here on. Each of them posts its work to the dispatcher instead
        // of acting directly.
        _socialService.registerInternalListener(this);
        alertCache.registerInternalListener(this);

        // Started last, once every field the timer reads has been set.
        startTimeChecker();
    }

    /**
     * Makes a schedule current. It resets the schedule's play statistics, shares it with AppUtils,
     * remaps the queued apps to the new definitions, passes zoning data to the zoning host and
     * picks the interval app. Called from the constructor, onGameHostReady and onScheduleLoaded.
     */
    private void setSchedule(AppSchedule schedule) {
        _schedule = schedule;
        _schedule.resetPlayStatistics();
        _appUtils.setSchedule(_schedule);

        if (!_nextApps.isEmpty()) {
            // Each queued entry is replaced by the definition with the same app id in the new
            // schedule, keeping the queue order, so the queue refers to the current schedule's
            // objects.
            for (int i = _nextApps.size() - 1; i >= 0; --i) {
                AppDefinition nextApp = _nextApps.get(i);
                String nextAppId = nextApp.getAppId();
                _log.info("Moving next app '%s' to new schedule.", nextAppId);
                AppDefinition newNextApp = _schedule.findAppByAppId(nextAppId);
                _nextApps.set(i, newNextApp);
            }
        }

        ZoningData zoningData = schedule.getZoning();
        if (zoningData != null) {
            // The host is created once, from the first URL. Later schedules only pass new data,
            // because a changed URL is handled by a shutdown in onScheduleLoaded.
            if (_zoningHost == null) {
                _zoningHost = _zoningHostFactory.create(zoningData.Url);
            }
            _zoningHost.setData(zoningData);
        }

        setIntervalApp();
    }

    /**
     * Takes the first time-triggered app in schedule order. Any later time-triggered apps never
     * become the interval app, and getNextApp skips all of them.
     */
    private void setIntervalApp() {
        AppDefinition intervalApp = null;
        for (AppDefinition app : _schedule.getApps()) {
            if (app.isTriggeredByTime()) {
                intervalApp = app;
                break;
            }
        }
        _intervalApp = intervalApp;
    }

    public AppSchedule getSchedule() {
        return _schedule;
    }

    // region Bootstrap

    @Subscribe
    public void onGameHostReady(GameHostReadyEvent event) {
        // Runs when the game host is ready. If no schedule has been loaded yet, it installs the
        // loader's default schedule and loads each of its apps so something can play. An empty
        // default schedule changes nothing.
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (!_scheduleLoaded) {
                    AppSchedule defaultSchedule = _loader.getDefaultSchedule();
                    if (!defaultSchedule.getApps().isEmpty()) {
                        _log.debug("Setting default schedule with %d apps.", defaultSchedule.getApps().size());
                        setSchedule(defaultSchedule);
                        for (AppDefinition app : defaultSchedule.getApps()) {
                            _log.info("Loading app '%s' in default schedule.", app.getAppId());
                            loadApp(app);
                        }
                    }
                }
            }
        }, "onGameHostReady");
    }

    /**
     * Every second, checks the app switch deadline and then the page duration deadline. Both are
     * compared with Clock.now, so a deadline fires on the first tick after it passes.
     */
    private void startTimeChecker() {
        _dispatcher.schedulePeriodic(
                new Runnable() {
                    @Override
                    public void run() {
                        checkNextSwitchTime();
                        checkCurrentPageFinishedTime();
                    }
                },
                null,
                Duration.standardSeconds(1));
    }

    /**
     * On expiry, the deadline is cleared and _mustSwitch is set. If no queued app is ready, a new
     * deadline is computed for the current app so the check repeats, and _mustSwitch makes the
     * next prepared page switch.
     */
    private void checkNextSwitchTime() {
        if (_nextSwitchTime != null && Clock.now().isAfter(_nextSwitchTime)) {
            _nextSwitchTime = null;
            _mustSwitch = true;

            if (!switchToNextApp()) {
                computeNextSwitchTime(_currentApp, false);
            }
        }
    }

    /**
     * When the page duration has passed, this is handled like a page finish without an explicit
     * hide. A social app that cannot be interrupted keeps its page: the timer is cleared and not
     * rearmed, so the page stays until it reports finished itself.
     */
    private void checkCurrentPageFinishedTime() {
        if (_currentPageFinishedTime != null && Clock.now().isAfter(_currentPageFinishedTime)) {
            AppDefinition currentApp = _currentApp;
            AppInstance currentAppInstance = currentApp.getInstance();
            if (currentApp.isSocialApp() && !currentAppInstance.canInterrupt()) {
                _log.info("[%s] Ignoring current page finished timer, because current page cannot be interrupted.",
                        currentAppInstance.getCurrentPage().getFullId());
                _currentPageFinishedTime = null;
                return;
            }

            _log.info("[%s] Current page finished timer has triggered.", currentAppInstance.getCurrentPage().getFullId());
            onCurrentPageFinished(currentApp, currentAppInstance, false);
        }
    }

    /**
     * Bus entry point for a newly loaded schedule.
     */
    @Subscribe
    public void onScheduleLoaded(ScheduleLoadedEvent event) {
        final AppSchedule newSchedule = event.getSchedule();

        onScheduleLoaded(newSchedule);
    }

    /**
     * Applies a new schedule on the dispatcher. It shuts down on a zoning host change or reloads
     * the host on a data change, carries over or disposes app instances, cleans app data and
     * resets play counts. It then installs the schedule, keeps or replaces the current app, loads
     * new apps and queues a first app when nothing plays.
     */
    private void onScheduleLoaded(final AppSchedule newSchedule) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                // Runs first because it rewrites the play value of one app in the new schedule,
                // and the checks and round timing below read that value.
                updateAvgSecondsPerRound(newSchedule);

                ZoningData oldZoningData = _schedule.getZoning();
                ZoningData newZoningData = newSchedule.getZoning();
                // Java precedence groups the first three terms: zoning appearing while the old
                // schedule has apps, zoning disappearing, or a different host URL all cause a
                // shutdown. Zoning added while the old schedule has no apps falls through to a
                // normal load.
                if (oldZoningData == null && newZoningData != null && !_schedule.getApps().isEmpty() ||
                        (oldZoningData != null && newZoningData == null) ||
                        ((oldZoningData != null && newZoningData != null) && !hasSameZoningHostUrl(oldZoningData, newZoningData))) {
                    _log.info("Old zoning data is %s and new zoning data is %s. Restarting.",
                            oldZoningData == null ? "null" : "not null",
                            newZoningData == null ? "null" : "not null");
                    // The loader gets an empty app list and no zoning before the shutdown event,
                    // and the rest of the schedule is not applied.
                    _loader.resetSchedule(new ArrayList<AppDefinition>(), null);
                    _bus.post(new ShutdownEvent("Zoning setting changed."));
                    return;
                }
                // Same host URL but other data (areEqual ignores Url): the existing host reloads
                // in place.
                if (oldZoningData != null && newZoningData != null && !areEqual(oldZoningData, newZoningData)) {
                    _log.info("Zoning data has changed. Reloading zoning host.");
                    _zoningHost.reload(newZoningData);
                }

                _log.info("Schedule loaded.");

                // Touch is detached from every app while instances move, and it is set again at
                // the end from the new schedule.
                _touchManager.setTouchAppId(null);

                // For each old app, decides whether its instance moves to the new definition with
                // the same id. Apps not carried over are disposed, except the current app, which
                // is decided after setSchedule, and apps in Error, which were already cleaned up.
                for (Iterator<AppDefinition> iterator = _schedule.getApps().iterator(); iterator.hasNext(); ) {
                    AppDefinition app = iterator.next();
                    AppDefinition newApp = newSchedule.findAppByAppId(app.getAppId());
                    AppState oldAppState = app.getInstance().getState();
                    boolean needsRestart = false;
                    if (newApp != null) {
                        needsRestart = needsRestart(app, newApp);
                    }
                    // A non-web app that is still loading keeps its instance even when
                    // needsRestart says otherwise. Every other app keeps it only if no restart is
                    // needed and it is not in Error.
                    if (newApp != null && ((oldAppState == AppState.Loading && !app.isWebBased()) ||
                            (!needsRestart && oldAppState != AppState.Error))) {
                        _log.info("Moving existing app to the new schedule name=%s, id=%s", app.getName(), app.getAppId());
                        newApp.setInstance(app.getInstance());
                    } else {
                        if (app != _currentApp) {
                            _log.info("Leaving behind existing app name=%s, id=%s, state=%s",
                                    app.getName(), app.getAppId(), oldAppState);
                            // If app is in error state, it was already cleaned up
                            if (app.getInstance().getState() != AppState.Error) {
                                dispose(app, "onScheduleLoaded");
                            }
                        }
                    }
                }

                // Runs before the new schedule replaces the old one, while both app lists are
                // still at hand.
                if (_appDataCleaner != null) {
                    List<AppDefinition> allApps = new ArrayList<>();
                    allApps.addAll(_schedule.getApps());
                    allApps.addAll(newSchedule.getApps());
                    _appDataCleaner.run(allApps);
                }

                // A placeholder holds no real assets, so the loader's default schedule serves as
                // the old one when comparing play counts.
                AppSchedule oldSchedule;
                if (_schedule.isPlaceholder()) {
                    oldSchedule = _loader.getDefaultSchedule();
                } else {
                    oldSchedule = _schedule;
                }
                resetAssetPlayCounts(oldSchedule, newSchedule);
                // Installed only after instances were moved and counts reset, because setSchedule
                // resets play statistics and remaps _nextApps by id.
                setSchedule(newSchedule);

                // If app was playing before onScheduleLoaded, and app still exists, make sure it will continue playing
                if (_currentApp != null) {
                    AppDefinition newApp = newSchedule.findAppByAppId(_currentApp.getAppId());
                    // The current app is replaced when it is gone or needs a restart. Touch mode
                    // ends if it was the touch app, and the alert flag drops if it was the alert
                    // app.
                    if (newApp == null || needsRestart(_currentApp, newApp)) {
                        if (_touchManager.isTouchApp(_currentApp.getAppId())) {
                            _touchManager.setIsTouchMode(false);
                        }
                        // Saved because switchToNextAppOrNoApp replaces _currentApp.
                        AppDefinition appToDispose = _currentApp;
                        if (getCurrentAppId().equals(AlertAppId)) {
                            _isAlertAppPlaying = false;
                        }
                        _log.info("[%s] App is not in schedule anymore.", getCurrentAppId());
                        switchToNextAppOrNoApp();
                        // Disposed only after the switch, so its game is no longer the one on
                        // screen.
                        dispose(appToDispose, "onScheduleLoaded");
                    } else {
                        // The new definition already received the old instance in the loop above.
                        _currentApp = newApp;
                    }
                }

                // The loader gets the final app list and zoning data once instances are settled.
                _loader.resetSchedule(newSchedule.getApps(), newSchedule.getZoning());

                // Apps whose instance is still Unknown are loaded. From the second schedule on,
                // each of them first gets an updating alert.
                for (AppDefinition app : newSchedule.getApps()) {
                    AppInstance appInstance = app.getInstance();
                    if (appInstance.getState() == AppState.Unknown) {
                        if (_scheduleLoaded) {
                            postUpdatingAppAlert(app);
                        }
                        loadApp(app);
                    }
                }

                // With nothing on screen and nothing queued, the best app from getNextApp is
                // queued with force, so its page is prepared at once.
                if (_currentApp == null && _nextApps.isEmpty()) {
                    AppDefinition nextApp = getNextApp(false);
                    if (nextApp != null) {
                        prepareNextApp(nextApp, true);
                    }
                }

                // _scheduleLoaded is set last, so no updating alerts are posted for the whole
                // first schedule.
                _touchManager.setTouchAppId(getTouchAppId());
                _scheduleLoaded = true;
            }
        }, "onScheduleLoaded");
    }

    /**
     * True whenever the factory overrides the URL, so schedule URL changes never shut the player
     * down in that case. Otherwise the URLs must match exactly.
     */
    private boolean hasSameZoningHostUrl(ZoningData oldZoningData, ZoningData newZoningData) {
        return _zoningHostFactory.hasUrlOverride() || oldZoningData.Url.equals(newZoningData.Url);
    }

    /**
     * Adjusts the play value of an app that wants more than half, but not all, of the impressions.
     * Only the first app with a share strictly between 50 and 100 is looked at; if it does not use
     * the average round time, nothing changes. The value becomes playValue × pct / (100 − pct),
     * cut to an int and rounded down to a multiple of Impression.
     */
    private void updateAvgSecondsPerRound(AppSchedule schedule) {
        AppDefinition maxPctApp = null;
        int maxPct = 0;
        for (AppDefinition app : schedule.getApps()) {
            if (app.getPctImpressions() <= 50 || app.getPctImpressions() >= 100) {
                continue;
            }

            if (app.usesAvgRoundTime()) {
                maxPctApp = app;
                maxPct = app.getPctImpressions();
            }
            break;
        }

        // Example: share 70 and play value 30 give a multiplier of 70/30 (about 2.33) and 70
        // seconds, and 70 − 70 % 15 leaves 60.
        if (maxPctApp != null) {
            double multiplier = ((double) maxPct / (100 - maxPct));
            int avgSecondsPerRound = (int) (maxPctApp.getPlayValue() * multiplier);
            avgSecondsPerRound -= avgSecondsPerRound % Impression;
            _log.info("[%s] Setting average round time to %ds.", maxPctApp.getAppId(), avgSecondsPerRound);
            maxPctApp.setPlayValue(avgSecondsPerRound);
        }
    }

    /**
     * Posts an alert with no priority announcing the update. If the icon is in the download cache,
     * the alert shows it with the plain localized text. If not, a download of the icon is started
     * and the app name is appended to the text instead.
     */
    private void postUpdatingAppAlert(AppDefinition app) {
        _log.info("Posting updating app alert for '%s'.", app.getName());
        String message = _localizer.get(UpdatingMessage);
        String iconPath = "";
        String iconUrl = app.getAppIconResourceUrl();
        Resource iconResource = _downloadService.getFromCache(iconUrl);
        if (iconResource == null) {
            _downloadService.start(iconUrl);
            message += String.format(" %s", app.getName());
        } else {
            iconPath = iconResource.getFilePath();
        }
        _alertPublisher.post(
                iconPath,
                message,
                PriorityType.None,
                false);
    }

    /**
     * Compares two zoning data objects through their JSON trees, ignoring Url, which
     * hasSameZoningHostUrl handles. If either tree cannot be built, the data counts as equal and
     * no reload happens.
     */
    private boolean areEqual(ZoningData oldData, ZoningData newData) {
        ObjectNode oldObjectNode = toObjectNode(oldData);
        ObjectNode newObjectNode = toObjectNode(newData);
        boolean areEqual = true;
        if (oldObjectNode != null && newObjectNode != null) {
            oldObjectNode.remove("Url");
            newObjectNode.remove("Url");
            areEqual = oldObjectNode.equals(newObjectNode);
        }
        return areEqual;
    }

    /**
     * Converts through the shared ObjectMapper. Any failure, including a value that is not a JSON
     * object failing the cast inside the try, is logged and gives null.
     */
    private ObjectNode toObjectNode(Object data) {
        ObjectNode node;
        try {
            node = (ObjectNode) _mapper.valueToTree(data);
        } catch (Exception e) {
            _log.exception(e, String.format("toObjectNode(%s)", data.getClass().getSimpleName()));
            node = null;
        }
        return node;
    }

    /**
     * Starts loading an app: connects its feeds, marks the instance Loading and records whether it
     * asked to be shown. Native apps go to the loader. Web apps are removed from the loader and
     * completed right here with a WebpageApp by calling onAppLoaded without a root path.
     */
    private void loadApp(AppDefinition app, boolean requestShow) {
        for (SocialFeedDefinition feed : app.getFeeds()) {
            _socialService.connectToFeed(feed);
        }

        AppInstance instance = app.getInstance();
        instance.setRequestShow(requestShow);
        instance.setState(AppState.Loading);
        if (app.getKind() == AppKind.Native) {
            _loader.loadApp(app);
        } else {
            _loader.removeApp(app);

            _log.info("[%s] Loading web-based app.", app.getAppId());

            WebpageApp game;
            boolean isHostedInZoning = isHostedInZoning(app);
            // Zoning-hosted apps reuse the shared game. The first of them creates it, and it is
            // stored in _zoningHostGame.
            if (isHostedInZoning) {
                game = _zoningHostGame;
            } else {
                game = null;
            }

            if (game == null) {
                game = new WebpageApp();
            }

            if (isHostedInZoning) {
                if (_zoningHostGame == null) {
                    _zoningHostGame = game;
                }
            }

            onAppLoaded(app, game, null);
        }
    }

    /**
     * Only web SDK apps are hosted in the zoning host; WebPage and native apps are not.
     */
    private boolean isHostedInZoning(AppDefinition app) {
        return _zoningHost != null &&
                app.getKind() == AppKind.WebSdk;
    }

    private void loadApp(AppDefinition app) {
        loadApp(app, false);
    }

    /**
     * Returns true on the first difference that calls for a new instance, checked in this order:
     * location URL, removed feed, added feed, feed profanity level, feed approval, feed keywords,
     * offline support, graphics, assets and theme. Each reason is logged.
     */
    private boolean needsRestart(AppDefinition oldApp, AppDefinition newApp) {
        String appName = oldApp.getName();

        String oldAppLocationUrl = getAppLocationUrl(oldApp);
        String newAppLocationUrl = getAppLocationUrl(newApp);
        // If the URL is missing on either side, as on platforms without a location URL, this check
        // is skipped.
        if (oldAppLocationUrl != null && newAppLocationUrl != null &&
                !oldAppLocationUrl.equals(newAppLocationUrl)) {
            _log.info("App %s needs restart because Url changed", appName);
            return true;
        }

        // Feeds are matched by id. Changes inside a feed that kept its id are checked in the next
        // loop.
        for (SocialFeedDefinition oldAppFeed : oldApp.getFeeds()) {
            SocialFeedDefinition newAppFeed = newApp.getFeed(oldAppFeed.getId());
            if (newAppFeed == null) {
                _log.info("App %s needs restart because SocialFeed %s was removed.", appName, oldAppFeed.getId());
                return true;
            }
        }

        for (SocialFeedDefinition newFeed : newApp.getFeeds()) {
            SocialFeedDefinition oldFeed = oldApp.getFeed(newFeed.getId());
            if (oldFeed == null) {
                _log.info("App %s needs restart because SocialFeed %s was added.", appName, newFeed.getId());
                return true;
            }

            if (!StringUtils.equals(oldFeed.getProfanityLevel(), newFeed.getProfanityLevel())) {
                _log.info("App %s needs restart because social feed's %s profanity level changed. Old: %s, new: %s.",
                        appName,
                        newFeed.getId(),
                        oldFeed.getProfanityLevel(),
                        newFeed.getProfanityLevel());
                return true;
            }

            if (oldFeed.needsApproval() != newFeed.needsApproval()) {
                _log.info("App %s needs restart because social feed's '%s' approval level changed. Old: %b, new: %b.",
                        appName,
                        newFeed.getId(),
                        oldFeed.needsApproval(),
                        newFeed.needsApproval());
                return true;
            }

            if (!areKeywordsEqual(oldFeed, newFeed, appName)) {
                return true;
            }
        }

        if (oldApp.canWorkOffline() != newApp.canWorkOffline()) {
            _log.info("App %s needs restart because can work offline changed.", appName);
            return true;
        }

        if (oldApp.hasGraphics() != newApp.hasGraphics()) {
            _log.info("App %s needs restart because has graphics changed.", appName);
            return true;
        }

        if (needsRestart(oldApp.getAssets(), newApp.getAssets())) {
            _log.info("App %s needs restart because assets changed.", appName);
            return true;
        }

        if (!StringUtils.equals(oldApp.getThemeId(), newApp.getThemeId())) {
            _log.info("App %s needs restart because the theme was changed.", appName);
            return true;
        }

        _log.info("App %s doesn't need to be restarted", appName);
        return false;
    }

    /**
     * Logs the change and returns false when the merged keyword lists of the two feeds differ.
     */
    private boolean areKeywordsEqual(SocialFeedDefinition oldFeed, SocialFeedDefinition newFeed, String appName) {
        List<String> oldKeywords = getKeywordsForFeed(oldFeed);
        List<String> newKeywords = getKeywordsForFeed(newFeed);
        if (!areKeywordsEqual(oldKeywords, newKeywords)) {
            _log.info("App '%s' needs restart because tags for social feed '%s' changed (old tags: %s, new tags: %s).",
                    appName,
                    oldFeed.getId(),
                    DataTypeUtils.toString(oldKeywords),
                    DataTypeUtils.toString(newKeywords));
            return false;
        }
        return true;
    }

    /**
     * Merges keywords, mentions and tags into one sorted list without exact duplicates, so the
     * order they were given in does not matter. Example: keywords [b, a] and tags [a] give [a, b].
     */
    private static List<String> getKeywordsForFeed(SocialFeedDefinition feed) {
        int keywordCount = feed.getKeywords().size()
                + feed.getMentions().size()
                + feed.getTags().size();
        Set<String> keywords = new HashSet<>(keywordCount);
        keywords.addAll(feed.getKeywords());
        keywords.addAll(feed.getMentions());
        keywords.addAll(feed.getTags());
        List<String> keywordsList = new ArrayList<>(keywords);
        Collections.sort(keywordsList);
        return keywordsList;
    }

    /**
     * Compares the sorted lists position by position, ignoring case. Lists of different lengths
     * differ at once.
     */
    private static boolean areKeywordsEqual(List<String> oldKeywords, List<String> newKeywords) {
        if (oldKeywords.size() != newKeywords.size()) {
            return false;
        }

        for (int i = 0; i < oldKeywords.size(); ++i) {
            if (!oldKeywords.get(i).equalsIgnoreCase(newKeywords.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Android uses the app location URL and Desktop the JAR location URL. Any other platform gets
     * null, which turns off the URL check in needsRestart.
     */
    private String getAppLocationUrl(AppDefinition app) {
        String appLocationUrl = null;
        switch (_platform) {
            case Android:
                appLocationUrl = app.getAppLocationUrl();
                break;
            case Desktop:
                appLocationUrl = app.getJarAppLocationUrl();
                break;
        }
        return appLocationUrl;
    }

    private boolean needsRestart(Collection<Asset> oldAssets, Collection<Asset> newAssets) {
        return !_assetComparer.areEqual(oldAssets, newAssets);
    }

    /**
     * Resets the play counts of assets that are new or whose schedule changed. For each new app:
     * if the old schedule lacks it, every asset resets. Otherwise an asset resets when its id is
     * new, or when both versions have a schedule and the activation date, expiration date or
     * expiration count differ. An asset whose schedule appeared or vanished keeps its count.
     */
    private void resetAssetPlayCounts(AppSchedule oldSchedule, AppSchedule newSchedule) {
        for (AppDefinition newApp : newSchedule.getApps()) {
            AppDefinition oldApp;

            if (oldSchedule != null) {
                oldApp = oldSchedule.findAppByAppId(newApp.getAppId());
            } else {
                oldApp = null;
            }

            if (oldApp != null) {
                Map<String, Asset> oldAssetMap = new HashMap<>();
                for (Asset oldAsset : oldApp.getAssets()) {
                    oldAssetMap.put(oldAsset.getId(), oldAsset);
                }

                for (Asset newAsset : newApp.getAssets()) {
                    Asset oldAsset = oldAssetMap.get(newAsset.getId());

                    if (oldAsset == null) {
                        resetPlayCount(newAsset);
                        continue;
                    }

                    AssetSchedule oldAssetSchedule = oldAsset.getSchedule();
                    AssetSchedule newAssetSchedule = newAsset.getSchedule();
                    if (oldAssetSchedule != null && newAssetSchedule != null) {
                        // The dates are compared by value, so equal dates held in different
                        // objects keep the count.
                        if (ObjectUtils.notEqual(oldAssetSchedule.getActivationDate(), newAssetSchedule.getActivationDate()) ||
                                ObjectUtils.notEqual(oldAssetSchedule.getExpirationDate(), newAssetSchedule.getExpirationDate()) ||
                                (oldAssetSchedule.getExpirationCount() != newAssetSchedule.getExpirationCount())) {
                            resetPlayCount(newAsset);
                        }
                    }
                }
            } else {
                for (Asset asset : newApp.getAssets()) {
                    resetPlayCount(asset);
                }
            }
        }
    }

    /**
     * Clears both the count on the asset object and the one the play counter keeps under the asset
     * id.
     */
    private void resetPlayCount(Asset asset) {
        asset.resetPlayCount();
        _assetPlayCounter.clear(asset.getId());
    }

    /**
     * Merges app info into a copy of the current schedule and applies it like a newly loaded
     * schedule. Known apps get their URL, icon, flags and scheduling. Unknown ids may instead
     * update the zoning host URL, a ticker app or a banner app.
     */
    public void onAppInfosLoaded(final List<AppInfoData> appInfos) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                _log.info("App infos loaded.");

                AppSchedule newSchedule = _schedule.copy();

                for (AppInfoData appInfo : appInfos) {
                    AppDefinition app = newSchedule.findAppByAppId(appInfo.getAppId());
                    if (app != null) {
                        // Web page extensions only get a new app URL when one is already set.
                        // Other apps get the platform's location URL, matching getAppLocationUrl.
                        if (appInfo.isWebpageExtension()) {
                            if (app.getData().getAppUrl() != null) {
                                app.getData().setAppUrl(appInfo.getAppUrl());
                            }
                        } else {
                            switch (_platform) {
                                case Android:
                                    app.getData().setAppLocationUrl(appInfo.getAppUrl());
                                    break;
                                case Desktop:
                                    app.getData().setJarAppLocationUrl(appInfo.getAppUrl());
                                    break;
                            }
                        }
                        app.getData().setAppIconResourceUrl(appInfo.getIconUrl());
                        app.getData().setIsWebpageExtension(appInfo.isWebpageExtension());
                        app.getData().setHasGraphics(appInfo.hasGraphics());
                        app.getData().setAppScheduling(appInfo.getScheduling());
                    } else {
                        ZoningData zoningData = newSchedule.getZoning();
                        if (zoningData != null) {
                            // The id "zoning" sets the host URL, and a change there leads to a
                            // shutdown in onScheduleLoaded. Otherwise the first ticker, the second
                            // ticker or a banner app with this id is updated. In this else-if
                            // chain, banners are only searched when neither ticker matches.
                            if ("zoning".equals(appInfo.getAppId())) {
                                zoningData.Url = appInfo.getAppUrl();
                            } else if (zoningData.Ticker != null && zoningData.Ticker.App.AppId.equals(appInfo.getAppId())) {
                                updateZoningApp(zoningData.Ticker.App, appInfo);
                            } else if (zoningData.Ticker2 != null && zoningData.Ticker2.App.AppId.equals(appInfo.getAppId())) {
                                updateZoningApp(zoningData.Ticker2.App, appInfo);
                            } else if (zoningData.Banner != null) {
                                for (ZoningBannerAppData appData : zoningData.Banner.Apps) {
                                    if (appData.App.AppId.equals(appInfo.getAppId())) {
                                        updateZoningApp(appData.App, appInfo);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }

                // onScheduleLoaded posts again, so the new schedule is applied in a later
                // dispatcher task.
                onScheduleLoaded(newSchedule);
            }
        }, "onAppInfosLoaded");
    }

    /**
     * Copies the URL, icon URL and scheduling of a zoning app from its app info.
     */
    private static void updateZoningApp(ZoningAppData app, AppInfoData appInfo) {
        app.Url = appInfo.getAppUrl();
        app.IconUrl = appInfo.getIconUrl();
        app.Scheduling = appInfo.getScheduling();
    }

    // endregion

    // region Switching

    @Subscribe
    public void onAppStateChanged(final AppStateChangedEvent stateChangedEvent) {
        // Bus entry point. The state change is handled on the dispatcher, in a task labelled with
        // the state.
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                doOnAppStateChanged(stateChangedEvent);
            }
        }, String.format("onAppStateChanged(%s)", stateChangedEvent.getState()));
    }

    /**
     * Handles a state change on the calling thread, without posting, so it takes effect before
     * this method returns.
     */
    public void onAppStateChangedDirect(AppStateChangedEvent stateChangedEvent) {
        _log.info("onAppStateChanged(%s)", stateChangedEvent.getState());
        doOnAppStateChanged(stateChangedEvent);
    }

    /**
     * Ignores events from a disposed status listener, without an app id, or from apps not in the
     * schedule, then routes by state. RoundFinished hides the app as if it had asked to, switching
     * inline rather than in a posted task.
     */
    private void doOnAppStateChanged(AppStateChangedEvent stateChangedEvent) {
        AppStatusListener listener = stateChangedEvent.getAppStatusListener();
        if (listener == null || !listener.isDisposed()) {
            HostedGame game = stateChangedEvent.getGame();
            String appId = stateChangedEvent.getAppId();
            if (appId == null) {
                _log.error("Received app state change '%s' from app without an app id.", stateChangedEvent.toString());
                return;
            }
            AppDefinition app = _schedule.findAppByAppId(appId);
            if (app == null) {
                _log.error("[%s] Received app state change '%s' from unknown app.", appId, stateChangedEvent.toString());
                return;
            }

            AppState state = stateChangedEvent.getState();
            switch (state) {
                case Error:
                    onAppError(app);
                    break;
                case Loaded:
                    onAppLoaded(app, game, stateChangedEvent.getInfo());
                    break;
                case Ready:
                    onAppReady(app);
                    break;
                case Finished:
                    onAppFinished(app);
                    break;
                case Unloaded:
                    onAppUnloaded(app);
                    break;
                case RoundFinished:
                    doRequestHide(appId, true);
                    break;
                default:
                    _log.error("Unhandled app state change [%s].", stateChangedEvent.toString());
            }
        }
    }

    /**
     * Builds the asset pipeline for a loaded app: an AppStarter tied to this launcher, a
     * FutureAssetTaskManager and an InternalAssetProvider. Native apps with graphics download each
     * asset's resources, priority assets first. Web apps with graphics under a zoning host let the
     * host download them. All other apps add their assets directly.
     */
    private void onAppLoaded(AppDefinition app, HostedGame game, String rootPath) {
        String appId = app.getAppId();
        String appName = app.getName();
        _log.debug(String.format("AppLoaded AppName=%s AppId=%s", appName, appId));

        IAppStarter starter = new AppStarter(this, appId, game, rootPath);
        FutureAssetTaskManager futureAssetTaskManager = new FutureAssetTaskManager(starter, _dispatcher, _log);
        InternalAssetProvider assetProvider = new InternalAssetProvider(starter, futureAssetTaskManager, _dispatcher, _log);
        List<Asset> assets = app.getAssets();
        if (app.hasGraphics()) {
            if (app.getKind() == AppKind.Native) {
                AssetResourceDownloader downloader = new AssetResourceDownloader(starter, _downloadService, assetProvider, _settings, _log);
                for (Asset asset : assets) {
                    if (asset.isPriority()) {
                        downloader.downloadResource(asset);
                    }
                }
                for (Asset asset : assets) {
                    if (!asset.isPriority()) {
                        downloader.downloadResource(asset);
                    }
                }
            } else if (_zoningHost != null) {
                _zoningHost.downloadResources(appId, starter, assetProvider, assets);
            } else {
                assetProvider.add(assets);
            }
        } else {
            assetProvider.add(assets);
        }
    }

    /**
     * Marks the app Ready and resets the schedule's play statistics. A web app with a valid
     * priority asset, while no alert plays, gets that page as current page and is pushed to the
     * queue front with force. Any other app registers a future priority asset if it is web based,
     * and a next app is queued if needed.
     */
    private void onAppReady(AppDefinition app) {
        String appId = app.getAppId();

        if (app.getInstance().getState() != AppState.Ready) {
            _log.info("[%s] App is ready.", appId);

            app.getInstance().setState(AppState.Ready);
        } else {
            _log.error(String.format("[%s] This should never happen. The app was 'Ready' already.", appId));
        }

        _schedule.resetPlayStatistics();

        if (app.isWebBased()) {
            if (hasValidPriorityAsset(app) && !_isAlertAppPlaying) {
                AppInstance appInstance = app.getInstance();
                IWebPageController page = getNextPage(app, appInstance);
                appInstance.setCurrentPage(page);
                _log.info("[%s] Switching to app because it has valid priority assets.", app.getAppId());
                prepareNextApp(app, true, true);
            } else {
                setFuturePriorityAsset(app);
                prepareNextAppIfNecessary();
            }
        } else {
            prepareNextAppIfNecessary();
        }
    }

    private static boolean hasValidPriorityAsset(AppDefinition app) {
        return app.getInstance().getServiceProvider().getWebAssetProvider().hasValidPriorityAsset();
    }

    private static void setFuturePriorityAsset(AppDefinition app) {
        app.getInstance().getServiceProvider().getWebAssetProvider().setFuturePriorityAsset();
    }

    private boolean switchToNextApp() {
        return switchToNextApp(true);
    }

    /**
     * Switches only to the head of the queue, and only when it is ready to show and touch mode is
     * off. Otherwise nothing changes and false is returned. With waitForSwitch false, the switch
     * runs in a later dispatcher task, but the app leaves the queue and true is returned at once.
     */
    private boolean switchToNextApp(boolean waitForSwitch) {
        logApps("switchToNextApp");
        boolean switched = false;
        if (_nextApps.isEmpty()) {
            _log.info("[%s] Cannot switch to next app, because next apps list is empty.", getCurrentAppId());
        } else {
            final AppDefinition nextApp = _nextApps.get(0);

            if (isAppReadyToShow(nextApp) && !_touchManager.isTouchMode()) {
                _nextApps.remove(0);
                if (waitForSwitch) {
                    switchToApp(nextApp);
                } else {
                    _dispatcher.post(new Runnable() {
                        @Override
                        public void run() {
                            switchToApp(nextApp);
                        }
                    });
                }
                switched = true;
            }
        }
        return switched;
    }

    /**
     * Describes the queue for logs, such as "(AppId: a, current: <page id> Loaded)" for each app,
     * or "none" when it is empty.
     */
    private String getNextAppsAsString() {
        StringBuilder builder = new StringBuilder();
        for (AppDefinition nextApp : _nextApps) {
            if (builder.length() != 0) {
                builder.append(", ");
            }
            builder.append("(AppId: ").append(nextApp.getAppId());

            AppInstance appInstance = nextApp.getInstance();
            IWebPageController currentPage = appInstance.getCurrentPage();
            if (currentPage != null) {
                builder.append(", current: ");
                logPage(currentPage, builder);
            }

            IWebPageController nextPage = appInstance.getNextPage();
            if (nextPage != null) {
                builder.append(", next: ");
                logPage(nextPage, builder);
            }

            builder.append(")");
        }
        if (builder.length() == 0) {
            builder.append("none");
        }
        return builder.toString();
    }

    private static void logPage(IWebPageController page, StringBuilder builder) {
        builder.append(page.getFullId());
        builder.append(" ");
        builder.append(page.getState().name());
    }

    /**
     * Native apps are always ready to show, and web apps are ready when their current page reports
     * isReadyToShow. appIsReady uses a different test: the page's view and state.
     */
    private static boolean isAppReadyToShow(AppDefinition app) {
        boolean isAppReadyToShow = false;
        switch (app.getKind()) {
            case Native:
                isAppReadyToShow = true;
                break;
            case WebSdk:
            case WebPage:
                IWebPageController currentPage = app.getInstance().getCurrentPage();
                if (currentPage != null && currentPage.isReadyToShow()) {
                    isAppReadyToShow = true;
                } else {
                    isAppReadyToShow = false;
                }
                break;
        }
        return isAppReadyToShow;
    }

    /**
     * Gets a web app ready on screen. It arms the current page's duration timer and reloads the
     * page if it is cached. Unless a next page exists or this is the alert app, it then picks and
     * prepares the next page ahead of the next switch.
     */
    private void prepareAppForShow(AppDefinition app) {
        if (app.getKind() != AppKind.Native) {
            AppInstance appInstance = app.getInstance();
            IWebPageController currentPage = appInstance.getCurrentPage();

            setPageDurationTimer(currentPage);

            if (_cachedPages.containsKey(currentPage.getAssetId())) {
                currentPage.reloadIfNeeded();
            }

            IWebPageController nextPage = appInstance.getNextPage();
            if (nextPage == null && !AlertAppId.equals(app.getAppId())) {
                nextPage = getValidNextPage(app, appInstance);
                if (nextPage != null) {
                    // The next page is prepared when it differs from the current one, when the app
                    // reloads single assets, or when the current page has no duration. The same
                    // page with a duration is stored as next page without preparing it, and
                    // onCurrentPageFinished later decides whether to replay it.
                    if (!currentPage.equals(nextPage) || app.reloadSingleAsset() || currentPage.getDuration() <= 0) {
                        // When both pages hold video under the delay rule, the next page is only
                        // marked and is prepared once the current one is freed.
                        if (delayPagePrepare(currentPage, nextPage)) {
                            _log.info("[%s] Delaying next page prepare.", nextPage.getFullId());
                            nextPage.setPrepareDelayed(true);
                        } else {
                            preparePage(nextPage, appInstance);
                            _log.info("Setting next page to '%s'.", nextPage.getFullId());
                        }
                    }
                }

                appInstance.setNextPage(nextPage);
            }
        }
    }

    /**
     * Example: a duration of 30 sets the deadline 30 s from now. Zero or a negative duration
     * leaves _currentPageFinishedTime as it was, so callers clear it first.
     */
    private void setPageDurationTimer(IWebPageController page) {
        int duration = page.getDuration();
        _log.info("Page '%s' (%s) duration is %d.", page.getFullId(), page.getUniqueId(), duration);
        if (duration > 0) {
            _currentPageFinishedTime = Clock.now().plusSeconds(duration);
            _log.info("Current page finished timer will trigger at '%s'.", DataTypeUtils.toString(_currentPageFinishedTime));
        }
    }

    /**
     * True only when concurrent videos are off (the default), the device setting matches one
     * particular value, and both pages contain video. The second video page then waits until the
     * first is gone.
     */
    private boolean delayPagePrepare(IWebPageController currentPage, IWebPageController nextPage) {
        return !_settings.getBoolean("ConcurrentVideos", false) &&
                "odroidc2".equals(_settings.getDevice()) &&
                currentPage.containsVideo() && nextPage.containsVideo();
    }

    /**
     * Does nothing while the alert app plays. When the interval app is due, it is pushed to the
     * front without force and its time is cleared. Otherwise, and only with an empty queue, the
     * best app from getNextApp is appended.
     */
    private void prepareNextAppIfNecessary() {
        if (!_isAlertAppPlaying) {
            if (isTimeToPlayIntervalApp()) {
                prepareNextApp(_intervalApp, false, true);
                _nextIntervalAppTime = null;
            } else if (_nextApps.isEmpty()) {
                AppDefinition nextApp = getNextApp(false);
                if (nextApp != null) {
                    prepareNextApp(nextApp, false);
                }
            }
        }
    }

    private void prepareNextApp(AppDefinition app, boolean force) {
        prepareNextApp(app, force, false);
    }

    /**
     * Queues an app at the front or back and starts getting it ready. An app whose page is not
     * loaded is prepared, unless the call is not forced and the video delay applies, in which case
     * its page is only marked delayed. An app that is already ready is switched to at once when
     * nothing is on screen or a switch is overdue.
     */
    private void prepareNextApp(AppDefinition app, boolean force, boolean pushToFront) {
        if (pushToFront) {
            _nextApps.add(0, app);
        } else {
            _nextApps.add(app);
        }
        logApps("prepareNextApp");

        if (!appIsReady(app)) {
            if (!force && delayNextAppPrepare(app)) {
                IWebPageController nextPage = app.getInstance().getCurrentPage();
                assert (nextPage != null);
                _log.info("[%s] Delaying next page prepare.", nextPage.getFullId());
                nextPage.setPrepareDelayed(true);
            } else {
                prepareApp(app.getInstance());
            }
        } else if (_currentApp == null || _mustSwitch) {
            switchToNextApp();
        }
    }

    /**
     * Native apps are always ready. A web app is ready when its current page has a view and is
     * Loaded or OnScreen, and a web app without a current page is not.
     */
    private static boolean appIsReady(AppDefinition app) {
        boolean appIsReady = false;
        switch (app.getKind()) {
            case Native:
                appIsReady = true;
                break;
            case WebSdk:
            case WebPage:
                IWebPageController currentPage = app.getInstance().getCurrentPage();
                if (currentPage != null) {
                    WebPageState currentPageState = currentPage.getState();
                    if (currentPage.getView() != null && (currentPageState == WebPageState.Loaded || currentPageState == WebPageState.OnScreen)) {
                        appIsReady = true;
                    } else {
                        appIsReady = false;
                    }
                }
                break;
        }
        return appIsReady;
    }

    /**
     * The video delay only applies against the page currently on screen. With no current app or
     * page, there is nothing to wait for.
     */
    private boolean delayNextAppPrepare(AppDefinition app) {
        boolean delay = false;
        if (_currentApp != null) {
            IWebPageController currentPage = _currentApp.getInstance().getCurrentPage();
            if (currentPage != null) {
                IWebPageController nextPage = app.getInstance().getCurrentPage();
                assert (nextPage != null);

                delay = delayPagePrepare(currentPage, nextPage);
            }
        }
        return delay;
    }

    /**
     * Picks the app furthest behind its impression share. Candidates are not current, not queued,
     * below the error limit unless includeErrorApps, not time-triggered, playable, triggered by
     * default, and able to get a valid current page. The first candidate with the largest gap wins
     * ties, and null is returned when none qualify.
     */
    private AppDefinition getNextApp(boolean includeErrorApps) {
        int secondsPlayed = _schedule.getSecondsPlayed();
        AppDefinition nextApp = null;
        double nextAppDiffFromPerfectPct = 0;

        for (AppDefinition app : _schedule.getApps()) {
            if (_currentApp != app &&
                    !_nextApps.contains(app) &&
                    (includeErrorApps || app.getInstance().getErrorCount() < MaxAppErrorCount) &&
                    !app.isTriggeredByTime() &&
                    canPlay(app) &&
                    app.isTriggeredByDefault() &&
                    ensureHasValidCurrentAsset(app)) {

                double diff = getAppPctDiff(app, secondsPlayed);
                if (nextApp == null || diff > nextAppDiffFromPerfectPct) {
                    nextApp = app;
                    nextAppDiffFromPerfectPct = diff;
                }
            }
        }

        return nextApp;
    }

    /**
     * Playable means Ready, and either online or able to work offline.
     */
    private boolean canPlay(AppDefinition app) {
        return app.getInstance().getState() == AppState.Ready &&
                (_isConnected || app.canWorkOffline());
    }

    /**
     * For web apps, drops a current page whose asset is no longer valid and builds one from the
     * next asset, keeping the new page on the instance. Returns false when no page can be had.
     * Native apps always pass.
     */
    private boolean ensureHasValidCurrentAsset(AppDefinition app) {
        boolean hasValid = true;
        if (app.getKind() != AppKind.Native) {
            AppInstance appInstance = app.getInstance();
            IWebPageController currentPage = appInstance.getCurrentPage();
            if (currentPage != null && !currentPage.getAsset().isValid()) {
                currentPage = null;
                appInstance.setCurrentPage(null);
            }

            if (currentPage == null) {
                currentPage = getNextPage(app, appInstance);
                if (currentPage != null) {
                    appInstance.setCurrentPage(currentPage);
                }
            }

            if (currentPage == null) {
                hasValid = false;
            }
        }
        return hasValid;
    }

    /**
     * Target share minus played share, in percent. Example: 200 s played in total and 50 s by this
     * app give 25%, so a share of 40 leaves a gap of 15. Before anything has played, the gap is
     * the full share.
     */
    private static double getAppPctDiff(AppDefinition app, int secondsPlayed) {
        double playedPct = secondsPlayed > 0
                ? (double) (app.getInstance().getSecondsPlayed() * 100) / secondsPlayed
                : 0;
        return app.getPctImpressions() - playedPct;
    }

    private void logApps(String methodName) {
        _log.info("[%s] Current app: %s, next apps: %s.", methodName, getCurrentAppId(), getNextAppsAsString());
    }

    /**
     * Prepares the instance's current page, which the caller must have set.
     */
    private void prepareApp(AppInstance appInstance) {
        IWebPageController currentPage = appInstance.getCurrentPage();
        assert (currentPage != null);
        preparePage(currentPage, appInstance);
    }

    private IWebPageController getNextPage(AppDefinition app, AppInstance appInstance) {
        IWebPageController page = null;
        Asset asset = getNextAsset(appInstance);
        if (asset != null) {
            page = createPageController(asset, app);
        }
        return page;
    }

    /**
     * Fetching the next asset may change the app's interrupt flag, so the flag is saved and
     * restored around the call. Choosing a page ahead of time then does not change whether the app
     * may be interrupted now.
     */
    private static Asset getNextAsset(AppInstance appInstance) {
        IServiceProvider serviceProvider = appInstance.getServiceProvider();
        boolean canInterrupt = serviceProvider.getAppStatusListener().canInterrupt();
        Asset nextAsset = serviceProvider.getWebAssetProvider().getNext();
        serviceProvider.getAppStatusListener().setCanInterrupt(canInterrupt);
        return nextAsset;
    }

    /**
     * Clears the delay mark, gives the page a view from the web core with the app's service
     * provider and event listener, and loads it. For the first web SDK page, while the zoning host
     * is still loading and nothing is current, the shared zoning game is put on screen early with
     * the host's view.
     */
    private void preparePage(IWebPageController page, AppInstance appInstance) {
        page.setPrepareDelayed(false);
        setViewOnPage(page, appInstance);
        page.load();

        if (page.getApp().getKind() == AppKind.WebSdk &&
                _zoningHost != null && _zoningHost.getState() == ZoningHostState.Loading &&
                _currentApp == null) {
            _log.info("First time loading of the zoning host. Showing on screen early.");
            _zoningHostGame.setWebView(_zoningHost.getView());
            switchToGame(_zoningHostGame, null);
        }
    }

    private void setViewOnPage(IWebPageController page, AppInstance appInstance) {
        page.setView(_webCore, appInstance.getServiceProvider(), appInstance.getEventListener());
    }

    /**
     * Public entry point that runs the after-switch work on the dispatcher.
     */
    public void onAppResume() {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                onAppResumeUnsafe();
            }
        });
    }

    /**
     * After a switch: readies the current app's pages, logs and posts the AppSwitched metric
     * (value "none" when nothing plays), and queues a next app if needed. switchToApp also calls
     * it directly when switching to no app.
     */
    private void onAppResumeUnsafe() {
        if (_currentApp != null) {
            prepareAppForShow(_currentApp);
        }

        String appId = getCurrentAppId();
        _log.info("Switched to app '%s'.", appId);
        _metricProvider.post(MetricCategory.Apps, AppSwitched, appId);

        prepareNextAppIfNecessary();
    }

    /**
     * Called when a page finished loading; decides whether to show it now. For the current app's
     * next page, it switches when a switch is overdue, the page must show immediately, or it moves
     * to a priority page. For the queue head's current page, it switches when nothing plays, a
     * switch is overdue, the page must show immediately, or it is a priority page. If nothing
     * switched, the next pending social action runs.
     */
    @Override
    public void onPagePrepared(final IWebPageController page) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                // While a social item page is being prepared, only that page is handled.
                if (_socialItemPageBeingPrepared == null || page == _socialItemPageBeingPrepared) {
                    // Either the current app can be interrupted, a switch is overdue, or no app
                    // or page is on screen (as when an alert arrives before the first app shows).
                    if (canInterruptCurrentApp() || _mustSwitch || _currentApp == null || _currentApp.getInstance().getCurrentPage() == null) {
                        boolean switched = false;
                        if (_currentApp != null && page == _currentApp.getInstance().getNextPage()) {
                            AppDefinition app = page.getApp();
                            AppInstance appInstance = app.getInstance();
                            if (_mustSwitch || page.showImmediately() || isSwitchToPriority(appInstance.getCurrentPage(), page)) {
                                switchToNextAsset(appInstance, app);
                                switched = true;
                            }
                        } else if (!_nextApps.isEmpty() && page == _nextApps.get(0).getInstance().getCurrentPage() &&
                                (_currentApp == null || _mustSwitch || page.showImmediately() || page.isPriority())) {
                            switchToNextApp();
                            switched = true;
                        }
                        if (!switched) {
                            prepareNextSocialItem();
                        }
                    } else {
                        // The current app keeps the screen, and the page no longer counts as the
                        // social item being prepared.
                        _log.info("[%s] Current app is still running.", page.getFullId());
                        _socialItemPageBeingPrepared = null;
                    }
                }
            }
        }, String.format("onPagePrepared(%s)", page.getFullId()));
    }

    /**
     * True only for a move from a normal page to a priority page.
     */
    private static boolean isSwitchToPriority(IWebPageController currentPage, IWebPageController nextPage) {
        return !currentPage.isPriority() && nextPage.isPriority();
    }

    /**
     * A page that took too long to load is removed from the cache, disposed with destroy set, and
     * then handled as an error.
     */
    @Override
    public void onPageLoadTimeout(final IWebPageController page) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                disposePage(page, true, true);
                onPageErrorUnsafe(page);
            }
        });
    }

    /**
     * Marks the failed page NotLoaded, drops it from the cache and disposes it before handling the
     * error.
     */
    @Override
    public void onPageError(final IWebPageController page) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                page.setState(WebPageState.NotLoaded);
                forceDisposePage(page);
                onPageErrorUnsafe(page);
            }
        }, String.format("onPageError(%s)", page.getFullId()));
    }

    /**
     * Recovers from a page that failed. While a social item page is being prepared, errors of
     * other pages are ignored, and an error of that page first moves on to the next pending social
     * action. If the current page failed, the current app is left. If the current app's next page
     * failed, it is rebuilt. If a queued app's page failed, the app is replaced, retried or
     * dropped.
     */
    private void onPageErrorUnsafe(IWebPageController page) {
        String appId = page.getApp().getAppId();
        AppDefinition app = _schedule.findAppByAppId(appId);

        if (app == null) {
            _log.error("[%s] App is not in the schedule anymore. Ignoring onPageError.", appId);
            return;
        }

        if (_socialItemPageBeingPrepared != null) {
            if (page != _socialItemPageBeingPrepared) {
                return;
            }

            _log.info("[%s] Social item being prepared had an error.", page.getFullId());
            prepareNextSocialItem();

            if (_socialItemPageBeingPrepared != null) {
                // Another social item page is being prepared now, so this error is ignored
                return;
            }
        }

        _log.info("[%s] Page could not be prepared.", page.getFullId());

        AppInstance appInstance = app.getInstance();

        if (app == _currentApp) {
            IWebPageController currentPage = appInstance.getCurrentPage();
            if (currentPage == page) {
                _log.info("[%s] Current page could not be prepared.", currentPage.getFullId());
                appInstance.setCurrentPage(null);
                switchToNextAppOrNoApp();
            } else {
                IWebPageController nextPage = appInstance.getNextPage();
                if (page == nextPage) {
                    _log.info("[%s] Page is current app's next page. Clearing it.", page.getFullId());
                    appInstance.setNextPage(null);

                    // With no other app to switch to, a new next page is taken from the asset
                    // rotation, keeping the failed page's show-immediately flag. With no page
                    // left, the screen goes to no app.
                    if (_nextApps.isEmpty()) {
                        _log.debug("There are no apps to switch to, prepare the next page again.");
                        boolean showImmediately = nextPage.showImmediately();
                        nextPage = getValidNextPage(app, appInstance);
                        if (nextPage != null) {
                            nextPage.setShowImmediately(showImmediately);
                            appInstance.setNextPage(nextPage);
                            _log.info("[%s] Preparing new next page.", nextPage.getFullId());
                            preparePage(nextPage, appInstance);
                        } else {
                            _log.info("No next page found. Switching to no content.");
                            switchToApp(null);
                        }
                    }
                }
            }
        } else if (_nextApps.contains(app)) {
            // Each failure counts towards MaxAppErrorCount, which takes the app out of normal
            // selection.
            appInstance.incErrorCount();

            IWebPageController currentPage = appInstance.getCurrentPage();
            if (page == currentPage) {
                // If it is the only queued app, it is replaced by the best healthy app. Failing
                // that, it is replaced by the best app including error apps, when the failing app
                // cannot play or the other app has fewer errors. Failing that, it stays queued and
                // its page is retried in 30 s. When other apps are queued, it is just removed.
                if (_nextApps.size() == 1) {
                    AppDefinition nextApp = getNextApp(false);
                    _nextApps.remove(app);
                    if (nextApp != null) {
                        _log.info("[%s] Replacing app with another one (%s).", appId, nextApp.getAppId());
                        prepareNextApp(nextApp, true);
                    } else {
                        nextApp = getNextApp(true);
                        if (nextApp != null && (
                                !canPlay(app) || nextApp.getInstance().getErrorCount() < appInstance.getErrorCount())) {
                            _log.info("[%s] Replacing app with another marginally better one (%s, error count: %d).",
                                    appId, nextApp.getAppId(), nextApp.getInstance().getErrorCount());
                            prepareNextApp(nextApp, true);
                        } else if (canPlay(app)) {
                            _log.info("[%s] We'll try to reload the app in 30s.", page.getFullId());
                            // Before the retry, the page gets the next social item, so it does not
                            // retry with the same data.
                            moveToNextSocialItemOnPage(page);
                            _nextApps.add(app);
                            // The 30 s wait runs on a ThreadUtils thread, and the retry itself is
                            // posted to _dispatcher with the other events here.
                            ThreadUtils.run(new Runnable() {
                                @Override
                                public void run() {
                                    _dispatcher.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            _log.info("[%s] Trying to reload app.", page.getFullId());
                                            prepareApp(app.getInstance());
                                        }
                                    });
                                }
                            }, Duration.standardSeconds(30));
                        }
                    }
                } else {
                    _nextApps.remove(app);
                }
                logApps("onPageError");
            }
        }
    }

    /**
     * Gives the page the next item from its asset's social provider. Pages without a provider, or
     * whose provider has no next item, keep their data.
     */
    private void moveToNextSocialItemOnPage(IWebPageController page) {
        SocialItemProvider provider = _socialItemsByAssetId.get(page.getAsset().getId());
        if (provider != null) {
            JsonNode item = provider.getNextItem();
            if (item != null) {
                page.getTrigger().setData(item);
            }
        }
    }

    /**
     * Called when a page reports it finished. A page not on screen is ignored, except pages in the
     * zoning host, which are handled as errors. Only the current app's current page counts;
     * anything else is logged and dropped.
     */
    @Override
    public void onPageFinished(final IWebPageController page) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (page.getState() != WebPageState.OnScreen) {
                    // For pages hosted in zoning, this is treated like a page error
                    if (page.isHostedInZoning()) {
                        _log.info("[%s] Calling onPageError because page is %s.",
                                page.getFullId(), page.getState().name());
                        page.setState(WebPageState.NotLoaded);
                        forceDisposePage(page);
                        onPageErrorUnsafe(page);
                    }
                    return;
                }

                AppDefinition app = _currentApp;

                if (app == null) {
                    _log.error("[%s] onPageFinished, but current app is null.", page.getFullId());
                    return;
                }

                AppInstance appInstance = app.getInstance();
                IWebPageController currentPage = appInstance.getCurrentPage();
                if (currentPage != page) {
                    _log.error("[%s] Ignoring onPageFinished because it's not the current page %s.",
                            page.getFullId(), currentPage != null ? currentPage.getFullId() : "null");
                    return;
                }

                onCurrentPageFinished(app, appInstance, true);
            }
        }, String.format("onPageFinished(%s)", page.getFullId()));
    }

    /**
     * Decides what follows the current page, whether it ended itself (explicitFinish) or by its
     * timer. In touch mode nothing happens. Otherwise the play is recorded first. The alert app
     * moves on to the next alert, and a due interval app is put in front. Any other app keeps
     * playing with its next page, replays or changes the same page, or hands over to the queue.
     */
    private void onCurrentPageFinished(AppDefinition app, AppInstance appInstance, boolean explicitFinish) {
        _currentPageFinishedTime = null;

        // Touch keeps the current page on screen. The timer was already cleared above, so it will
        // not fire again.
        if (_touchManager.isTouchMode()) {
            return;
        }

        // The asset counts as played this round, and its play count rises both on the asset and in
        // the play counter.
        IWebPageController currentPage = appInstance.getCurrentPage();
        appInstance.addPlayedAsset(currentPage.getAssetId());

        Asset asset = currentPage.getAsset();
        asset.incPlayCount();
        _assetPlayCounter.inc(asset.getId());

        if (AlertAppId.equals(app.getAppId())) {
            onAlertAppPageFinished(currentPage);
        } else if (isTimeToPlayIntervalApp()) {
            _nextIntervalAppTime = null;

            // A native interval app is put in front and switched to now. A web interval app shows
            // immediately once its page is prepared.
            if (_intervalApp.getKind() == AppKind.Native) {
                _nextApps.add(0, _intervalApp);
                switchToNextApp();
            } else {
                _intervalApp.getInstance().getCurrentPage().setShowImmediately(true);
                prepareNextApp(_intervalApp, false, true);
            }
        } else {
            // keepPlaying says whether the current app stays. The next asset is looked up again
            // only when the app stays, does not reload single assets, and its next page is the
            // same page as now, to tell a replay from a change.
            boolean keepPlaying = keepPlaying(app, appInstance);
            IWebPageController nextPage;
            if (!keepPlaying || app.reloadSingleAsset()) {
                // Not keeping this app's page, or it needs to be reloaded
            } else {
                nextPage = appInstance.getNextPage();
                if (!currentPage.equals(nextPage)) {
                    // Next page is a different page
                } else {
                    // With no asset left, the app hands over. The same asset loops when the page
                    // has no duration, closes after an explicit hide, and otherwise replays with a
                    // fresh timer. Another asset gets a new next page that shows immediately once
                    // prepared.
                    Asset nextAsset = getNextAsset(appInstance);
                    if (nextAsset == null) {
                        _log.info("Switching to next app, because next asset is null.");
                        keepPlaying = false;
                        disposePageIfNeeded(nextPage);
                        appInstance.setNextPage(null);
                    } else if (currentPage.getAssetId().equals(nextAsset.getId())) {
                        // Next asset is the same as current asset
                        if (currentPage.getDuration() <= 0) {
                            // Same asset will loop
                        } else if (explicitFinish) {
                            // An explicit hide of a timed page that would replay removes the page
                            // entirely and moves on.
                            _log.info("[%s] Current page explicitly called 'hide'", currentPage.getFullId());
                            forceDisposePage(currentPage);
                            appInstance.setCurrentPage(null);
                            switchToNextAppOrNoApp();
                            return;
                        } else {
                            keepPlayingCurrentPage(currentPage);
                            return;
                        }
                    } else {
                        disposePageIfNeeded(nextPage);
                        nextPage = createPageController(nextAsset, app);
                        nextPage.setShowImmediately(true);
                        _log.info("[%s] New next page.", nextPage.getFullId());
                        appInstance.setNextPage(nextPage);

                        // The new page may need to wait for the video on screen, so
                        // prepareDelayedPage frees the current page first.
                        if (delayPagePrepare(currentPage, nextPage)) {
                            prepareDelayedPage(appInstance, currentPage, nextPage);
                        } else {
                            preparePage(nextPage, appInstance);
                        }
                        return;
                    }
                }
            }

            _log.info("[%s] Current page is finished. Keep playing: %b.", currentPage.getFullId(), keepPlaying);

            // If the app stays, a delayed next page is prepared in place of the current one;
            // otherwise the prepared next page is switched to. If the app leaves, with an empty
            // queue, or a queue head that is not ready and not delayed, _mustSwitch waits for the
            // next prepared page. A delayed head is prepared now, and a ready head is switched to.
            if (keepPlaying) {
                nextPage = appInstance.getNextPage();
                if (nextPage.isPrepareDelayed()) {
                    prepareDelayedPage(appInstance, currentPage, nextPage);
                } else {
                    switchToNextAsset(appInstance, app);
                }
            } else if (_nextApps.isEmpty()) {
                _mustSwitch = true;
            } else {
                AppDefinition nextApp = _nextApps.get(0);
                if (!isAppReadyToShow(nextApp)) {
                    nextPage = nextApp.getInstance().getCurrentPage();
                    if (nextPage != null && nextPage.isPrepareDelayed()) {
                        prepareDelayedPage(appInstance, currentPage, nextPage);
                    } else {
                        _log.info("Next app is not ready to show. Waiting for next app.");
                        _mustSwitch = true;
                    }
                } else {
                    switchToNextAppOrNoApp();
                }
            }
        }
    }

    /**
     * Converts a JSON tree to a value. Any failure is logged and gives null.
     */
    private <T> T toValue(TreeNode node, Class<T> valueType) {
        T o;
        try {
            o = _mapper.treeToValue(node, valueType);
        } catch (Exception e) {
            _log.exception(e, String.format("toValue(%s)", valueType.getSimpleName()));
            o = null;
        }
        return o;
    }

    /**
     * When more alerts wait, either keeps showing the same alert (same CAP id, not updated) with a
     * fresh duration timer, or builds an event page for the next alert, prepares it to show
     * immediately as the next page, and clears the alert's updated flag. When no alert waits,
     * nothing is queued here.
     */
    private void onAlertAppPageFinished(IWebPageController currentPage) {
        CapAlert nextAlert = _alertProvider.getNextAlert();
        if (nextAlert != null) {
            CapAlert lastAlert = toValue(currentPage.getTrigger().getData(), CapAlert.class);
            if (lastAlert != null && lastAlert.getCapId().equals(nextAlert.getCapId()) &&
                    !nextAlert.isUpdated()) {
                keepPlayingCurrentPage(currentPage);
            } else {
                AppInstance appInstance = _currentApp.getInstance();
                Asset asset = getAsset(nextAlert.getAssetId(), _currentApp);
                IWebPageController page = createPageController(asset, _currentApp, new WebPageTrigger(TriggerReason.Event,
                        toObjectNode(nextAlert)), null);
                page.setShowImmediately(true);
                preparePage(page, appInstance);
                appInstance.setNextPage(page);

                if (nextAlert.isUpdated()) {
                    nextAlert.setIsUpdated(false);
                }
            }
        }
    }

    /**
     * True when the current app should move to its next page rather than hand over. A missing next
     * page means no. A next page that is not ready, not delayed and not a replay of the same timed
     * asset also means no. A priority next page means yes, and otherwise isNextAppToShow decides.
     */
    private boolean keepPlaying(AppDefinition app, AppInstance appInstance) {
        boolean keep = false;
        IWebPageController nextPage = appInstance.getNextPage();
        if (nextPage == null) {
            _log.debug("Cannot keep playing, because next page is null.");
        } else {
            final IWebPageController currentPage = appInstance.getCurrentPage();
            assert (currentPage != null);
            if (!nextPage.isReadyToShow() && !nextPage.isPrepareDelayed() && !keepPlayingSameAsset(currentPage, nextPage, app)) {
                _log.debug("Cannot keep playing, because next page (%s) is not ready to show.", nextPage.getFullId());
            } else if (nextPage.isPriority()) {
                _log.debug("Keep playing, because next page is priority.");
                keep = true;
            } else {
                keep = isNextAppToShow(app, appInstance, nextPage.getAssetId());
            }
        }
        return keep;
    }

    /**
     * Same asset, an app that does not reload single assets, and a page with a duration: the page
     * can replay without a fresh load.
     */
    private static boolean keepPlayingSameAsset(IWebPageController currentPage, IWebPageController nextPage, AppDefinition app) {
        return currentPage.getAssetId().equals(nextPage.getAssetId()) && !app.reloadSingleAsset() &&
                currentPage.getDuration() > 0;
    }

    /**
     * Returns true when the current app should keep playing. An empty queue means yes, and
     * _mustSwitch is cleared. A queue head that is not ready and not delayed means yes. An overdue
     * switch or a queued interval app means no. When the round is done, the app stays only if it
     * lags its share more than the queue head; otherwise it stays.
     */
    private boolean isNextAppToShow(AppDefinition app, AppInstance appInstance, String nextAssetId) {
        boolean shouldKeep;
        if (_nextApps.isEmpty()) {
            _log.debug("Keep playing, because there are no other apps to switch to.");
            _mustSwitch = false;
            shouldKeep = true;
        } else {
            AppDefinition nextApp = _nextApps.get(0);
            if (!isAppReadyToShow(nextApp)) {
                IWebPageController nextPage = nextApp.getInstance().getCurrentPage();
                if (nextPage == null || !nextPage.isPrepareDelayed()) {
                    _log.debug("Keep playing, because next app is not ready to show.");
                    return true;
                }
            }

            if (_mustSwitch) {
                _log.debug("Cannot keep playing, because must switch.");
                shouldKeep = false;
            } else if (nextApp == _intervalApp) {
                _log.debug("Cannot keep playing, because next app is the interval app.");
                shouldKeep = false;
            } else if (isDoneWithRound(app, appInstance, nextAssetId)) {
                int secondsPlayed = _schedule.getSecondsPlayed();
                double currentAppPctDiff = getAppPctDiff(_currentApp, secondsPlayed);
                // Example with 300 s played in total: the current app has a share of 50 and 120 s
                // played, a gap of 50 − 40 = 10. The next app has a share of 30 and 30 s played, a
                // gap of 20. Since 20 ≥ 10, the current app hands over.
                if (currentAppPctDiff <= 0) {
                    _log.debug("Cannot keep playing, because current app is done with the round.");
                    shouldKeep = false;
                } else {
                    double nextAppPctDiff = getAppPctDiff(nextApp, secondsPlayed);
                    if (nextAppPctDiff >= currentAppPctDiff) {
                        _log.debug("Cannot keep playing, because next app is %.2f%% behind schedule.", nextAppPctDiff);
                        shouldKeep = false;
                    } else {
                        _log.debug("Keep playing, because current app is %.2f%% behind schedule.", currentAppPctDiff);
                        shouldKeep = true;
                    }
                }
            } else {
                _log.debug("Keep playing, because current app isn't done with the round.");
                shouldKeep = true;
            }
        }
        return shouldKeep;
    }

    /**
     * A round ends when the play target is reached: seconds for the Duration play type, asset
     * count otherwise, where 0 means no count limit. For apps that do not reload single assets, it
     * also ends when the next asset was already played this round. Example: Duration with play
     * value 60 and 62 s played this round ends it.
     */
    private boolean isDoneWithRound(AppDefinition app, AppInstance appInstance, String nextAssetId) {
        int secondsPlayedThisRound = AppSchedule.getSecondsPlayedThisRound(app);
        int assetsPlayedThisRound = AppSchedule.getAssetsPlayedThisRound(app);
        _log.debug("App has played %s assets this round (round time: %ds).",
                assetsPlayedThisRound, secondsPlayedThisRound);

        if (app.getPlayType() == AppPlayType.Duration) {
            int avgSecondsPerRound = app.getPlayValue();
            if (secondsPlayedThisRound >= avgSecondsPerRound) {
                _log.debug("App is done with round. App's average seconds per round is %d.", avgSecondsPerRound);
                return true;
            }
        } else {
            int avgAssetsPerRound = app.getPlayValue();
            if (avgAssetsPerRound != 0 && assetsPlayedThisRound >= avgAssetsPerRound) {
                _log.debug("App is done with round. App's average assets per round is %d.", avgAssetsPerRound);
                return true;
            }
        }

        boolean hasPlayedAsset;
        if (app.reloadSingleAsset()) {
            hasPlayedAsset = false;
        } else {
            hasPlayedAsset = appInstance.hasPlayedAsset(nextAssetId);
            if (hasPlayedAsset) {
                _log.debug("App is done with round. App has already played the next asset '%s'.", nextAssetId);
            }
        }

        return hasPlayedAsset;
    }

    /**
     * Replays the current page: queues a next app if needed, rearms the duration timer, and
     * reloads the page if it is cached.
     */
    private void keepPlayingCurrentPage(IWebPageController currentPage) {
        _log.info("[%s] Keep playing the same asset.", currentPage.getFullId());

        prepareNextAppIfNecessary();

        setPageDurationTimer(currentPage);

        if (_cachedPages.containsKey(currentPage.getAssetId())) {
            currentPage.reloadIfNeeded();
        }
    }

    /**
     * Frees and clears the current page before loading the next one, which shows immediately once
     * prepared. This path is taken where two video pages may not load together.
     */
    private void prepareDelayedPage(AppInstance appInstance, IWebPageController currentPage, IWebPageController nextPage) {
        _log.info("[%s] Preparing delayed next page.", nextPage.getFullId());
        disposePageIfNeeded(currentPage);
        appInstance.setCurrentPage(null);
        nextPage.setShowImmediately(true);
        preparePage(nextPage, nextPage.getApp().getInstance());
    }

    /**
     * Moves a web app to its prepared next page. In the zoning host, this is a host transition
     * followed by pause and resume of the instance. Otherwise the instance prepares to pause and
     * the game host runs a transition on the same game. Debug info follows, and the next social
     * action runs if this page was the social item being prepared.
     */
    private void switchToNextAsset(AppInstance appInstance, AppDefinition app) {
        logApps("switchToNextAsset");
        _mustSwitch = false;
        _currentPageFinishedTime = null;
        final IWebPageController nextPage = appInstance.getNextPage();
        // The page is shown now, so the flag that let it jump in is cleared.
        nextPage.setShowImmediately(false);

        if (switchInZoningHost(app)) {
            appInstance.prepareForTransition();
            _zoningHost.transition(nextPage.getUniqueId());
            appInstance.pause();
            appInstance.resume();
        } else {
            appInstance.prepareForPause();
            switchToGameWithTransition(appInstance.getGame(), appInstance);
        }
        sendInfo(appInstance);

        checkForNextNewSocialItem(nextPage);
    }

    private void checkForNextNewSocialItem(IWebPageController pageSwitchedTo) {
        // Move to the next new social item, if needed
        if (pageSwitchedTo != _socialItemPageBeingPrepared) {
            // Another page won while a social item page was pending. The pending page is dropped
            // without running the next action.
            if (_socialItemPageBeingPrepared != null) {
                _log.error("Switched to page '%s', but social item page '%s' was being prepared.",
                        pageSwitchedTo.getFullId(), _socialItemPageBeingPrepared.getFullId());
                _socialItemPageBeingPrepared = null;
            }
        } else {
            _log.info("Switched to the new social item page being prepared (%s).", pageSwitchedTo.getFullId());
            prepareNextSocialItem();
        }
    }

    /**
     * Ends the current social item preparation and runs the next pending social action, if there
     * is one.
     */
    private void prepareNextSocialItem() {
        _socialItemPageBeingPrepared = null;
        runNextPendingSocialAction();
    }

    private void runNextPendingSocialAction() {
        if (!_pendingSocialActions.isEmpty()) {
            BaseSocialAction action = _pendingSocialActions.remove(0);
            action.run();
        }
    }

    /**
     * With touch enabled, a next page equal to the current one is skipped once so touch moves on
     * to another asset. The skipped page is disposed unless it is cached.
     */
    private IWebPageController getValidNextPage(AppDefinition app, AppInstance appInstance) {
        IWebPageController page = getNextPage(app, appInstance);
        if (appInstance.isTouchEnabled() && appInstance.getCurrentPage().equals(page)) {
            _log.info("[%s] Touch is enabled and next page is the same as current page, attempting to skip one.", app.getAppId());
            disposePageIfNeeded(page);
            page = getNextPage(app, appInstance);
        }

        return page;
    }

    public void disposePageIfNeeded(IWebPageController page) {
        disposePage(page, false, false);
    }

    public void forceDisposePage(IWebPageController page) {
        disposePage(page, true, false);
    }

    /**
     * Disposes a page unless it is cached. A cached page only loses its delay mark and stops its
     * loading timer, so it can be reused. force removes the page from the cache first, so it is
     * disposed too, and destroy is passed on to the page's dispose.
     */
    private void disposePage(IWebPageController page, boolean force, boolean destroy) {
        if (page != null) {
            IWebPageController cachedPage = _cachedPages.get(page.getAssetId());
            if (force && cachedPage != null) {
                _log.info("Forced removal of cached page '%s'.", page.getFullId());
                _cachedPages.remove(page.getAssetId());
                cachedPage = null;
            }

            if (cachedPage != null) {
                page.setPrepareDelayed(false);
                page.stopLoadingTimer();
            } else {
                page.dispose(destroy);
            }
        }
    }

    /**
     * A finished current app hands the screen on. A finished background app only changes state.
     */
    private void onAppFinished(AppDefinition app) {
        _log.info("[%s] App is finished.", app.getAppId());
        app.getInstance().setState(AppState.Finished);

        if (app == _currentApp) {
            switchToNextAppOrNoApp();
        }
    }

    /**
     * An unloaded app goes back to Loaded, drops its queued pages and leaves the queue. If it was
     * on screen, the screen moves on.
     */
    private void onAppUnloaded(AppDefinition app) {
        app.getInstance().setState(AppState.Loaded);
        clearNextAssets(app);

        if (app == _currentApp) {
            switchToNextAppOrNoApp();
        }
    }

    /**
     * Only the first error disposes the game. A repeated error still moves the screen on and
     * detaches touch if this was the touch app.
     */
    private void onAppError(AppDefinition app) {
        _log.info("[%s] App has an error.", app.getAppId());

        boolean disposeGame = false;
        AppInstance appInstance = app.getInstance();
        if (appInstance.getState() != AppState.Error) {
            appInstance.setState(AppState.Error);
            disposeGame = true;
        }

        if (app == _currentApp) {
            switchToNextAppOrNoApp();
        }

        if (_touchManager.isTouchApp(app.getAppId())) {
            _touchManager.setIsTouchMode(false);
            _touchManager.setTouchAppId(null);
        }

        if (disposeGame) {
            dispose(app, "onAppError");
        }
    }

    /**
     * When no queued app can be switched to, shows no app or the fallback app chosen in
     * switchToApp. It then prepares the queue head if its page was held back for video, since the
     * video page on screen is gone.
     */
    private void switchToNextAppOrNoApp() {
        if (!switchToNextApp()) {
            switchToApp(null);

            if (!_nextApps.isEmpty()) {
                AppInstance nextAppInstance = _nextApps.get(0).getInstance();
                IWebPageController nextAppCurrentPage = nextAppInstance.getCurrentPage();
                if (nextAppCurrentPage != null && nextAppCurrentPage.isPrepareDelayed()) {
                    _log.info("[%s] Preparing next page that was previously delayed.", nextAppCurrentPage.getFullId());
                    preparePage(nextAppCurrentPage, nextAppInstance);
                }
            }
        }
    }

    /**
     * Public blocking query from an app about to change assets. It runs on the dispatcher within
     * DefaultActionTimeout and answers false if the run does not report success. The answer
     * defaults to true. Only the current app can be told to stay, and only when no interval app is
     * queued or due. The asked asset is marked played first, so round checks count it.
     */
    public boolean isReadyToSwitch(final String appId, final String assetId, final String nextAssetId) {
        final boolean[] result = new boolean[1];
        boolean ran = _dispatcher.run(new Runnable() {
            @Override
            public void run() {
                boolean isReadyToSwitch = true;
                if (!nextAppIsIntervalApp() && !isTimeToPlayIntervalApp()) {
                    AppDefinition app = _schedule.findAppByAppId(appId);

                    if (app == _currentApp) {
                        AppInstance appInstance = app.getInstance();
                        appInstance.addPlayedAsset(assetId);

                        if (isNextAppToShow(app, appInstance, nextAssetId)) {
                            isReadyToSwitch = false;
                        } else {
                            isReadyToSwitch = true;
                        }
                    }
                }

                result[0] = isReadyToSwitch;
            }
        }, String.format("isReadyToSwitch(%s)", appId), DefaultActionTimeout);

        return ran && result[0];
    }

    private boolean nextAppIsIntervalApp() {
        return !_nextApps.isEmpty() && _nextApps.get(0) == _intervalApp;
    }

    /**
     * Due when its time has passed and it can have a valid current page; the check may build that
     * page.
     */
    private boolean isTimeToPlayIntervalApp() {
        return _nextIntervalAppTime != null &&
                Clock.now().isAfter(_nextIntervalAppTime) &&
                ensureHasValidCurrentAsset(_intervalApp);
    }

    /**
     * Online: a next app is queued if needed. Offline: queued apps that cannot play are dropped,
     * and the screen moves off the current app if it needs a connection.
     */
    @Subscribe
    public void onConnectionChanged(ConnectionChangedEvent event) {
        final boolean isOnline = event.isOnline();
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (isOnline) {
                    _log.info("Connection restored.");
                    _isConnected = true;
                    prepareNextAppIfNecessary();
                } else {
                    _log.info("Connection lost.");
                    _isConnected = false;
                    removeOnlineApps();

                    if (_currentApp != null && !_currentApp.canWorkOffline()) {
                        _log.info("[%s] Connection lost and app does not work offline.", getCurrentAppId());
                        switchToNextAppOrNoApp();
                    }
                }
            }
        }, String.format("onConnectionChanged(%b)", isOnline));
    }

    /**
     * Walks the queue backwards so removals keep the remaining indexes valid. Removed apps have
     * their pages disposed unless cached, and a replacement is queued afterwards if needed.
     */
    private void removeOnlineApps() {
        boolean atLeastOneAppRemoved = false;
        if (!_nextApps.isEmpty()) {
            for (int i = _nextApps.size() - 1; i >= 0; --i) {
                AppDefinition nextApp = _nextApps.get(i);
                if (!canPlay(nextApp)) {
                    _nextApps.remove(i);
                    resetApp(nextApp);
                    atLeastOneAppRemoved = true;
                }
            }
        }

        if (atLeastOneAppRemoved) {
            logApps("removeOnlineApps");
        }

        prepareNextAppIfNecessary();
    }

    private void resetApp(AppDefinition app) {
        _log.info("[%s] Resetting app.", app.getAppId());
        AppInstance appInstance = app.getInstance();
        disposePageIfNeeded(appInstance.getCurrentPage());
        disposePageIfNeeded(appInstance.getNextPage());
    }

    /**
     * An app asks to move to its next asset now; this runs on the caller's thread. A web app gets
     * a fresh next page that shows immediately once prepared, or hands over to the queue when no
     * asset is left. A native app runs a transition on its own game. Requests from any other app
     * than the current one are refused.
     */
    public void requestTransition(String appId) {
        if (_currentApp != null && _currentApp.getAppId().equals(appId)) {
            logApps("requestTransition");
            _mustSwitch = false;
            _currentPageFinishedTime = null;
            AppInstance appInstance = _currentApp.getInstance();
            if (_currentApp.isWebBased()) {
                IWebPageController nextPage = appInstance.getNextPage();
                if (nextPage != null) {
                    disposePageIfNeeded(nextPage);
                }
                nextPage = getNextPage(_currentApp, appInstance);
                if (nextPage == null) {
                    _log.info("[%s] No next asset for transition. Switching to next app.", getCurrentAppId());
                    appInstance.setNextPage(null);
                    _mustSwitch = true;
                    switchToNextApp();
                    return;
                }
                nextPage.setShowImmediately(true);
                _log.info("[%s] New next page.", nextPage.getFullId());
                appInstance.setNextPage(nextPage);
                if (delayPagePrepare(appInstance.getCurrentPage(), nextPage)) {
                    prepareDelayedPage(appInstance, appInstance.getCurrentPage(), nextPage);
                } else {
                    preparePage(nextPage, appInstance);
                }
            } else {
                switchToGameWithTransition(appInstance.getGame(), appInstance);
            }
        } else {
            _log.error("%s is not the current app. Transition request denied.", appId);
        }
    }

    /**
     * Disposes and resets the app's instance and loads it again. requestShow asks for the app to
     * be shown once it has initialized. Runs on the caller's thread.
     */
    public void reloadApp(String appId, boolean requestShow) {
        AppDefinition app = _schedule.findAppByAppId(appId);
        dispose(app, "reload");
        app.getInstance().reset();
        loadApp(app, requestShow);
    }

    /**
     * Completes loading: builds the service provider and a new instance, then initializes the
     * game. For web apps it also sets the event listener and asset feeds, starts the alert app if
     * alerts wait, and marks non-social apps ready. A disposed instance stops this early. A null
     * game or a failed initialize leave the instance in Error.
     */
    public void initializeApp(String appId,
                              HostedGame game,
                              String rootPath,
                              InternalAssetProvider assetProvider) {
        AppDefinition app = _schedule.findAppByAppId(appId);
        if (app == null) {
            _log.error("[%s] Could not find app in schedule.", appId);
            return;
        }

        AppInstance appInstance = app.getInstance();
        // Read from the old instance before the checks, since that instance is replaced below.
        boolean requestShow = appInstance.requestShow();

        if (appInstance.isDisposed()) {
            _log.info("[%s] Ignoring initialize, because app is disposed.", appId);
            return;
        }

        ServiceProvider provider = _serviceProviderFactory.create(
                appId,
                app.getName(),
                app.getAppUrl(),
                app.getAppIconResourceUrl(),
                rootPath,
                app.getPlayValue(),
                app.getFeeds(),
                app.getAssets(),
                this,
                assetProvider);
        AppInstance newAppInstance = new AppInstance(appId, this, provider, assetProvider.getFutureAssetTaskManager(),
                isHostedInZoning(app) ? _zoningHost : null);
        newAppInstance.setGame(game);
        app.setInstance(newAppInstance);

        if (game == null) {
            _log.error(String.format("[%s] App did not instantiate properly.", appId));
            newAppInstance.setState(AppState.Error);
            return;
        }

        newAppInstance.setState(AppState.Loaded);
        // The interval app becomes due as soon as it has loaded.
        if (app == _intervalApp) {
            _nextIntervalAppTime = Clock.now();
        }

        if (!initializeGame(game, provider, appId)) {
            newAppInstance.setState(AppState.Error);
            newAppInstance.dispose();
            return;
        }

        if (app.isWebBased()) {
            EventListener eventListener = new EventListener(app.getKind() == AppKind.WebSdk,
                    provider.getAppStatusListener(), _mapper, _log);
            newAppInstance.setEventListener(eventListener);

            connectAssetFeeds(app);

            if (AlertAppId.equals(appId)) {
                _alertLoader.load();
                CapAlert alert = _alertProvider.getNextAlert();
                if (alert != null && !_isAlertAppPlaying) {
                    startAlertApp(app, alert);
                }
            }

            // Social apps are not marked ready here
            if (!app.isSocialApp()) {
                onAppReady(app);
            }
        }

        if (requestShow) {
            requestShowDirect(appId);
        }
    }

    /**
     * Catches Throwable, so any failure thrown by the game's initialize, errors included, marks
     * the app as failed instead of escaping.
     */
    private boolean initializeGame(HostedGame game, ServiceProvider provider, String appId) {
        boolean initialized = true;
        try {
            game.initialize(provider);
        } catch (Throwable e) {
            _log.exception(e, String.format("initialize(%s)", appId));
            initialized = false;
        }
        return initialized;
    }

    /**
     * Creates one provider per asset with feeds, adds each feed once, and seeds the provider with
     * the items the social service returns for that feed and asset. CTA is enabled only for apps
     * without multiple social events.
     */
    private void connectAssetFeeds(AppDefinition app) {
        String appId = app.getAppId();
        for (Asset asset : app.getAssets()) {
            if (asset.getFeeds() != null && !asset.getFeeds().isEmpty()) {
                String assetId = asset.getId();
                SocialItemProvider provider = _socialItemsByAssetId.get(assetId);
                if (provider == null) {
                    boolean ctaEnabled = !app.multipleSocialEvents() && asset.isCTAEnabled();
                    provider = new SocialItemProvider(appId, assetId, ctaEnabled, getSocialItemCounter(appId), _mapper, _log);
                    _socialItemsByAssetId.put(assetId, provider);
                }

                for (SocialFeedDefinition feedDef : asset.getFeeds()) {
                    if (provider.addFeed(feedDef)) {
                        for (SocialItemInFeed item : _socialService.connectToAssetFeed(feedDef, assetId)) {
                            provider.addItem(item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the counter for an app on first use.
     */
    private SocialItemCounter getSocialItemCounter(String appId) {
        SocialItemCounter counter = _socialItemCounters.get(appId);
        if (counter == null) {
            counter = new SocialItemCounter(appId, this);
            _socialItemCounters.put(appId, counter);
        }
        return counter;
    }

    /**
     * Builds a page triggered by the schedule. If the asset has a social provider, the provider's
     * next item becomes the trigger data.
     */
    private IWebPageController createPageController(Asset asset, AppDefinition app) {
        WebPageTrigger trigger = new WebPageTrigger(TriggerReason.Schedule);
        SocialItemProvider provider = _socialItemsByAssetId.get(asset.getId());
        if (provider != null) {
            JsonNode item = provider.getNextItem();
            if (item != null) {
                trigger.setData(item);
            }
        }
        return createPageController(asset, app, trigger, provider);
    }

    /**
     * Returns the cached controller for the asset, or a new one: a zoning controller for
     * zoning-hosted apps, otherwise a WebPageHolder, cached unless the page reloads on show. The
     * trigger and any social items are applied every time, so a cached page takes on the new data.
     */
    private IWebPageController createPageController(Asset asset,
                                                    AppDefinition app,
                                                    WebPageTrigger trigger,
                                                    SocialItemProvider socialItemProvider) {
        IWebPageController page = _cachedPages.get(asset.getId());
        if (page == null) {
            WebPage webPage = createWebPage(asset, app);

            if (isHostedInZoning(app)) {
                page = new ZoningWebPageController(webPage, asset, app, this, _zoningHost, _mapper, _log);
            } else {
                page = new WebPageHolder(webPage, asset, app, this, _mapper, _log);
            }

            if (!webPage.reloadOnShow()) {
                _log.info("Caching page '%s'.", page.getFullId());
                _cachedPages.put(asset.getId(), page);
            }
        }

        if (socialItemProvider != null) {
            page.setSocialItems(socialItemProvider.getFeeds(), socialItemProvider.getItems());
        }

        page.setTrigger(trigger);
        return page;
    }

    /**
     * Web SDK apps get a page at the app URL, set to reload on show unless cached. It is marked as
     * video when the asset's Mimetype starts with "video" (apps with graphics) or for one app id.
     * Other apps, and web SDK apps with a simple web page URL under zoning, get a page built from
     * the asset, which must be valid or a WebpageAppException is thrown.
     */
    private WebPage createWebPage(Asset asset, AppDefinition app) {
        boolean isWebSdk = app.getKind() == AppKind.WebSdk;
        if (isWebSdk && _zoningHost != null && isSimpleWebPage(app)) {
            isWebSdk = false;
        }

        WebPage webPage;
        if (isWebSdk) {
            webPage = new WebPage();
            webPage.setURL(app.getAppUrl());
            if (!shouldCache(app.getAppId())) {
                webPage.setReloadOnShow(true);
            }
            if (app.hasGraphics()) {
                boolean containsVideo;
                JsonNode node = asset.getValue().get("Mimetype");
                if (node != null && node.asText().startsWith("video")) {
                    containsVideo = true;
                } else {
                    containsVideo = false;
                }
                webPage.setContainsVideo(containsVideo);
            } else if ("youtube".equals(app.getAppId())) {
                webPage.setContainsVideo(true);
            }
        } else {
            webPage = new WebPage(asset);
            if (!webPage.isValid()) {
                throw new WebpageAppException("Invalid asset '%s'.", asset.getId());
            }
        }
        return webPage;
    }

    private static boolean isSimpleWebPage(AppDefinition app) {
        String appUrl = app.getAppUrl();
        return appUrl == null || appUrl.contains(WebPageAppUrl);
    }

    private static boolean shouldCache(String appId) {
        return TrafficAppId.equals(appId);
    }

    public AppInstance getAppInstance(String appId) {
        return _schedule.findAppByAppId(appId).getInstance();
    }

    /**
     * Unknown when the app has no instance.
     */
    public AppState getAppState(String appId) {
        AppInstance instance = _schedule.findAppByAppId(appId).getInstance();
        return instance != null ? instance.getState() : AppState.Unknown;
    }

    /**
     * Runs the transition on the game host and waits for its completion callback, up to
     * DefaultActionTimeout.
     */
    private void switchToGameWithTransition(HostedGame game, AppInstance appInstance) {
        final CountDownLatch latch = new CountDownLatch(1);
        _gameHost.switchToGameWithTransition(game, appInstance, new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        ThreadUtils.await(latch, DefaultActionTimeout);
    }

    /**
     * Public blocking call without a timeout. The result stays false if the action does not run.
     */
    public boolean requestShow(final String appId, final String feedId) {
        final boolean[] result = new boolean[1];
        _dispatcher.run(new Runnable() {
            @Override
            public void run() {
                result[0] = doRequestShow(appId, feedId);
            }
        }, String.format("requestShow(%s, %s)", appId, feedId));

        return result[0];
    }

    /**
     * For a feed interaction, the schedule picks the app that handles the feed. The request is
     * granted only to that app, when it is not the current app and the current app can be
     * interrupted. If the current app cannot be interrupted, the chosen app moves to the queue
     * front and a switch is marked due.
     */
    private boolean doRequestShow(final String appId, final String feedId) {
        _log.info("[%s] App '%s' requested permission to handle interaction for feed '%s'.",
                getCurrentAppId(), appId, feedId);
        AppDefinition nextApp = _schedule.getNextAppForTrigger(_currentApp, feedId, _isConnected);
        boolean granted = false;

        if (nextApp == null) {
            _log.info("Rejecting show request, because there is no app to handle the interaction.");
            return false;
        } else if (nextApp == _currentApp) {
            _log.info("[%s] Rejecting show request, because the current app can handle it.", getCurrentAppId());
            granted = false;
        } else if (!canInterruptCurrentApp()) {
            _log.info("Rejecting show request, because current app cannot be interrupted.");
            granted = false;

            _nextApps.remove(nextApp);
            _nextApps.add(0, nextApp);
            _mustSwitch = true;
        } else if (nextApp.getAppId().equals(appId)) {
            _log.info("[%s] Granting show request to app '%s' to handle interaction for feed '%s'.",
                    getCurrentAppId(), appId, feedId);
            granted = true;

            _nextApps.remove(nextApp);
            switchToApp(nextApp);
        } else {
            _log.info("Rejecting show request. The interaction will be handled by app '%s'.", nextApp.getAppId());
            granted = false;
        }

        logApps("requestShow");

        return granted;
    }

    /**
     * Public blocking hide request, bounded by DefaultActionTimeout. It answers false if the run
     * does not report success.
     */
    public boolean requestHide(final String appId) {
        final boolean[] result = new boolean[1];
        boolean ran = _dispatcher.run(new Runnable() {
            @Override
            public void run() {
                result[0] = doRequestHide(appId, false);
            }
        }, String.format("requestHide(%s)", appId), DefaultActionTimeout);
        return ran && result[0];
    }

    /**
     * Hides the current app when it asks to. A due interval app is put in front first. Then the
     * queue head is switched to, inline or posted depending on waitForSwitch.
     */
    private boolean doRequestHide(String appId, boolean waitForSwitch) {
        boolean switched = false;

        if (_currentApp != null && _currentApp.getAppId().equals(appId)) {
            AppDefinition app = _currentApp;

            if (_touchManager.isTouchApp(app.getAppId())) {
                _touchManager.setIsTouchMode(false);
            }

            if (!nextAppIsIntervalApp() && isTimeToPlayIntervalApp()) {
                _nextIntervalAppTime = null;

                if (_intervalApp.getKind() != AppKind.Native) {
                    _intervalApp.getInstance().getCurrentPage().setShowImmediately(true);
                    prepareNextApp(_intervalApp, false, true);
                    // Returns false here; the switch happens once the interval page is prepared.
                    return switched;
                }

                _nextApps.add(0, _intervalApp);
            }

            _log.info("[%s] App requested to hide.", getCurrentAppId());
            switched = switchToNextApp(waitForSwitch);
        } else {
            _log.error("[%s] App '%s' requested to hide, but is not the current app.", getCurrentAppId(), appId);
        }
        return switched;
    }

    public boolean requestShow(final String appId) {
        final boolean[] result = new boolean[1];
        _dispatcher.run(new Runnable() {
            @Override
            public void run() {
                result[0] = doRequestShow(appId);
            }
        }, String.format("requestShow(%s)", appId));

        return result[0];
    }

    public void requestShowDirect(final String appId) {
        doRequestShow(appId);
    }

    /**
     * Granted when the app is Ready, no alert plays, and either the current app can be
     * interrupted, the requester has graphics, or it is the touch app. A granted web app shows now
     * if ready, or is prepared and queued first; a native app shows now. A refused app goes to the
     * queue front with a switch marked due.
     */
    private boolean doRequestShow(final String appId) {
        _log.info("[%s] App '%s' requested permission to handle interaction.", getCurrentAppId(), appId);
        AppDefinition app = _schedule.findAppByAppId(appId);

        AppState state = app.getInstance().getState();
        if (state != AppState.Ready) {
            _log.error("Rejecting show request. App is in '%s' state.", state.name());
            return false;
        }
        if (_isAlertAppPlaying) {
            _log.info("[%s] Rejecting show request. Alert app is on screen.", getCurrentAppId());
            return false;
        }

        boolean grantRequest;

        boolean isTouchApp = _touchManager.isTouchApp(appId);
        if (!canInterruptCurrentApp() && !app.hasGraphics() && !isTouchApp) {
            grantRequest = false;
        } else {
            grantRequest = true;
        }

        if (grantRequest) {
            _log.info("[%s] Granting show request to app '%s'.", getCurrentAppId(), appId);

            _nextApps.remove(app);
            if (app.isWebBased()) {
                if (ensureHasValidCurrentAsset(app)) {
                    if (appIsReady(app)) {
                        switchToApp(app);

                        if (isTouchApp) {
                            _alertPublisher.post(null, "Starting touch.");
                            _touchManager.setIsTouchMode(true);
                        }
                    } else {
                        AppInstance appInstance = app.getInstance();
                        IWebPageController currentPage = appInstance.getCurrentPage();
                        currentPage.setShowImmediately(true);
                        _nextApps.add(0, app);
                        prepareApp(appInstance);
                    }
                } else {
                    _log.error("[%s] App '%s' requested show without valid current asset.", getCurrentAppId(), appId);
                    grantRequest = false;
                }
            } else {
                switchToApp(app);
            }
        } else {
            _log.info("[%s] Rejecting show request.", getCurrentAppId());
            _nextApps.remove(app);
            _nextApps.add(0, app);
            _mustSwitch = true;
        }

        logApps("requestShow");

        return grantRequest;
    }

    /**
     * Not interruptible while the alert app plays, or while a current app not in Error or Finished
     * refuses interruption or its schedule forbids a change. With no current app, it can always be
     * interrupted.
     */
    private boolean canInterruptCurrentApp() {
        boolean canInterrupt = true;
        if (_isAlertAppPlaying) {
            canInterrupt = false;
        } else if (_currentApp != null) {
            AppInstance appInstance = _currentApp.getInstance();
            if (appInstance.getState() != AppState.Error && appInstance.getState() != AppState.Finished) {
                if (!appInstance.canInterrupt() || !AppSchedule.canBeChanged(_currentApp)) {
                    canInterrupt = false;
                }
            }
        }
        return canInterrupt;
    }

    /**
     * Central switch, refused in touch mode for apps that are not touchable. The old app prepares
     * to pause, its next page is released, and an interval app reschedules. With no app, the
     * zoning host just pauses or the game host shows nothing. Otherwise the new app's page is
     * prepared, a round deadline is set, and the switch goes through the zoning host, a transition
     * or a direct switch.
     */
    private void switchToApp(AppDefinition app) {
        if (_touchManager.isTouchMode() && app != null && !app.isTouchable()) {
            _log.info("Attempting to switch but in touch mode.");
            return;
        }

        if (app == null) {
            // A request for no app falls back to the app with this fixed id when it can play.
            AppDefinition graphicsApp = _schedule.findAppByAppId("digitalsignage");
            if (graphicsApp != null && canPlay(graphicsApp)) {
                app = graphicsApp;
            }
        }

        if (_currentApp == app) {
            return;
        }

        _nextSwitchTime = null;
        _mustSwitch = false;
        _currentPageFinishedTime = null;

        AppInstance currentAppInstance = null;
        if (_currentApp != null) {
            currentAppInstance = _currentApp.getInstance();
            currentAppInstance.prepareForPause();
            disposePageIfNeeded(_currentApp.getInstance().getNextPage());
            if (_currentApp == _intervalApp) {
                _nextIntervalAppTime = Clock.now().plusSeconds(_intervalApp.getTimeInterval());
            }
        }

        if (app == null) {
            final String currentAppId = getCurrentAppId();
            boolean useZoning = _zoningHost != null && _currentApp != null && _currentApp.getKind() == AppKind.WebSdk;
            // Cleared before switching, so onAppResumeUnsafe below sees no current app.
            _currentApp = null;

            if (useZoning) {
                _log.info("[%s] Switching to null app in zoning because we have nothing else to play.", currentAppId);
                currentAppInstance.pause();
                _gameHost.setAppInstance(null);
            } else {
                _log.info("[%s] Switching to null app because we have nothing else to play.", currentAppId);
                switchToGame(null, null);
            }

            onAppResumeUnsafe();
            return;
        }

        AppInstance appInstance = app.getInstance();
        HostedGame game = appInstance.getGame();
        if (game == null) {
            _log.error("Trying to switch to app %s but game is null.", app.getAppId());
            return;
        }

        _log.info("[%s] Switching to app '%s'.", getCurrentAppId(), app.getAppId());

        appInstance.clearErrorCount();

        // A transition is used only when a current app not in Error was on screen; otherwise the
        // new game is switched to directly.
        boolean switchWithTransition = _currentApp != null && _currentApp.getInstance().getState() != AppState.Error;

        boolean switchInZoningHost = switchInZoningHost(app);

        _currentApp = app;

        IWebPageController currentPage = appInstance.getCurrentPage();
        if (currentPage != null) {
            currentPage.setShowImmediately(false);
            preparePage(currentPage, appInstance);
        }

        computeNextSwitchTime(app, switchWithTransition);

        if (switchInZoningHost) {
            // currentAppInstance is set here, because switchInZoningHost required a current app.
            _zoningHost.transition(currentPage.getUniqueId());
            currentAppInstance.pause();
            appInstance.resume();
            _gameHost.setAppInstance(appInstance);
        } else if (switchWithTransition) {
            switchToGameWithTransition(game, appInstance);
        } else {
            appInstance.prepareForResume();
            switchToGame(game, appInstance);
        }
        sendInfo(appInstance);

        if (currentPage != null) {
            checkForNextNewSocialItem(currentPage);
        }
    }

    /**
     * True when both the old and the new app are web SDK apps under the zoning host.
     */
    private boolean switchInZoningHost(AppDefinition app) {
        return _zoningHost != null && _currentApp != null &&
                _currentApp.getKind() == AppKind.WebSdk &&
                app.getKind() == AppKind.WebSdk;
    }

    /**
     * Switches the game host and waits for its callback, up to DefaultActionTimeout.
     */
    private void switchToGame(HostedGame game, AppInstance appInstance) {
        final CountDownLatch latch = new CountDownLatch(1);
        _gameHost.switchToGame(game, appInstance, new Runnable() {
            @Override
            public void run() {
                latch.countDown();
            }
        });
        ThreadUtils.await(latch, DefaultActionTimeout);
    }

    // endregion

    // region Misc

    private String getCurrentAppId() {
        return _currentApp != null ? _currentApp.getAppId() : "none";
    }

    /**
     * Only apps using the average round time get a deadline. Example: play value 60 with a
     * transition gives a deadline 61 s away; the transition adds one second.
     */
    private void computeNextSwitchTime(AppDefinition app, boolean switchWithTransition) {
        if (app.usesAvgRoundTime()) {
            int roundTime = app.getPlayValue() + (switchWithTransition ? 1 : 0);
            _nextSwitchTime = Clock.now().plusSeconds(roundTime);
            _log.info("Next switch time is '%s'.", DataTypeUtils.toString(_nextSwitchTime));
        }
    }

    /**
     * Removes the app from the queue. If it has a game, the instance is detached and disposed, its
     * cached pages are force-disposed, social handlers are removed, and the shared zoning game is
     * released when this is its last user. The game itself is disposed on the rendering thread
     * through Gdx.app.postRunnable, and any exception is logged.
     */
    private void dispose(AppDefinition app, String methodName) {
        _nextApps.remove(app);

        final String appId = app.getAppId();
        AppInstance appInstance = app.getInstance();
        assert (appInstance != null);
        final HostedGame game = appInstance.getGame();

        if (game != null) {
            _log.info("[%s] Dispose called by %s.", appId, methodName);
            appInstance.setGame(null);
            appInstance.dispose();

            // Iterates over a copy because forceDisposePage removes entries from _cachedPages.
            for (IWebPageController page : new ArrayList<>(_cachedPages.values())) {
                if (appId.equals(page.getApp().getAppId())) {
                    forceDisposePage(page);
                }
            }

            if (app.isSocialApp()) {
                removeSocialItemHandlers(app);
            }

            if (game == _zoningHostGame) {
                if (_zoningHostGame.getRefCount() <= 1) {
                    _log.info("We're disposing the zoning host game.");
                    _zoningHostGame = null;
                }
            }

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        game.dispose();
                    } catch (Exception e) {
                        _log.exception(e, String.format("dispose(%s)", appId));
                    }
                }
            });
        }
    }

    /**
     * Drops the app's counter and the providers of its assets, pending social actions left without
     * any mapping, and a social page being prepared for the app. It then runs the next pending
     * action.
     */
    private void removeSocialItemHandlers(AppDefinition app) {
        _socialItemCounters.remove(app.getAppId());

        List<String> assetIds = new ArrayList<>();
        for (Asset asset : app.getAssets()) {
            String assetId = asset.getId();
            _socialItemsByAssetId.remove(assetId);
            assetIds.add(assetId);
        }

        clearPendingSocialItemsForAssets(assetIds);

        // If currently preparing a social item halfway, make sure we cancel the handler for the removed social item
        if (_socialItemPageBeingPrepared != null &&
                _socialItemPageBeingPrepared.getApp().getAppId().equals(app.getAppId())) {
            _log.info("Clearing social item being prepared (%s), because its app is disposed.",
                    _socialItemPageBeingPrepared.getFullId());
            _socialItemPageBeingPrepared = null;
            runNextPendingSocialAction();
        }
    }

    private void clearPendingSocialItemsForAssets(List<String> assetIds) {
        if (!_pendingSocialActions.isEmpty()) {
            for (int i = _pendingSocialActions.size() - 1; i >= 0; --i) {
                BaseSocialAction action = _pendingSocialActions.get(i);
                if (action.removeAssets(assetIds)) {
                    _pendingSocialActions.remove(i);
                }
            }
        }
    }

    /**
     * Entry point for a new social item; like update and delete, it goes through
     * scheduleSocialAction.
     */
    @Override
    public void onNewSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        scheduleSocialAction(new NewItemSocialAction(itemId, mappings));
    }

    /**
     * Runs the action now, or queues it while a social page is being prepared or the alert app
     * plays. A delete queued behind another page first removes every queued action for the same
     * item, then is queued itself.
     */
    private void scheduleSocialAction(final BaseSocialAction action) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (_socialItemPageBeingPrepared != null) {
                    _log.info("[%s] Already handling a social item action (%s); putting this one on the waiting list.",
                            action.getName(), _socialItemPageBeingPrepared.getFullId());
                    if ("Delete".equals(action.getAction())) {
                        // If this is a delete action, go through the pending social item actions and remove
                        // any related (same itemId) pending social item actions
                        clearPendingSocialActionsForItem(action.getItemId());
                    }
                    _pendingSocialActions.add(action);
                } else if (_isAlertAppPlaying) {
                    _log.info("[%s] Alert app is on the screen; putting this social item on the waiting list.",
                            action.getName());
                    _pendingSocialActions.add(action);
                } else {
                    action.run();
                }
            }
        }, action.getName());
    }

    private void clearPendingSocialActionsForItem(String itemId) {
        if (!_pendingSocialActions.isEmpty()) {
            for (int i = _pendingSocialActions.size() - 1; i >= 0; --i) {
                if (StringUtils.equals(_pendingSocialActions.get(i).getItemId(), itemId)) {
                    _pendingSocialActions.remove(i);
                }
            }
        }
    }

    /**
     * Adds the item to the matching providers. If the current app handles multiple social events
     * and its current page took the item, nothing more is done. Otherwise the playable app
     * furthest behind its share, among assets that inserted the item, gets an event page for it.
     * That page becomes the social item being prepared.
     */
    private void handleNewSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        String methodName = String.format("onNewSocialItem(%s)", itemId);

        List<SocialFeedOp> ops = addSocialItemToFeeds(mappings);

        if (ops.isEmpty()) {
            _log.info("[%s] Ignoring event, because no feeds were changed.", methodName);
        } else {
            boolean matchesCurrentApp = matchOpsToPages(ops);

            if (matchesCurrentApp) {
                _log.info("[%s] Current app handled the new item.", methodName);
            } else {
                SocialAssetMatch assetMatch = chooseSocialFeed(ops);
                if (assetMatch == null) {
                    _log.info("[%s] Item does not match any active feeds anymore.", methodName);
                } else {
                    // Every queued page is cleared. The new page shows immediately if a cleared
                    // page was meant to, or if the current app can be interrupted and is not
                    // already showing an event.
                    boolean showImmediately = clearAllNextAssets();

                    AppDefinition app = assetMatch.getApp();
                    AppInstance appInstance = app.getInstance();
                    Asset asset = assetMatch.getAsset();
                    SocialItemInFeed item = assetMatch.getItem();
                    IWebPageController page = createPageController(asset, app,
                            new WebPageTrigger(TriggerReason.Event, toObjectNode(item)),
                            _socialItemsByAssetId.get(asset.getId()));
                    page.setSocialItemAsNew(item.getId());

                    if (!showImmediately) {
                        if (canInterruptCurrentApp() && !isCurrentPageShowingNewItem()) {
                            showImmediately = true;
                        } else {
                            showImmediately = false;
                        }
                    }

                    page.setShowImmediately(showImmediately);
                    preparePage(page, appInstance);

                    _socialItemPageBeingPrepared = page;

                    if (app == _currentApp) {
                        _log.info("[%s] Setting current app's next page to '%s'.", methodName, page.getFullId());
                        appInstance.setNextPage(page);
                    } else {
                        _log.info("[%s] Setting next app's current page to '%s'.", methodName, page.getFullId());
                        appInstance.setCurrentPage(page);
                        // The app goes to the back of the queue, but onPagePrepared switches to it
                        // early if it is at the head and meant to show immediately.
                        _nextApps.add(app);
                    }
                }
            }
        }
    }

    /**
     * One op for each provider that actually changed; providers reporting SocialOperation.None are
     * left out.
     */
    private List<SocialFeedOp> addSocialItemToFeeds(List<SocialFeedMapping> mappings) {
        List<SocialFeedOp> ops = new ArrayList<>();
        for (SocialFeedMapping mapping : mappings) {
            SocialItemProvider provider = _socialItemsByAssetId.get(mapping.getAssetId());
            if (provider != null) {
                SocialOperation opType = provider.addItem(mapping.getItem());
                if (opType != SocialOperation.None) {
                    ops.add(new SocialFeedOp(opType, mapping.getItem(), mapping.getAssetId(), provider.getAppId()));
                }
            }
        }
        return ops;
    }

    private boolean matchOpsToPages(List<SocialFeedOp> ops) {
        return matchOpsToPages(ops, getAllPages());
    }

    private List<IWebPageController> getAllPages() {
        List<IWebPageController> pages = new ArrayList<>();
        addAppPagesToList(_currentApp, pages);
        for (AppDefinition nextApp : _nextApps) {
            addAppPagesToList(nextApp, pages);
        }
        return pages;
    }

    private static void addAppPagesToList(AppDefinition app, List<IWebPageController> list) {
        if (app != null) {
            AppInstance appInstance = app.getInstance();
            addPageToList(appInstance.getCurrentPage(), list);
            addPageToList(appInstance.getNextPage(), list);
        }
    }

    private static void addPageToList(IWebPageController page, List<IWebPageController> list) {
        if (page != null) {
            list.add(page);
        }
    }

    /**
     * Applies each op to the first page showing its asset. Reports whether that page was the
     * current page of a current app with multiple social events.
     */
    private boolean matchOpsToPages(List<SocialFeedOp> ops, List<IWebPageController> pages) {
        boolean matchesCurrentApp = false;
        for (SocialFeedOp op : ops) {
            for (IWebPageController page : pages) {
                if (op.getAssetId().equals(page.getAssetId())) {
                    page.applySocialItemOp(op.getOpType(), op.getItem());
                    if (!matchesCurrentApp && _currentApp != null && _currentApp.multipleSocialEvents() &&
                            _currentApp.getInstance().getCurrentPage() == page) {
                        matchesCurrentApp = true;
                    }
                    break;
                }
            }
        }
        return matchesCurrentApp;
    }

    /**
     * True when the current page was triggered by an event, such as a social item or an alert.
     */
    private boolean isCurrentPageShowingNewItem() {
        boolean isCurrentPageShowingNewItem = false;
        if (_currentApp != null) {
            IWebPageController currentPage = _currentApp.getInstance().getCurrentPage();
            if (currentPage != null) {
                if (currentPage.getTrigger().getReason() == TriggerReason.Event) {
                    isCurrentPageShowingNewItem = true;
                } else {
                    isCurrentPageShowingNewItem = false;
                }
            }
        }
        return isCurrentPageShowingNewItem;
    }

    /**
     * Only insert ops can start a new page; other ops just refresh the pages that already show
     * them.
     */
    private SocialAssetMatch chooseSocialFeed(List<SocialFeedOp> ops) {
        List<SocialAssetMatch> matches = new ArrayList<>();
        for (SocialFeedOp op : ops) {
            if (op.getOpType() == SocialOperation.Insert) {
                SocialAssetMatch match = matchAsset(op);
                if (match != null) {
                    matches.add(match);
                }
            }
        }

        return chooseLeastPlayedApp(matches);
    }

    private SocialAssetMatch matchAsset(SocialFeedOp op) {
        SocialAssetMatch match = null;

        AppDefinition app = _schedule.findAppByAppId(op.getAppId());
        // The app must be in the schedule and able to play an interaction with the current
        // connection.
        if (app != null && AppSchedule.canPlayInteraction(app, _isConnected)) {
            for (Asset asset : app.getAssets()) {
                if (asset.getId().equals(op.getAssetId())) {
                    match = new SocialAssetMatch(op, app, asset);
                    break;
                }
            }
        }

        return match;
    }

    /**
     * Same rule as getAppPctDiff, in integer percent. Example: 200 s in total and 33 s by the app
     * give 16%, so a share of 40 leaves a gap of 24.
     */
    private SocialAssetMatch chooseLeastPlayedApp(List<SocialAssetMatch> matches) {
        int secondsPlayed = _schedule.getSecondsPlayed();
        SocialAssetMatch nextMatch = null;
        int nextAppDiffFromPerfectPct = 0;

        for (SocialAssetMatch match : matches) {
            AppDefinition app = match.getApp();
            int playedPct = secondsPlayed > 0
                    ? (app.getInstance().getSecondsPlayed() * 100) / secondsPlayed
                    : 0;
            int diff = app.getPctImpressions() - playedPct;
            if (nextMatch == null || diff > nextAppDiffFromPerfectPct) {
                nextMatch = match;
                nextAppDiffFromPerfectPct = diff;
            }
        }

        return nextMatch;
    }

    private boolean clearAllNextAssets() {
        return clearNextAssets(null);
    }

    /**
     * null clears everything, while an app clears only its own pages. It disposes the current
     * app's next page and the queued apps' current pages, removes those apps from the queue, and
     * reports whether any cleared page was meant to show immediately.
     */
    private boolean clearNextAssets(AppDefinition app) {
        boolean showImmediately = false;
        // Also clear the current app's next page
        if (app == null && _currentApp != null || app != null && _currentApp == app) {
            AppInstance currentAppInstance = _currentApp.getInstance();
            IWebPageController nextPage = currentAppInstance.getNextPage();
            if (nextPage != null) {
                if (nextPage.showImmediately()) {
                    showImmediately = true;
                }
                disposePageIfNeeded(nextPage);
                currentAppInstance.setNextPage(null);
            }
        }

        if (!_nextApps.isEmpty()) {
            for (int i = _nextApps.size() - 1; i >= 0; --i) {
                AppDefinition nextApp = _nextApps.get(i);
                if (app == null || app == nextApp) {
                    AppInstance nextAppInstance = nextApp.getInstance();
                    IWebPageController currentPage = nextAppInstance.getCurrentPage();
                    if (currentPage != null) {
                        if (currentPage.showImmediately()) {
                            showImmediately = true;
                        }
                        disposePageIfNeeded(currentPage);
                        nextAppInstance.setCurrentPage(null);
                    }
                    _nextApps.remove(i);
                }
            }
        }

        return showImmediately;
    }


    @Override
    public void onUpdateSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        scheduleSocialAction(new UpdateItemSocialAction(itemId, mappings));
    }

    /**
     * Updates only change the pages already showing the asset. The next pending action then runs
     * in a later task.
     */
    private void handleUpdateSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        String methodName = String.format("onUpdateSocialItem(%s)", itemId);

        List<SocialFeedOp> ops = addSocialItemToFeeds(mappings);

        if (ops.isEmpty()) {
            _log.info("[%s] Ignoring event, because no feeds were changed.", methodName);
        } else {
            matchOpsToPages(ops);
            handleNextSocialAction();
        }
    }

    private void handleNextSocialAction() {
        // Run the next pending social action later, unless a social item page is being prepared by then
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (_socialItemPageBeingPrepared == null) {
                    runNextPendingSocialAction();
                }
            }
        });
    }

    @Override
    public void onDeleteSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        scheduleSocialAction(new DeleteItemSocialAction(itemId, mappings));
    }

    /**
     * Removes the item from the mapped feeds and updates the pages showing it. The metric takes
     * the social item id from the first removed entry.
     */
    private void handleDeleteSocialItem(String itemId, List<SocialFeedMapping> mappings) {
        String methodName = String.format("onDeleteSocialItem(%s)", itemId);
        List<SocialFeedOp> ops = removeSocialItemFromFeeds(itemId, mappings);

        if (ops.isEmpty()) {
            _log.info("[%s] Ignoring event, because no feeds were changed.", methodName);
        } else {
            String socialItemId = ops.get(0).getItem().getSocialItemId();
            _metricProvider.post(MetricCategory.Social, "SocialItemDelete",
                    String.format("[SocialItemId: %s] Deleted.", socialItemId));
            matchOpsToPages(ops);

            handleNextSocialAction();
        }
    }

    private List<SocialFeedOp> removeSocialItemFromFeeds(String itemId, List<SocialFeedMapping> mappings) {
        List<SocialFeedOp> ops = new ArrayList<>();
        for (SocialFeedMapping mapping : mappings) {
            SocialItemProvider provider = _socialItemsByAssetId.get(mapping.getAssetId());
            if (provider != null) {
                SocialItemInFeed item = provider.removeItem(itemId, mapping.getFeedId());
                if (item != null) {
                    ops.add(new SocialFeedOp(SocialOperation.Delete, item, mapping.getAssetId(), provider.getAppId()));
                }
            }
        }
        return ops;
    }

    /**
     * Adds the alert. Only the first alert starts the alert app, and only if that app is Ready;
     * otherwise initializeApp starts it when the app loads.
     */
    @Override
    public void onNewAlert(final CapAlert alert) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                String methodName = String.format("onNewAlert(%s)", alert.getCapId());
                AppDefinition app = _schedule.findAppByAppId(AlertAppId);
                if (app == null) {
                    _log.warn("[%s] Ignoring alert, because the alert app is no longer enabled.", methodName);
                    return;
                }

                _log.info("[%s] Alert has been added.", methodName);

                boolean isFirstAlert = _alertProvider.add(alert);

                if (isFirstAlert && app.getInstance().getState() == AppState.Ready) {
                    startAlertApp(app, alert);
                }
            }
        });
    }

    /**
     * Clears every queued page and queues the alert app with an event page for the alert, which
     * shows immediately once prepared. The alert app then counts as playing.
     */
    private void startAlertApp(AppDefinition app, CapAlert alert) {
        clearAllNextAssets();

        AppInstance appInstance = app.getInstance();
        Asset asset = getAsset(alert.getAssetId(), app);

        IWebPageController page = createPageController(asset, app, new WebPageTrigger(TriggerReason.Event,
                toObjectNode(alert)), null);
        page.setShowImmediately(true);
        preparePage(page, appInstance);
        appInstance.setCurrentPage(page);

        _nextApps.add(app);
        _isAlertAppPlaying = true;
    }

    /**
     * Linear search by id; null when the app has no such asset.
     */
    private static Asset getAsset(String assetId, AppDefinition app) {
        for (Asset asset : app.getAssets()) {
            if (asset.getId().equals(assetId)) {
                return asset;
            }
        }
        return null;
    }

    /**
     * Marks the alert updated and stores it. The alert app picks it up when its current page
     * finishes.
     */
    @Override
    public void onUpdatedAlert(final CapAlert alert) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                String methodName = String.format("onUpdatedAlert(%s)", alert.getCapId());
                AppDefinition app = _schedule.findAppByAppId(AlertAppId);
                if (app == null) {
                    _log.warn("[%s] Ignoring alert, because the alert app is no longer enabled.", methodName);
                    return;
                }

                _log.info("[%s] Alert has been updated.", methodName);

                alert.setIsUpdated(true);
                _alertProvider.add(alert);
            }
        });
    }

    /**
     * Removes the alert, and stops the alert app when this was the last one.
     */
    @Override
    public void onCancelledAlert(final CapAlert alert) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                String methodName = String.format("onCancelledAlert(%s)", alert.getCapId());
                AppDefinition app = _schedule.findAppByAppId(AlertAppId);
                if (app == null) {
                    _log.warn("[%s] Ignoring alert, because the alert app is no longer enabled.", methodName);
                    return;
                }

                _log.info("[%s] Alert has been cancelled.", methodName);

                boolean isLastAlert = _alertProvider.remove(alert.getCapId());
                if (isLastAlert && _isAlertAppPlaying) {
                    stopAlertApp();
                }
            }
        });
    }

    /**
     * Queues the best other app, to show immediately once prepared, or moves off the alert app if
     * none is found. The flag is cleared last, after the queueing.
     */
    private void stopAlertApp() {
        AppDefinition nextApp = getNextApp(false);
        if (nextApp != null) {
            IWebPageController nextPage = nextApp.getInstance().getCurrentPage();
            if (nextPage != null) {
                nextPage.setShowImmediately(true);
            }
            prepareNextApp(nextApp, true);
        } else {
            switchToNextAppOrNoApp();
        }

        _isAlertAppPlaying = false;
    }

    /**
     * Replaces all stored alerts. An empty list stops the alert app. Otherwise the alerts are
     * stored and, unless the alert app is already playing, it starts with the next alert.
     */
    @Override
    public void onAlertsLoaded(final List<CapAlert> alerts) {
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                _alertProvider.clear();

                if (alerts.isEmpty()) {
                    if (_isAlertAppPlaying) {
                        stopAlertApp();
                    }
                    return;
                }

                AppDefinition app = _schedule.findAppByAppId(AlertAppId);
                if (app == null) {
                    _log.warn("[onAlertsLoaded] Ignoring alerts, because the alert app is no longer enabled.");
                    return;
                }

                for (CapAlert alert : alerts) {
                    _alertProvider.add(alert);
                    _log.info("[onAlertsLoaded(%s)] Alert has been added.", alert.getCapId());
                }

                if (!_isAlertAppPlaying) {
                    CapAlert alert = _alertProvider.getNextAlert();
                    startAlertApp(app, alert);
                }
            }
        }, "onAlertsLoaded");
    }

    /**
     * First touchable app not in Error, in schedule order, or null.
     */
    private String getTouchAppId() {
        List<AppDefinition> appList = _schedule.getApps();
        for (AppDefinition appDef : appList) {
            if (appDef.isTouchable() && (appDef.getInstance().getState() != AppState.Error)) {
                return appDef.getAppId();
            }
        }
        return null;
    }

    /**
     * Touch events are handled on the dispatcher, for the touch app the touch manager knows, and
     * only while no alert plays.
     */
    @Subscribe
    public void onTouch(final TouchEvent event) {
        // Don't let touch happen if alert app is playing
        _dispatcher.post(new Runnable() {
            @Override
            public void run() {
                if (!_isAlertAppPlaying) {
                    String touchId = _touchManager.getTouchAppId();
                    if (event.isTouchable()) {
                        enableTouch(touchId);
                    } else {
                        disableTouch(touchId);
                    }
                }
            }
        }, "onTouch");
    }

    /**
     * Turns touch on, once, for an app with a touch asset. An app not on screen leaves the queue
     * and gets the touch asset page prepared as its current page; only WebPage apps are switched
     * to at once. An app on screen gets the touch page as its next page and moves to it, unless it
     * already shows it.
     */
    private void enableTouch(String appId) {
        AppDefinition app = _schedule.findAppByAppId(appId);
        if (app == null) {
            _log.info("[%s] Ignoring touch event, because app is not in schedule anymore.", appId);
            return;
        }

        final AppInstance appInstance = app.getInstance();

        Asset touchAsset = appInstance.getTouchAsset();
        if (touchAsset == null) {
            _log.info("[%s] Ignoring touch event, because app does not have a touch asset.", appId);
            return;
        }

        if (appInstance.isTouchEnabled()) {
            _log.info("[%s] Ignoring touch event, because app already has touch enabled.", appId);
            return;
        }

        appInstance.setIsTouchEnabled(true);

        IWebPageController currentPage = appInstance.getCurrentPage();
        if (app != _currentApp) {
            _log.info("[%s] Enabling touch and switching to app.", appId);

            // Remove app if its in our next apps
            for (int i = _nextApps.size() - 1; i >= 0; --i) {
                if (_nextApps.get(i) == app) {
                    _nextApps.remove(i);
                }
            }

            boolean isTouchAssetShowing = currentPage != null && currentPage.getAssetId().equals(touchAsset.getId());
            if (!isTouchAssetShowing) {
                if (currentPage != null) {
                    disposePageIfNeeded(currentPage);
                }
                currentPage = createPageController(touchAsset, app);
                // Set to NotLoaded so a cached page loads again instead of counting as ready.
                currentPage.setState(WebPageState.NotLoaded);
                appInstance.setCurrentPage(currentPage);
                preparePage(currentPage, appInstance);
            }

            if (app.getKind() == AppKind.WebPage) {
                switchToApp(app);
            }
        } else {
            boolean isTouchAssetShowing = currentPage.getAssetId().equals(touchAsset.getId());
            if (!isTouchAssetShowing) {
                IWebPageController nextPage = appInstance.getNextPage();
                disposePageIfNeeded(nextPage);
                nextPage = createPageController(touchAsset, app);
                nextPage.setState(WebPageState.NotLoaded);
                appInstance.setNextPage(nextPage);
                preparePage(nextPage, appInstance);
                switchToNextAsset(appInstance, app);
            }
        }
    }

    /**
     * Turns touch off and treats the current page as finished by its timer, so normal rotation
     * resumes.
     */
    private void disableTouch(String appId) {
        AppDefinition app = _schedule.findAppByAppId(appId);
        if (app == null) {
            _log.info("[%s] Ignoring disable touch event, because app is not in schedule anymore.", appId);
            return;
        }

        AppInstance appInstance = app.getInstance();
        appInstance.setIsTouchEnabled(false);
        onCurrentPageFinished(app, appInstance, false);
    }

    /**
     * Stops the dispatcher, allowing it up to 10 s.
     */
    public void dispose() {
        _dispatcher.dispose(Duration.standardSeconds(10));
    }
    // endregion

    // region Debug Info
    private void sendInfo(AppInstance appInstance) {
        // Debug info is sent only when the setting asks for it. Without a current page, the asset
        // fields stay empty and the duration is 0.
        if (!_settings.shouldSendInfo()) {
            return;
        }

        String appName = appInstance.getAppId();
        String assetID = "";
        String assetInfo = "";
        String url = "";
        int duration = 0;
        IWebPageController currentPage = appInstance.getCurrentPage();
        if (currentPage != null) {
            assetID = currentPage.getAssetId();
            assetInfo = getAssetInfo(currentPage.getAsset().getValue());
            url = getAssetUrl(currentPage.getAsset().getValue());
            duration = currentPage.getDuration();
        }
        _bus.post(new SendInfoEvent(appName, assetID, assetInfo, url, duration));
    }

    private static String getAssetInfo(JsonNode node) {
        return getPropertyFromNode(node, AssetInfoProperties);
    }

    private static String getAssetUrl(JsonNode node) {
        return getPropertyFromNode(node, UrlList);
    }

    /**
     * Returns the first listed property that is present, as JSON text, so a string keeps its
     * quotes: a title of News gives "\"News\"". Returns an empty string when none is present.
     */
    private static String getPropertyFromNode (JsonNode node, List<String> properties) {
        JsonNode value = null;
        for (String property : properties) {
            value = node.get(property);
            if (value != null) {
                break;
            }
        }
        return value != null ? value.toString() : "";
    }

    // endregion

    private static abstract class BaseSocialAction {
        /**
         * Base of the queued social actions: an item id and its feed mappings, which removeAssets
         * may trim.
         */
        private final String _itemId;
        protected final List<SocialFeedMapping> Mappings;

        protected BaseSocialAction(String itemId, List<SocialFeedMapping> mappings) {
            _itemId = itemId;
            Mappings = mappings;
        }

        /**
         * Drops the mappings for the given assets and returns true when none are left, so the
         * caller discards the whole action.
         */
        public boolean removeAssets(List<String> assetIds) {
            for (int i = Mappings.size() - 1; i >= 0; --i) {
                SocialFeedMapping mapping = Mappings.get(i);
                if (assetIds.contains(mapping.getAssetId())) {
                    Mappings.remove(i);
                }
            }
            return Mappings.isEmpty();
        }

        public String getItemId() {
            return _itemId;
        }

        protected abstract String getAction();

        protected abstract String getName();

        protected abstract void run();
    }

    private class NewItemSocialAction extends BaseSocialAction {
        private NewItemSocialAction(String itemId, List<SocialFeedMapping> mappings) {
            super(itemId, mappings);
        }

        @Override
        public String getAction() {
            return "New";
        }

        @Override
        public String getName() {
            return String.format("onNewSocialItem(%s)", getItemId());
        }

        @Override
        public void run() {
            handleNewSocialItem(getItemId(), Mappings);
        }
    }

    private class UpdateItemSocialAction extends BaseSocialAction {
        private UpdateItemSocialAction(String itemId, List<SocialFeedMapping> mappings) {
            super(itemId, mappings);
        }

        @Override
        public String getAction() {
            return "Update";
        }

        @Override
        public String getName() {
            return String.format("onUpdateSocialItem(%s)", getItemId());
        }

        @Override
        public void run() {
            handleUpdateSocialItem(getItemId(), Mappings);
        }
    }

    private class DeleteItemSocialAction extends BaseSocialAction {
        private DeleteItemSocialAction(String itemId, List<SocialFeedMapping> mappings) {
            super(itemId, mappings);
        }

        @Override
        public String getAction() {
            return "Delete";
        }

        @Override
        public String getName() {
            return String.format("onDeleteSocialItem(%s)", getItemId());
        }

        @Override
        public void run() {
            handleDeleteSocialItem(getItemId(), Mappings);
        }
    }

    /**
     * One change made to a provider: the operation, the item, the asset and the owning app.
     */
    private static class SocialFeedOp {
        private final SocialOperation _opType;
        private final SocialItemInFeed _item;
        private final String _assetId;
        private final String _appId;

        private SocialFeedOp(SocialOperation opType, SocialItemInFeed item, String assetId, String appId) {
            _opType = opType;
            _item = item;
            _assetId = assetId;
            _appId = appId;
        }

        public SocialOperation getOpType() {
            return _opType;
        }

        public String getAppId() {
            return _appId;
        }

        public String getAssetId() {
            return _assetId;
        }

        public SocialItemInFeed getItem() {
            return _item;
        }
    }

    /**
     * A playable app and asset chosen to show an inserted item.
     */
    private static class SocialAssetMatch {
        private final SocialFeedOp _op;
        private final AppDefinition _app;
        private final Asset _asset;

        private SocialAssetMatch(SocialFeedOp op, AppDefinition app, Asset asset) {
            _op = op;
            _app = app;
            _asset = asset;
        }

        public SocialItemInFeed getItem() {
            return _op.getItem();
        }

        public AppDefinition getApp() {
            return _app;
        }

        public Asset getAsset() {
            return _asset;
        }
    }

    /**
     * Builds the three app metrics inside a dispatcher run bounded by DefaultActionTimeout. If the
     * run does not complete in time, the list may come back with fewer entries or empty.
     */
    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            final List<ValueMetric> metrics = new ArrayList<>(3);
            _dispatcher.run(new Runnable() {
                @Override
                public void run() {
                    metrics.add(new ValueMetric(MetricCategory.Apps, "CurrentApp", getCurrentApp()));
                    metrics.add(new ValueMetric(MetricCategory.Apps, "ActiveApps", toString(getActiveApps())));
                    metrics.add(new ValueMetric(MetricCategory.Apps, "InactiveApps", toString(getInactiveApps())));
                }

                // List text without brackets: [a, b] gives "a, b", and an empty list gives null.
                private String toString(List<String> apps) {
                    String s = null;
                    if (!apps.isEmpty()) {
                        String appsStr = apps.toString();
                        s = appsStr.substring(1, appsStr.length() - 1);
                    }
                    return s;
                }
            }, null, DefaultActionTimeout);
            return metrics;
        }

        private String getCurrentApp() {
            return _currentApp != null ? _currentApp.getAppId() : null;
        }

        private List<String> getActiveApps() {
            List<String> activeApps = new ArrayList<>();
            if (_schedule != null) {
                for (AppDefinition app : _schedule.getApps()) {
                    AppState state = app.getInstance().getState();
                    if (state == AppState.Ready) {
                        activeApps.add(app.getAppId());
                    }
                }
            }
            return activeApps;
        }

        /**
         * Each app not in Ready is listed with its state, as in "app(Loading)".
         */
        private List<String> getInactiveApps() {
            List<String> inactiveApps = new ArrayList<>();
            if (_schedule != null) {
                for (AppDefinition app : _schedule.getApps()) {
                    AppState state = app.getInstance().getState();
                    if (state != AppState.Ready) {
                        String appName = String.format("%s(%s)", app.getAppId(), state.toString());
                        inactiveApps.add(appName);
                    }
                }
            }
            return inactiveApps;
        }

    }
}
