/*
 * Runs one web view that loads a zoning page and drives the app pages shown inside it through a
 * JavaScript bridge named by BridgeName. Native callers register page controllers with prepare,
 * then show, transition, reload or dispose them, and each action goes out through the bridge
 * sender. The bridge is built with this host, and the host handles page callbacks such as initial
 * data requests, app prepared, transitioned, error and resource downloaded by routing them to the
 * matching controller. A small state machine (Loading, SendInitialData, Initialized) decides
 * whether prepares and downloads are sent at once, queued, or folded into the initial data reply.
 * Shared state sits behind one lock, and transition waits for the page's confirmation outside it.
 */
package com.torsara.player.hosting.zoning;

import com.torsara.common.util.JsonUtils;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.asset.AssetResourceWebDownloader;
import com.torsara.player.hosting.asset.InternalAssetProvider;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.IAppStarter;
import com.torsara.player.hosting.launcher.data.ZoningAppData;
import com.torsara.player.hosting.launcher.data.ZoningAssetData;
import com.torsara.player.hosting.launcher.data.ZoningBannerAppData;
import com.torsara.player.hosting.launcher.data.ZoningBannerData;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.player.hosting.launcher.data.ZoningTickerData;
import com.torsara.player.hosting.web.controller.IWebPageController;
import com.torsara.player.hosting.web.controller.sdk.JsBridgeSender;
import com.torsara.player.hosting.zoning.data.InitialData;
import com.torsara.player.hosting.zoning.data.InitialMainData;
import com.torsara.player.hosting.zoning.data.ReloadData;
import com.torsara.player.hosting.zoning.data.ZoningSettings;
import com.torsara.player.recorder.PlayRecorderService;
import com.torsara.sdk.interfaces.IJavaScriptBridge;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IPlayRecorder;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.joda.time.Duration;

public class ZoningHost implements IZoningHost
{
    /**
     * Must be the same name for attachBridge, the JsBridgeSender and removeBridge in dispose, or
     * messages and detaching would target a different bridge.
     */
    private static final String BridgeName = "_epZoningBridge";
    /**
     * Transition type that show sends, so a page switch is requested without any animation.
     */
    private static final String NoTransition = "none";

    /**
     * Upper bound on how long a waiting transition blocks for the page's app-transitioned callback
     * before the wait is dropped and a timeout is logged.
     */
    private static final Duration DefaultTransitionWaitTime = Duration.standardSeconds(2);

    private final String _url;
    private final ObjectMapper _mapper;
    private final ILog _log;
    /**
     * Controllers keyed by page id: prepare adds or replaces an entry, dispose(pageId) removes it,
     * and page-targeted calls and callbacks look pages up here.
     */
    private final Map<String, IZoningWebPageController> _pages;
    /**
     * One downloader per app id, created on first use and kept, so onResourceDownloaded reaches
     * the same instance that requested the download.
     */
    private final Map<String, AssetResourceWebDownloader> _resourceDownloaders;
    /**
     * Downloads requested while Loading; they are sent in arrival order and cleared when the page
     * makes its first initial data request.
     */
    private final List<DownloadRequest> _downloadRequests;
    private final Object _lock;
    private final PlayRecorderService _playRecorderService;
    private final Settings _settings;
    private final IZoningBridgeSender _sender;
    /**
     * Starts as Loading and then moves to Initialized, either directly or through SendInitialData
     * when no page was prepared yet; no code here sets it back to Loading.
     */
    private ZoningHostState _state;
    private IJavaScriptBridge _bridge;
    private IWebView _view;
    /**
     * Page sent as Main in the initial data: the first page prepared while loading. It is cleared
     * when that page is disposed and on reload.
     */
    private String _initialPageId;
    /**
     * Token of an initial data request that arrived before any page existed; prepare uses it to
     * answer that request.
     */
    private String _initialDataRequestToken;
    /**
     * Non-null only while a waiting transition is pending; cleared by the matching
     * app-transitioned callback or by the waiter on timeout.
     */
    private TransitionWaitHandle _transitionWaitHandle;
    /**
     * Layout set by setData; getInitialData and createReloadData read it without a null check, so
     * setData must run before either is reached.
     */
    private ZoningData _data;

