/*
 * Manages one web page shown in a web view: loading, waiting for the page to be ready, showing,
 * pausing when the app is destroyed, refreshing in place and disposing. All state changes go
 * through _lock, which is shared with the loading timer thread and the background runnables.
 * load() starts a 60 second timer and then either loads the page fresh or reloads the same view.
 * The WebViewListener callbacks stop that timer; for WebSdk apps they then wait for onStart to
 * count down a latch. After an optional show delay the page is marked Loaded and the listener is
 * told. A dispose requested while Loading is deferred as Disposing and completed when the load
 * finishes, the start message arrives or the timer fires.
 */
package com.torsara.player.hosting.web.controller;

import com.torsara.common.util.ThreadUtils;
import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.AppKind;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.hosting.web.controller.sdk.EventListener;
import com.torsara.player.hosting.web.controller.sdk.JavaScriptBridge;
import com.torsara.player.hosting.web.controller.sdk.JsBridgeSender;
import com.torsara.player.hosting.web.controller.sdk.WebServiceProvider;
import com.torsara.player.html.IWebCore;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.Clock;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * <p>Holds the web view and the corresponding {@link WebPage} definition.</p>
 */
public class WebPageHolder extends BaseWebPageController implements IWebPageHolder {

    /** Time to wait for a page to finish loading. */
    private static final Duration LoadingTimeout = Duration.standardSeconds(60);
    /**
     * Name under which the JavaScript bridge is attached to and removed from the view;
     * JsBridgeSender is also given it.
     */
    private static final String BridgeName = "_epBridge";
    /**
     * Fallback returned by getDuration for non-WebSdk pages whose asset has no positive duration.
     */
    private static final int DefaultDuration = 15;

    /**
     * Fixed at construction from the app kind; decides whether a bridge is attached, whether a
     * start message is awaited and whether the page can show before loading.
     */
    private final boolean _usesWebSdk;
    /**
     * Guards the state, latches and timer against the timer thread and the background waits.
     */
    private final Object _lock;

    /** Current state of the web page. */
    private WebPageState _state;
    /**
     * Time of creation or of the last in-place reload; needsReload measures the refresh interval
     * from it.
     */
    private DateTime _created;
    private IWebView _view;
    private EventListener _eventListener;
    /**
     * Counted down by onAppDestroyed to release the wait in onAppDestroy.
     */
    private CountDownLatch _destroyLatch;

    /**
     * Set only for WebSdk pages, by setView, and cleared by doDispose.
     */
    private JavaScriptBridge _jsBridge;
    /** Whether the page has already been loaded once, so the next load is a reload. */
    private boolean _reload;
    /** Reference to the loading timer. */
    private Timer _loadingTimer;
    /** Latch to block on until a new page has called start. Null if not waiting. */
    private CountDownLatch _latch;
    private JsBridgeSender _jsBridgeSender;
    /**
     * Token from the start message that completed the load; resume sends it back to the page.
     */
    private String _startToken;

    public WebPageHolder(WebPage webPage, Asset asset, AppDefinition app, IWebPageListener listener, ObjectMapper mapper, ILog log) {
        super(webPage, asset, app, listener, mapper, log);

        _usesWebSdk = app.getKind() == AppKind.WebSdk;
        _lock = new Object();
        _state = WebPageState.NotLoaded;
        _created = new DateTime();
    }

    @Override
    public boolean isHostedInZoning() {
        return false;
    }

    @Override
    public void setView(IWebCore webCore, IServiceProvider serviceProvider, EventListener eventListener) {
        // The view is created once; later calls are ignored until doDispose clears _view.
        if (_view == null) {
            _view = webCore.createView();
            _eventListener = eventListener;
            if (_usesWebSdk) {
                attachBridge(serviceProvider, Listener);
            }
        }
    }

