/*
 * Tracks the load and display state of one web page whose rendering is done by a shared
 * IZoningHost rather than by a view of its own. load moves the page to Loading, starts a timeout
 * timer and asks the host to prepare it under the page's unique id. The host's callbacks then move
 * it to Loaded or pass errors and finishes to the listener. State and the timer are guarded by
 * _lock, and dispose returns the page to NotLoaded and tells the host to release it.
 */
package com.torsara.player.hosting.zoning;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.web.controller.BaseWebPageController;
import com.torsara.player.hosting.web.controller.WebPageState;
import com.torsara.player.hosting.web.controller.ZoningWebPageSocialService;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.hosting.web.controller.sdk.EventListener;
import com.torsara.player.html.IWebCore;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.sdk.interfaces.IAppStatusListener;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.Clock;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class ZoningWebPageController extends BaseWebPageController implements IZoningWebPageController {

    /**
     * Used when the asset has no positive duration and the app is a simple web page.
     */
    private final static int DefaultDuration = 15;
    private final static String WebPageAppUrl = "web-page/";
    private final static Duration LoadingTimeout = Duration.standardSeconds(60);
    /**
     * Applied only to the app whose id is "graphics-web"; every other app gets the 60-second
     * timeout.
     */
    private final static Duration ExtendedLoadingTimeout = Duration.standardMinutes(5);

    private final IZoningHost _host;
    /**
     * Guards _state and _loadingTimer. Java monitors are reentrant, so stopLoadingTimer can be
     * called while the lock is already held.
     */
    private final Object _lock;

    private WebPageState _state;
    private Timer _loadingTimer;
    /**
     * Time of the last load or in-place reload, which needsReload compares against.
     */
    private DateTime _created;

    // Receives the interrupt state reported by the hosted page.
    private IAppStatusListener _appStatusListener;

    public ZoningWebPageController(WebPage webPage, Asset asset, AppDefinition app, IWebPageListener listener,
                                   IZoningHost host, ObjectMapper mapper, ILog log) {
        super(webPage, asset, app, listener, mapper, log);
        _host = host;
        _lock = new Object();

        _state = WebPageState.NotLoaded;
        _created = Clock.now();
    }

    @Override
    public boolean isHostedInZoning() {
        return true;
    }

    @Override
    public IWebView getView() {
        return _host.getView();
    }

    /**
     * Only the app status listener is kept, since the view comes from the host. This must run
     * before setCanInterrupt, which uses that listener.
     */
    @Override
    public void setView(IWebCore webCore, IServiceProvider serviceProvider, EventListener eventListener) {
        _appStatusListener = serviceProvider.getAppStatusListener();
    }

    @Override
    public boolean isReadyToShow() {
        synchronized (_lock) {
            return _state == WebPageState.Loaded || _state == WebPageState.OnScreen;
        }
    }

    @Override
    public int getDuration() {
        int duration = getAsset().getDuration();
        // Example: an asset duration of 0 with a null app url gives 15, while an asset duration of
        // 30 is used as it is for any app.
        if (duration <= 0 && isSimpleWebPage()) {
            // Simple web page apps should have default duration.
            duration = DefaultDuration;
        }

        return duration;
    }

    private boolean isSimpleWebPage() {
        // Apps with no url or a web page app url run as simple web pages.
        String appUrl = getApp().getAppUrl();
        return (appUrl == null) || appUrl.contains(WebPageAppUrl);
    }

    @Override
    public WebPageState getState() {
        synchronized (_lock) {
            return _state;
        }
    }

    @Override
    public void setState(WebPageState state) {
        synchronized (_lock) {
            _state = state;
        }
    }

    @Override
    public void resume() {
        synchronized (_lock) {
            _state = WebPageState.OnScreen;
        }
    }

    @Override
    public void onAppDestroy() {
        synchronized (_lock) {
            if ( ! WebPage.reloadOnShow() ) {
                // Keep the page loaded so it isn't reloaded on the next show.
                if (_state == WebPageState.OnScreen) {
                    _state = WebPageState.Loaded;
                }
            } else {
                // The page has to be loaded again before it is shown.
                _state = WebPageState.NotLoaded;
            }
            stopLoadingTimer();
        }
    }

    @Override
    public void reloadIfNeeded() {
        synchronized (_lock) {
            if (needsReload()) {
                Log.info("[%s] Reloading web page in place.", getFullId());
                // Reset before asking the host, so the next interval counts from this reload.
                _created = Clock.now();
                _host.reload(getUniqueId());
            }
        }
    }

    /**
     * The refresh interval is in minutes, and zero or a negative value disables reloading.
     * Example: with an interval of 10, a page created 11 minutes ago gives true and one created 9
     * minutes ago gives false.
     */
    private boolean needsReload() {
        int refresh = WebPage.getRefreshInterval();
        return (refresh > 0) && _created.isBefore(Clock.now().minusMinutes(refresh));
    }

    @Override
    public boolean load() {
        synchronized (_lock) {
            // Pages that are already loading, loaded or on screen are left alone and false is
            // returned; any other state starts a load.
            if (_state == WebPageState.Loaded ||
                _state == WebPageState.Loading ||
                _state == WebPageState.OnScreen) {
                return false;
            }

            // Set loading state. The Zoning host actually loads the web page.
            _state = WebPageState.Loading;
        }

        // The timer and host call run outside the lock, so a host callback arriving on another
        // thread during prepare does not block on it.
        startLoadingTimer();

        String token = getUniqueId();
        Log.info("[%s] Loading page '%s' with url '%s'.", getFullId(), token, WebPage.getURL());
        _host.prepare(token, this);
        return true;
    }

    /**
     * Creates a one-shot java.util.Timer; stopLoadingTimer cancels it and releases its thread.
     */
    private void startLoadingTimer() {
        long timeout = "graphics-web".equals(getApp().getAppId())
                ? ExtendedLoadingTimeout.getMillis()
                : LoadingTimeout.getMillis();
        _loadingTimer = new Timer();
        _loadingTimer.schedule(new TimerTask() {
            @Override
            public void run() { onLoadingTimeout(); }
        }, timeout);
    }

    /**
     * Runs on the timer thread. The timeout counts only if the page is still Loading; a page that
     * reached another state in the meantime is just logged.
     */
    private void onLoadingTimeout() {
        synchronized (_lock) {
            if (_state == WebPageState.Loading) {
                Log.error("[%s] Loading timeout.", getFullId());
                Listener.onPageLoadTimeout(this);
            } else {
                Log.info("[%s] Ignoring loading timeout, because state switched to '%s'.", getFullId(), _state.name());
            }

            stopLoadingTimer();
        }
    }

    @Override
    public void onAppPrepared() {
        synchronized (_lock) {
            if (_state == WebPageState.Loading) {
                _state = WebPageState.Loaded;
            }
        }

        stopLoadingTimer();

        // Notify the listener that the page is prepared.
        Listener.onPagePrepared(this);
    }

    /**
     * State is left unchanged; only the timer stops and the listener is told.
     */
    @Override
    public void onAppError() {
        stopLoadingTimer();
        Listener.onPageError(this);
    }

    @Override
    public void onAppFinished() {
        Listener.onPageFinished(this);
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

    @Override
    public void setCanInterrupt(boolean canInterrupt) {
        _appStatusListener.setCanInterrupt(canInterrupt);
    }

    @Override
    public void setSocialItems(List<SocialFeedDefinition> definitions, List<SocialItemInFeed> items) {
        // Replaces any earlier social service with one bound to the current unique id.
        SocialService = new ZoningWebPageSocialService(getUniqueId(), definitions, items, _host, Mapper, Log);
    }

    /**
     * Requires setSocialItems to have run first, since the cast expects the service created there.
     */
    @Override
    public void startListeningToSocialEvents() {
        ((ZoningWebPageSocialService)SocialService).startListening();
    }

    /**
     * Host cleanup runs before resetUniqueId, so the host receives the id the page was prepared
     * under.
     */
    @Override
    public void dispose(boolean destroy) {
        synchronized (_lock) {
            _state = WebPageState.NotLoaded;
            setPrepareDelayed(false);
            stopLoadingTimer();

            // Tell Zoning to cleanup the objects for this web page.
            _host.dispose(getUniqueId());
            resetUniqueId();
        }
    }
}