    public ZoningHost(
            String url,
            PlayRecorderService playRecorderService,
            IWebView view,
            Settings settings,
            ObjectMapper mapper,
            ILog log)
    {
        _url = url;
        _playRecorderService = playRecorderService;
        _view = view;
        _settings = settings;
        _mapper = mapper;
        _log = log.getSubLog(this);
        _pages = new HashMap<>();
        _resourceDownloaders = new HashMap<>();
        _downloadRequests = new ArrayList<>();
        _lock = new Object();
        // The sender and the bridge both use _view, so they are created after it is assigned, and
        // the bridge is attached before initialize starts loading the URL.
        _sender = createSender();
        attachBridge();
        initialize();
    }

    private void attachBridge()
    {
        _bridge = new ZoningJavaScriptBridge(this, _mapper, _log);
        _view.attachBridge(_bridge, BridgeName);
    }

    private void initialize()
    {
        _log.info("Loading web host.");
        // The listener only logs, so the state is not changed by load success or failure; the
        // state advances only when the page asks for initial data.
        _view.load(_url, new WebViewListener(), true);
        _state = ZoningHostState.Loading;
    }

    private IZoningBridgeSender createSender()
    {
        JsBridgeSender jsSender = new JsBridgeSender(BridgeName, _view, _mapper, _log);
        return new ZoningBridgeSender(jsSender, _mapper, _log);
    }

    @Override
    public ZoningHostState getState()
    {
        synchronized (_lock)
        {
            return _state;
        }
    }

    @Override
    public void setData(ZoningData data)
    {
        synchronized (_lock)
        {
            // Themes are rewritten in place on the caller's object before it is stored.
            fixThemes(data);
            _data = data;
        }
    }

    /**
     * Visits each banner app plus both tickers; a null section is skipped, but a present banner is
     * expected to have a non-null Apps list.
     */
    private void fixThemes(ZoningData zoningData)
    {
        // NOTE >> APP SMASHER Theme is a stringified json. We need to send is as json.

        ZoningBannerData bannerData = zoningData.Banner;

        if (bannerData != null)
        {
            for (ZoningBannerAppData appData : bannerData.Apps)
            {
                fixTheme(appData.App);
            }
        }

        ZoningTickerData tickerData = zoningData.Ticker;

        if (tickerData != null)
        {
            fixTheme(tickerData.App);
        }

        ZoningTickerData tickerData2 = zoningData.Ticker2;

        if (tickerData2 != null)
        {
            fixTheme(tickerData2.App);
        }
    }

    private void fixTheme(ZoningAppData appData)
    {
        // Apps with these two ids keep their theme node untouched.
        if ("clock".equals(appData.AppId) || "zoning-rss-news".equals(appData.AppId))
        {
            return;
        }

        // Asset is expected to be non-null for every other app.
        JsonNode theme = appData.Asset.Theme;

        if (theme != null)
        {
            // Example: a theme node with Value holding the text {"a":1} is replaced by the parsed
            // object {"a":1}; a theme without a string Value is kept as it is.
            String themeValue = JsonUtils.getString(theme, "Value");

            if (themeValue != null)
            {
                appData.Asset.Theme = parseJson(themeValue, "fixTheme");
            }
        }
    }

    /**
     * Returns null after logging under the caller's name when the text is not valid JSON, so a bad
     * theme string ends up as a null theme.
     */
    private JsonNode parseJson(String value, String methodName)
    {
        JsonNode node;

        try
        {
            node = _mapper.readTree(value);
        }
        catch (Exception e)
        {
            _log.exception(e, methodName);
            node = null;
        }

        return node;
    }