    @Override
    public boolean isReadyToShow() {
        synchronized (_lock) {
            // A non-WebSdk page with no show delay counts as ready even before it finishes
            // loading.
            return _state == WebPageState.Loaded
                    || _state == WebPageState.OnScreen
                    || !_usesWebSdk && WebPage.getShowDelay() == 0;
        }
    }

    private void attachBridge(IServiceProvider serviceProvider, IWebPageListener pageListener) {
        synchronized (_lock) {
            _jsBridgeSender = new JsBridgeSender(BridgeName, _view, Mapper, Log);
            WebServiceProvider webServiceProvider = new WebServiceProvider(getAsset(), this, _jsBridgeSender,
                    serviceProvider, pageListener, _eventListener, Mapper, Log);
            _jsBridge = new JavaScriptBridge(this, webServiceProvider, Mapper, Log);
            _view.attachBridge(_jsBridge, BridgeName);
        }
    }

    @Override
    public IWebView getView() {
        return _view;
    }

    @Override
    public int getDuration() {
        int duration = getAsset().getDuration();
        // WebSdk pages keep a zero or negative duration; for example, asset duration 0 on a
        // non-WebSdk page gives 15.
        if (duration <= 0 && !_usesWebSdk) {
            duration = DefaultDuration;
        }

        return duration;
    }

    @Override
    public WebPageState getState() {
        synchronized (_lock) {
            return _state;
        }
    }

    @Override
    public void setState(WebPageState state) {
        _state = state;
    }

    @Override
    public void onStart(String startToken) {
        synchronized (_lock) {
            // Only the first start message of a load counts; later ones, or ones after a timeout
            // or stopWaitingForStart, find _latch null and are ignored.
            if (_latch != null) {
                Log.info("[%s] Received start message.", getFullId());
                _latch.countDown();
                _latch = null;

                // A dispose deferred during loading is completed here instead of marking the page
                // loaded.
                if (_state == WebPageState.Disposing) {
                    doDispose(false);
                }
                else {
                    _startToken = startToken;
                    onPageLoaded();
                }
            }
        }
    }