    @Override
    public IWebView getView()
    {
        return _view;
    }

    @Override
    public void prepare(String pageId, IZoningWebPageController page)
    {
        synchronized (_lock)
        {
            // Stored before the branching below so getInitialData can find this page through
            // _pages.
            _pages.put(pageId, page);

            // While loading the first prepared page becomes the initial page; later prepares are
            // only registered and reach the page inside the initial data or by their own later
            // prepare.
            if (_state == ZoningHostState.Loading)
            {
                // Loading in progress
                if (_initialPageId == null)
                {
                    // We don't have page to select initially, so this one will be it (if we do, ignore the new one)
                    _initialPageId = pageId;
                }
            }
            else if (_state == ZoningHostState.SendInitialData)
            {
                // Loading is complete, initial data is requested but not sent
                // If initial page is null it means we did not prepare any pages before that
                if (_initialPageId == null)
                {
                    _initialPageId = pageId;
                }

                // This prepare completes a deferred initial data request: the reply uses the saved
                // token and includes this page as Main, then the host becomes Initialized and the
                // token is dropped.
                InitialData data = getInitialData();
                _sender.sendInitialData(data, _initialDataRequestToken);
                _state = ZoningHostState.Initialized;
                _initialDataRequestToken = null;
            }
            else
            {
                // Loading is complete and initial data is sent
                _log.info("Preparing page with id '%s' (%s).", pageId, page.getFullId());
                // Once initialized, each page is sent individually with its app and asset data.
                ZoningAppData data = toZoningAppData(page);
                _sender.prepare(pageId, data);
            }
        }
    }

    @Override
    public void reload(ZoningData data)
    {
        synchronized (_lock)
        {
            // Reload is ignored until the page has received its initial data.
            if (_state != ZoningHostState.Initialized)
            {
                _log.info("Zoning host is still %s. Ignoring 'reload' action.", _state.name().toLowerCase());
                return;
            }

            _log.info("Reloading.");
            // The monitor is reentrant, so calling setData while holding the lock is allowed.
            setData(data);
            // Any later initial data request after a reload is answered without a Main page.
            _initialPageId = null;
            _sender.reload(createReloadData());
        }
    }

    /**
     * Only the layout sections are resent; registered pages are not part of reload data.
     */
    private ReloadData createReloadData()
    {
        ReloadData data = new ReloadData();
        data.Banner = _data.Banner;
        data.Ticker = _data.Ticker;
        data.Ticker2 = _data.Ticker2;
        return data;
    }

    @Override
    public void dispose(String pageId)
    {
        synchronized (_lock)
        {
            // An unknown id is a no-op; a known page is removed locally even when the dispose
            // message is not sent because the host is not yet initialized.
            IZoningWebPageController page = _pages.remove(pageId);

            if (page != null)
            {
                if (_state == ZoningHostState.Initialized)
                {
                    _log.info("Disposing page '%s'.", pageId);
                    _sender.dispose(pageId);
                }
                else
                {
                    _log.info("Zoning host is still %s. Ignoring 'dispose' action.", _state.name().toLowerCase());
                }

                // Clearing the id keeps getInitialData from looking up a page that is no longer
                // registered.
                if (pageId.equals(_initialPageId))
                {
                    _initialPageId = null;
                }
            }
        }
    }

    @Override
    public void show(String pageId)
    {
        transition(pageId, NoTransition, false);
    }

    @Override
    public void transition(String pageId)
    {
        // The configured transition enum constant name is lowercased before sending, and the
        // caller then waits for confirmation.
        transition(pageId, getTransitionType().toLowerCase(), true);
    }

    private String getTransitionType()
    {
        return _settings.getAppTransitionType().name();
    }

    /**
     * Sends the transition request and, when wait is true and the page exists, blocks the caller
     * until the page confirms it or the wait time passes.
     */
    private void transition(String pageId, String transitionType, boolean wait)
    {
        TransitionWaitHandle waitHandle = null;

        synchronized (_lock)
        {
            if (pageId == null)
            {
                // A null page id is forwarded without lookup and without waiting.
                doTransition(pageId, transitionType);
            }
            else
            {
                IWebPageController page = _pages.get(pageId);

                if (page == null)
                {
                    // Nothing is sent for an unregistered page.
                    _log.error("Trying to transition (%s) to non-existing page '%s'.", transitionType, pageId);
                }
                else
                {
                    if (wait)
                    {
                        // The handle is stored before the request is sent, both under the lock, so
                        // a fast app-transitioned callback always finds it.
                        _transitionWaitHandle = new TransitionWaitHandle(pageId);
                        waitHandle = _transitionWaitHandle;
                    }

                    doTransition(pageId, transitionType);
                }
            }
        }

        // Waiting happens outside the lock because onAppTransitioned needs the lock to release
        // this waiter.
        if (waitHandle != null)
        {
            boolean success = waitHandle.waitFor(DefaultTransitionWaitTime);

            synchronized (_lock)
            {
                // On timeout the handle is dropped, so a late callback is logged as one without a
                // waiter; on success the callback has already cleared it.
                if (!success && _transitionWaitHandle != null)
                {
                    _transitionWaitHandle = null;
                    _log.warn("Timeout waiting for transition to page '%s'.", pageId);
                }
            }
        }
    }

    private void doTransition(String pageId, String transitionType)
    {
        _log.info("Transitioning (%s) to page '%s'.", transitionType, pageId);
        _sender.transition(pageId, transitionType);
    }

    @Override
    public void reload(String pageId)
    {
        // Looks the page up directly; an unknown id is logged as an error and nothing is sent.
        IWebPageController page = _pages.get(pageId);

        if (page == null)
        {
            _log.error("Trying to reload non-existing page '%s'.", pageId);
        }
        else
        {
            _log.info("Reloading page '%s'.", pageId);
            _sender.reload(pageId);
        }
    }

    @Override
    public void sendSocialItem(String pageId, String action, ObjectNode itemNode)
    {
        synchronized (_lock)
        {
            IWebPageController page = getPage(pageId, "sendSocialItem");

            if (page != null)
            {
                _sender.sendSocialEvent(pageId, action, itemNode);
            }
        }
    }

    @Override
    public void reportPlay(String assetId, String referenceId, String additionalInfo, int playDuration)
    {
        synchronized (_lock)
        {
            // Plays for assets with no recorder are dropped without logging.
            IPlayRecorder playRecorder = _playRecorderService.getPlayRecorderByAsset(assetId);

            if (playRecorder != null)
            {
                playRecorder.report(assetId, referenceId, additionalInfo, playDuration);
            }
        }
    }

    @Override
    public void downloadResources(String appId, IAppStarter starter, InternalAssetProvider assetProvider, List<Asset> assets)
    {
        synchronized (_lock)
        {
            // The downloader for an app is reused across calls, while its asset provider is
            // replaced with the one given here each time.
            AssetResourceWebDownloader downloader = _resourceDownloaders.get(appId);

            if (downloader == null)
            {
                downloader = new AssetResourceWebDownloader(appId, starter, this, _settings, _log);
                _resourceDownloaders.put(appId, downloader);
            }

            downloader.setAssetProvider(assetProvider);

            // First - ask to download priority assets
            for (Asset asset : assets)
            {
                if (asset.isPriority())
                {
                    downloader.downloadResource(asset);
                }
            }

            // Second - ask to download non-priority assets
            for (Asset asset : assets)
            {
                if (!asset.isPriority())
                {
                    downloader.downloadResource(asset);
                }
            }
        }
    }