    private void onPageLoaded() {
        int showDelay = WebPage.getShowDelay();
        // With a positive delay, setLoaded runs later on another thread, so it takes _lock again
        // itself.
        if (showDelay > 0) {
            Log.info("[%s] Waiting %ds before show.", getFullId(), showDelay);
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    synchronized (_lock) {
                        setLoaded();
                    }
                }
            }, Duration.standardSeconds(showDelay));
        }
        else {
            setLoaded();
        }
    }

    private void setLoaded() {
        // Only Loading advances to Loaded; any other state is kept, but the listener is still told
        // the page is prepared.
        if (_state == WebPageState.Loading) {
            _state = WebPageState.Loaded;
        }

        Listener.onPagePrepared(this);
    }

    @Override
    public void resume() {
        _state = WebPageState.OnScreen;
        // Pages that reload on show get their start token resent so they restart on screen.
        if (_jsBridgeSender != null && WebPage.reloadOnShow()) {
            if (_startToken != null) {
                ObjectNode response = Mapper.createObjectNode();
                response.put("token", _startToken);
                _jsBridgeSender.send(response);
            }
            else {
                Log.error("[%s] Start token is null.", getFullId());
            }
        }
    }

    @Override
    public void onAppDestroy() {
        CountDownLatch latch = null;
        synchronized (_lock) {
            // Pages that reload on show are reset so the next load() calls loadPage again; the
            // page is sent a destroy event and given time to answer through onAppDestroyed.
            if (_jsBridgeSender != null && WebPage.reloadOnShow()) {
                _state = WebPageState.NotLoaded;
                _reload = false;
                _destroyLatch = new CountDownLatch(1);
                latch = _destroyLatch;
                ObjectNode message = Mapper.createObjectNode();
                message.put("service", "event");
                message.put("action", "destroy");
                _jsBridgeSender.send(message);
            }
            else if (_state == WebPageState.OnScreen) {
                _state = WebPageState.Loaded;
            }
        }

        // The wait is made outside _lock so onAppDestroyed can take the lock and count down; after
        // one second it logs and carries on.
        if (latch != null && !ThreadUtils.await(latch, Duration.standardSeconds(1))) {
            Log.error("[%s] Page took too long to destroy.", getFullId());
        }

        // _eventListener is set in setView, so setView must have run before this.
        _eventListener.onPause();
    }

    @Override
    public void onAppDestroyed() {
        synchronized (_lock) {
            if (_destroyLatch != null) {
                _destroyLatch.countDown();
            }
        }
    }

    @Override
    public void reloadIfNeeded() {
        synchronized (_lock) {
            // The view is reloaded without changing the state; resetting _created restarts the
            // refresh interval.
            if (needsReload()) {
                Log.info("[%s] Reloading web page in place.", getFullId());
                _created = new DateTime();
                _view.reload();
            }
        }
    }

    private boolean needsReload() {
        int refreshInterval = WebPage.getRefreshInterval();
        // Example: with an interval of 30 minutes, created at 10:00 and now 10:31, the cutoff is
        // 10:01, so the page is reloaded.
        return refreshInterval > 0 && _created.isBefore(Clock.now().minusMinutes(refreshInterval));
    }

    @Override
    public boolean load() {
        synchronized (_lock) {
            // Returns false while loading or loaded; any other state, including Error and
            // Disposing, starts a new load.
            if (_state == WebPageState.Loaded || _state == WebPageState.Loading || _state == WebPageState.OnScreen) {
                return false;
            }

            _state = WebPageState.Loading;

            if (_usesWebSdk) {
                // WebSdk pages must also send a start message before they count as loaded.
                _latch = new CountDownLatch(1);
            }

            startLoadingTimer();

            Log.info("[%s] Loading page with url '%s'. Reload: %b.", getFullId(), WebPage.getURL(), _reload);
            // After the first loadPage, later loads reload the same view until doDispose or
            // onAppDestroy clears the flag.
            if (_reload) {
                _view.reload();
            }
            else {
                _view.loadPage(WebPage, new WebViewListener(this));
                _reload = true;
            }

            return true;
        }
    }

    private void startLoadingTimer() {
        // Each load runs its own Timer thread, which stopLoadingTimer cancels.
        _loadingTimer = new Timer();
        _loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onLoadingTimeout();
            }
        }, LoadingTimeout.getMillis());
    }

    private void onLoadingTimeout() {
        synchronized (_lock) {
            // A timeout during a deferred dispose completes the dispose and destroys the view.
            if (_state == WebPageState.Disposing) {
                Log.info("[%s] Loading timeout on a page that needs to be disposed. Disposing.", getFullId());
                doDispose(true);
            }
            else if (_state != WebPageState.Loading) {
                Log.info("[%s] Ignoring loading timeout, because state switched to '%s'.", getFullId(), _state.name());
            }
            else {
                Log.error("[%s] Loading timeout.", getFullId());
                // Clearing _latch makes a late start message and the pending start wait do
                // nothing.
                _latch = null;
                Listener.onPageLoadTimeout(this);
            }

            // Cancels the timer thread once it has fired.
            stopLoadingTimer();
        }
    }

    @Override
    public void stopWaitingForStart() {
        synchronized (_lock) {
            // Later start messages are ignored, and the pending start wait will not report an
            // error.
            _latch = null;
        }
    }

    @Override
    public void setSocialItems(List<SocialFeedDefinition> feeds, List<SocialItemInFeed> items) {
        // Replaces any earlier social service for this page.
        SocialService = new WebPageSocialService(getFullId(), feeds, items, Mapper, Log);
    }

    /**
     * Assumes setSocialItems has installed a WebPageSocialService; _jsBridgeSender is null for
     * pages without a bridge.
     */
    @Override
    public void startListeningToSocialEvents() {
        ((WebPageSocialService) SocialService).startListening(_jsBridgeSender);
    }

    @Override
    public void dispose(boolean destroy) {
        synchronized (_lock) {
            // With destroy set, the page is disposed at once whatever its state.
            if (destroy) {
                doDispose(true);
            }
            else {
                switch (_state) {
                    case Disposing:
                        break;
                    case Loading:
                        // The page is disposed once loading finishes or times out.
                        Log.info("[%s] Page will be disposed when it is finished loading.", getFullId());
                        _state = WebPageState.Disposing;
                        break;
                    default:
                        // Page is not loading, we can safely dispose it now.
                        doDispose(false);
                }
            }
        }
    }

    /**
     * Callers hold _lock. Resets the page to NotLoaded so a later load starts over with loadPage.
     */
    private void doDispose(boolean destroy) {
        _state = WebPageState.NotLoaded;
        _reload = false;
        _latch = null;
        setPrepareDelayed(false);
        stopLoadingTimer();

        // The bridge is removed through _view, so this must come before the view is disposed.
        if (_jsBridge != null) {
            _jsBridge.dispose();
            _jsBridge = null;
            _view.removeBridge(BridgeName);
        }

        if (_view != null) {
            _view.dispose(destroy);
            _view = null;
        }

        resetUniqueId();
    }

    @Override
    public void stopLoadingTimer() {
        synchronized (_lock) {
            if (_loadingTimer != null) {
                _loadingTimer.cancel();
                _loadingTimer = null;
            }
        }
    }

    /**
     * Receives the view's load results for the page and works on the outer page's state under the
     * same _lock.
     */
    private class WebViewListener implements IWebViewListener {
        private final WebPageHolder _page;

        private WebViewListener(WebPageHolder page) {
            _page = page;
        }

        @Override
        public void onPageLoaded(String url) {
            synchronized (_lock) {
                switch (_state) {
                    case Disposing:
                        // A dispose was requested while the page was loading.
                        doDispose(false);
                        break;
                    // NotLoaded means the page was already reset, so only the timer is stopped.
                    case NotLoaded:
                        stopLoadingTimer();
                        break;
                    default:
                        Log.info("[%s] Loaded '%s'.", _page.getFullId(), url);
                        stopLoadingTimer();
                        // WebSdk pages wait for their start message; other pages count as loaded
                        // now.
                        if (_usesWebSdk) {
                            // A null latch means the start message already arrived or waiting was
                            // abandoned.
                            if (_latch != null) {
                                waitForStart();
                            }
                        }
                        else {
                            _page.onPageLoaded();
                        }
                }
            }
        }

        private void waitForStart() {
            // Captures this load's latch so a later load's new latch is not confused with it.
            final CountDownLatch latch = _latch;
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    // Waits up to one minute on a background thread without holding _lock.
                    boolean success = ThreadUtils.await(latch, Duration.standardMinutes(1));
                    synchronized (_lock) {
                        // Reports an error only on timeout and only if no start, dispose, timeout
                        // or new load has cleared or replaced the latch.
                        if (!success && _latch == latch) {
                            // Loading has not finished and this page has not been disposed.
                            _latch = null;
                            Log.warn("[%s] Never received a start message.", _page.getFullId());
                            Listener.onPageError(_page);
                        }
                    }
                }
            });
        }

        @Override
        public void onFailure(String url, int errorCode, String error) {
            synchronized (_lock) {
                stopLoadingTimer();
                Log.warn("[%s] Failed to load '%s'. Error (%d): %s.", _page.getFullId(), url, errorCode, error);
                // For a WebSdk page a null latch means start was already received or waiting
                // stopped, so the failure is not reported.
                if (_usesWebSdk && _latch == null) {
                    Log.error("We should never receive an onFailure event after a page has called start.");
                }
                else {
                    _latch = null;
                    Listener.onPageError(_page);
                }
            }
        }
    }
}