    @Override
    public void downloadResource(String resourceUrl, String assetId, String appId, String providerId)
    {
        synchronized (_lock)
        {
            // Only Loading queues; in SendInitialData or Initialized the request is sent at once.
            if (_state == ZoningHostState.Loading)
            {
                // Web host is not ready to handle initialization yet, so queue it to be executed later
                _downloadRequests.add(new DownloadRequest(resourceUrl, assetId, appId, providerId));
            }
            else
            {
                // Web host is ready to handle initialization already, so do it now
                _sender.downloadResource(resourceUrl, assetId, appId, providerId);
            }
        }
    }

    @Override
    public void onResourceDownloaded(String appId, String assetId, String providerId)
    {
        synchronized (_lock)
        {
            // Notifications for an app id with no downloader are ignored.
            AssetResourceWebDownloader resourceDownloader = _resourceDownloaders.get(appId);

            if (resourceDownloader != null)
            {
                resourceDownloader.onResourceDownloaded(assetId, providerId);
            }
        }
    }

    @Override
    public void sendTrigger(String pageId, String requestToken)
    {
        IWebPageController page = getPage(pageId, "sendTrigger");

        if (page != null)
        {
            // The request token is echoed back so the page can match this reply to its request.
            _sender.sendTrigger(pageId, page.getTrigger(), requestToken);
        }
    }

    @Override
    public void sendSocialFeeds(String pageId, String requestToken)
    {
        IWebPageController page = getPage(pageId, "sendSocialFeeds");

        if (page != null)
        {
            // Replies with the page's social feeds under the request's token; unknown ids are only
            // logged by getPage.
            _sender.send("get-social-feeds-response", page.getSocialFeeds(), requestToken);
        }
    }

    @Override
    public void sendSocialItems(String pageId, String requestToken)
    {
        IWebPageController page = getPage(pageId, "sendSocialItems");

        if (page != null)
        {
            _sender.send("get-social-items-response", page.getSocialItems(), requestToken);
        }
    }

    /**
     * The first request during Loading either answers at once (a page is ready) or defers the
     * answer until the next prepare; after loading, every request is answered immediately with
     * current data and no state change.
     */
    @Override
    public void sendInitialData(String requestToken)
    {
        synchronized (_lock)
        {
            if (_state == ZoningHostState.Loading)
            {
                // Loading is in progress and initial data request came in

                if (_initialPageId != null)
                {
                    // There is page to select initially (if we did not have, we wait for the new one to become available)
                    InitialData data = getInitialData();
                    _sender.sendInitialData(data, requestToken);
                    _state = ZoningHostState.Initialized;
                }
                else
                {
                    // Do not have page to select yet (and so initial data)
                    _state = ZoningHostState.SendInitialData;
                    _initialDataRequestToken = requestToken;
                }

                // Web host is ready to handle initialization, so process all waiting download requests
                if (!_downloadRequests.isEmpty())
                {
                    for (DownloadRequest request : _downloadRequests)
                    {
                        _sender.downloadResource(request.getResourceUrl(), request.getAssetId(), request.getAppId(), request.getProviderId());
                    }

                    _downloadRequests.clear();
                }
            }
            else
            {
                // Loading is complete
                InitialData data = getInitialData();
                _sender.sendInitialData(data, requestToken);
            }
        }
    }

    /**
     * Builds the reply from display settings, the optional Main page, the current layout and
     * player settings; Main is left unset when no initial page is chosen.
     */
    private InitialData getInitialData()
    {
        InitialData data = new InitialData();
        data.DeviceId = _settings.getEduId();
        data.Width = _settings.getDisplayWidth();
        data.Height = _settings.getDisplayHeight();

        if (_initialPageId != null)
        {
            InitialMainData main = new InitialMainData();
            main.Token = _initialPageId;
            IWebPageController mainPage = _pages.get(_initialPageId);
            // Holds because dispose clears _initialPageId when that page is removed.
            assert mainPage != null;
            main.App = toZoningAppData(mainPage);
            data.Main = main;
        }

        data.Banner = _data.Banner;
        data.Ticker = _data.Ticker;
        data.Ticker2 = _data.Ticker2;
        data.Settings = getSettings();
        return data;
    }

    /**
     * Copies the app definition fields and the page's asset into the payload used for prepare and
     * for Main.
     */
    private ZoningAppData toZoningAppData(IWebPageController page)
    {
        ZoningAppData data = new ZoningAppData();

        AppDefinition app = page.getApp();
        data.AppId = app.getAppId();
        data.Url = app.getAppUrl();
        data.IconUrl = app.getAppIconResourceUrl();
        data.Scheduling = app.getData().getAppScheduling();
        data.Feeds = app.getFeeds();
        data.Asset = toZoningAssetData(page.getAsset());
        data.HasGraphics = app.hasGraphics();

        return data;
    }

    /**
     * The asset value is sent as a JSON string while the theme stays a node; a null value leaves
     * Value unset.
     */
    private ZoningAssetData toZoningAssetData(Asset asset)
    {
        ZoningAssetData data = new ZoningAssetData();
        data.Id = asset.getId();
        data.Theme = asset.getTheme();

        JsonNode node = asset.getValue();

        if (node != null)
        {
            data.Value = serialize(node);
        }

        return data;
    }

    /**
     * Returns null after logging when serialization fails, so the payload then carries no value.
     */
    private String serialize(JsonNode node)
    {
        String value = null;

        try
        {
            value = _mapper.writeValueAsString(node);
        }
        catch (JsonProcessingException e)
        {
            _log.exception(e, "serialize");
        }

        return value;
    }

    private ZoningSettings getSettings()
    {
        ZoningSettings settings = new ZoningSettings();
        settings.Is4k = _settings.getBoolean("4KEnabled", false);

        settings.TransitionType = getTransitionType();
        // Whitelabel is null when hiding is enabled, otherwise the configured message, which is
        // also null when that setting is absent.
        settings.Whitelabel = hidePoweredByMessage() ? null : getPoweredByMessage();
        settings.Locale = _settings.getLocale();
        return settings;
    }

    public boolean hidePoweredByMessage()
    {
        return _settings.getBoolean("HidePoweredByMessage", false);
    }

    private String getPoweredByMessage()
    {
        return _settings.getString("PoweredByMessage", null);
    }

    @Override
    public void onAppPrepared(String pageId)
    {
        // Page callbacks below follow one pattern: find the controller under the lock and forward
        // the event, with unknown ids only logged by getPage.
        synchronized (_lock)
        {
            IZoningWebPageController page = getPage(pageId, "app-prepared");

            if (page != null)
            {
                page.onAppPrepared();
            }
        }
    }

    /**
     * Logs the event name with the unknown id and returns null, so each caller's null check
     * doubles as the ignore path.
     */
    private IZoningWebPageController getPage(String pageId, String eventName)
    {
        IZoningWebPageController page = _pages.get(pageId);

        if (page == null)
        {
            _log.warn("Ignoring '%s' event for unknown page id '%s'.", eventName, pageId);
        }

        return page;
    }

    @Override
    public void onAppError(String pageId, String errorMessage)
    {
        synchronized (_lock)
        {
            IZoningWebPageController page = getPage(pageId, "app-error");

            if (page != null)
            {
                _log.info("Error for page '%s' (%s). %s", pageId, page.getFullId(), errorMessage);
                page.onAppError();
            }
        }
    }

    @Override
    public void onAppTransitioned(String pageId)
    {
        synchronized (_lock)
        {
            // Three cases: no waiter, a waiter for a different page (ignored), or the awaited
            // page, which releases the blocked transition and clears the handle.
            if (_transitionWaitHandle == null)
            {
                _log.info("Received 'app-transitioned' event for page '%s' (no wait).", pageId);
            }
            else if (!pageId.equals(_transitionWaitHandle.getPageId()))
            {
                _log.warn("Ignoring 'app-transitioned' event for page '%s'. We are waiting for another page to transition (%s).",
                        pageId,
                        _transitionWaitHandle.getPageId());
            }
            else
            {
                // Release the thread waiting for this transition
                _log.info("Received 'app-transitioned' event for page '%s'.", pageId);
                _transitionWaitHandle.onTransitioned();
                _transitionWaitHandle = null;
            }
        }
    }

    @Override
    public void setCanInterrupt(String pageId, boolean canInterrupt)
    {
        synchronized (_lock)
        {
            IZoningWebPageController page = getPage(pageId, "setCanInterrupt");

            if (page != null)
            {
                _log.info("setCanInterrupt(%s, %b)", pageId, canInterrupt);
                page.setCanInterrupt(canInterrupt);
            }
        }
    }

    @Override
    public void onAppFinished(String pageId)
    {
        synchronized (_lock)
        {
            IZoningWebPageController page = getPage(pageId, "onAppFinished");

            if (page != null)
            {
                _log.info("onAppFinished(%s)", pageId);
                page.onAppFinished();
            }
        }
    }

    @Override
    public void setListener(String pageId, String eventName)
    {
        // Only the social event name is handled; any other name is ignored without logging.
        if ("social".equals(eventName))
        {
            synchronized (_lock)
            {
                IZoningWebPageController page = getPage(pageId, "setListener");

                if (page != null)
                {
                    _log.info("setListener(social)(%s)", pageId);
                    page.startListeningToSocialEvents();
                }
            }
        }
    }

    @Override
    public void dispose()
    {
        // The bridge is detached while the view still exists, then the view is disposed; nulling
        // both makes a second call do nothing.
        synchronized (_lock)
        {
            if (_bridge != null)
            {
                _bridge.dispose();
                _bridge = null;
                _view.removeBridge(BridgeName);
            }

            if (_view != null)
            {
                _view.dispose(false);
                _view = null;
            }
        }
    }

    /**
     * One-shot signal for a single pending transition: a latch with count 1 that onTransitioned
     * releases, and further countDown calls have no effect.
     */
    private static class TransitionWaitHandle
    {
        private final String _pageId;
        private final CountDownLatch _latch;

        private TransitionWaitHandle(String pageId)
        {
            _pageId = pageId;
            _latch = new CountDownLatch(1);
        }

        public String getPageId()
        {
            return _pageId;
        }

        public void onTransitioned()
        {
            _latch.countDown();
        }

        /**
         * The result of ThreadUtils.await is treated by transition as success, with false handled
         * as a timeout.
         */
        public boolean waitFor(Duration waitTime)
        {
            return ThreadUtils.await(_latch, waitTime);
        }
    }

    /**
     * Holds the arguments of a download requested while loading until sendInitialData sends it.
     */
    private static class DownloadRequest
    {
        private final String _resourceUrl;
        private final String _assetId;
        private final String _appId;
        private final String _providerId;

        private DownloadRequest(String resourceUrl, String assetId, String appId, String providerId)
        {
            _resourceUrl = resourceUrl;
            _assetId = assetId;
            _appId = appId;
            _providerId = providerId;
        }

        public String getResourceUrl()
        {
            return _resourceUrl;
        }

        public String getAssetId()
        {
            return _assetId;
        }

        public String getAppId()
        {
            return _appId;
        }

        public String getProviderId()
        {
            return _providerId;
        }
    }

    private class WebViewListener implements IWebViewListener
    {
        @Override
        public void onPageLoaded(String url)
        {
            _log.info("Zoning host is loaded.");
        }

        @Override
        public void onFailure(String url, int errorCode, String error)
        {
            _log.error("Zoning host could not be loaded. Error: (%d) %s", errorCode, error);
        }
    }
}
