/*
 * Hosts a web page in the platform WebView for the player, forwarding its console output, load
 * results and script bridges to the shared base class and blocking dialogs, downloads,
 * authentication and client certificates. The constructor builds the WebView on the UI thread,
 * either at once or by posting and waiting. createWebView installs the two clients, wraps the view
 * in an AndroidView and adds it hidden to the layout. Later calls such as loadURL, resize and
 * attachBridge post their work to the UI thread, and most of them take _lock, the same lock held
 * while the view is created.
 */
package com.torsara.player.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.MainActivity;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.hosting.launcher.IAppInfo;
import com.torsara.player.touch.ITouchManager;
import com.torsara.sdk.interfaces.IJavaScriptBridge;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.util.IAudioManager;

import java.util.concurrent.CountDownLatch;

import org.joda.time.Duration;

/**
 * Web view on the system android.webkit.WebView; the counterpart of XWalkWebView, selected by the
 * UseWebView setting.
 */
public class AndroidWebView extends AndroidBaseWebView {
    /**
     * Last requested size; createWebView and the task posted by resize read these at the time they
     * run, not at the time of the call.
     */
    private int _width;
    private int _height;
    private final IAppFinder _appFinder;
    private final ITouchManager _touchManager;
    /**
     * Set only on the UI thread inside _lock by createWebView; it stays null until that task has
     * run.
     */
    private WebView _webView;

    public AndroidWebView(AndroidWebCore webCore, Settings settings, IWebAnimator webAnimator, MainActivity activity, ITouchManager touchManager, IAudioManager audioManager, IAppFinder appFinder, Handler uiThread, int width, int height, ILog log) {
        super(webCore, settings, webAnimator, activity, audioManager, uiThread, width, height, log);
        _width = width;
        _height = height;
        _touchManager = touchManager;
        _appFinder = appFinder;

        // On the UI thread (AndroidWebCore.createView) the view is made at once; a posted creation
        // could not run while this thread waits.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            createWebView();
        } else {
            // Counted down by the posted creation task so that this thread can wait for the view
            // to exist.
            final CountDownLatch latch = new CountDownLatch(1);
            _uiThread.post(new Runnable() {
                @Override
                public void run() {
                    createWebView();
                    latch.countDown();
                }
            });
            // Waits on the latch with a 500 ms limit passed to ThreadUtils.await.
            ThreadUtils.await(latch, Duration.millis(500));
        }
    }

    /**
     * Runs on the UI thread under _lock, so posted resize and bridge tasks that also lock _lock
     * cannot run while the view is half built.
     */
    private void createWebView() {
        synchronized (_lock) {
            _webView = new WebView(_activity);

            WebSettings settings = _webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            // Lets pages start audio and video without a tap.
            settings.setMediaPlaybackRequiresUserGesture(false);

            AndroidWebViewClient loadClient = new AndroidWebViewClient();
            _webView.setWebViewClient(loadClient);
            // The same client object is kept in _loadClient, so the base class can reach it
            // through IWebViewLoadClient, for example to call reset.
            _loadClient = loadClient;
            _webView.setWebChromeClient(new AndroidWebChromeClient());

            _webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    _log.info("Ignoring download.");
                }
            });

            // The touch manager is told of every touch. Returning true consumes the event, so
            // while _isTouchable is false the page receives no touches.
            _webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    _touchManager.onTouch();
                    return !_isTouchable;
                }
            });

            // Consuming every long press keeps the WebView from running its own long-press
            // handling.
            _webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            // The view starts invisible and is inserted at index 0, behind the other children;
            // AndroidView.show later makes it visible and brings it to the front.
            _view = new AndroidView(_webView, _viewGroup);
            _view.resize(_width, _height);
            _view.setVisibility(View.INVISIBLE);
            _viewGroup.addView(_webView, 0);
        }
    }

    @Override
    public void loadURL(final String url, final boolean canWorkOffline) {
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Set on the UI thread just before loading; log lines and the JSObject getters use
                // this URL.
                _loadedUrl = url;
                _log.info("[%s] Loading.", _loadedUrl);
                // The "webView" object is added before loadUrl so that the page being loaded can
                // see it.
                _webView.addJavascriptInterface(new JSObject(), "webView");
                _webView.setInitialScale(_scale);

                // Cached content is preferred over the network when the caller asks for it or when
                // the app finder reports the URL's app as able to work offline; in all other cases
                // the default cache policy is restored, so a mode set for an earlier page does not
                // carry over.
                if (canWorkOffline || isOfflineApp(url)) {
                    _log.info("[%s] Enabling offline mode for app.", url);
                    _webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    _webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                _webView.loadUrl(url);
            }
        });
    }

    /**
     * False when no app matches the URL.
     */
    private boolean isOfflineApp(String url) {
        IAppInfo app = _appFinder.findByUrl(url);
        return app != null && app.canWorkOffline();
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        _width = width;
        _height = height;
        // Because the posted task reads _width and _height when it runs, several quick resizes all
        // end up applying the size from the last call.
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    // Skips the layout if the view has not been created yet.
                    if (_webView != null) {
                        _view.resize(_width, _height);
                    }
                }
            }
        });
    }

    @Override
    public void attachBridge(final IJavaScriptBridge bridge, final String name) {
        // Bridges are added on the UI thread under _lock; as with the "webView" object, a page
        // sees one only after a load that follows.
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    _webView.addJavascriptInterface(new JavaScriptInterface(bridge), name);
                }
            }
        });
    }

    @Override
    public void removeBridge(final String name) {
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized (_lock) {
                    _webView.removeJavascriptInterface(name);
                }
            }
        });
    }

    @Override
    protected void doDisposeView() {
        // The view is taken out of the layout before it is destroyed. Any failure is logged, so
        // disposal never throws.
        if (_webView != null) {
            try {
                _log.info("[%s] Removing view from layout.", _loadedUrl);
                _viewGroup.removeView(_webView);
                _log.info("[%s] Disposing view.", _loadedUrl);
                _webView.destroy();
            } catch (Exception e) {
                _log.exception(e, "doDisposeView");
            }
        }
    }

    private class AndroidWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Console output is logged unless the ShowWebLogs setting is false; ERROR-level
            // messages go to the error log and the rest to the info log.
            if (_settings.getBoolean("ShowWebLogs", true)) {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    _log.error("[%s] Console (%d): %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                } else {
                    _log.info("[%s] Console (%d): %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                }
            }
            // Returning true marks the message as handled by this client.
            return true;
        }

        // Dialogs are confirmed automatically and never shown.
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A prompt is answered with its default value, as though the user had accepted it
            // unchanged.
            result.confirm(defaultValue);
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            result.confirm();
            return true;
        }
    }

    private class AndroidWebViewClient extends WebViewClient implements IWebViewLoadClient {
        /**
         * _success is cleared by a main-page error; _firstTime lets onPageFinished report only
         * once. reset sets both back to true for the next load.
         */
        private boolean _success = true;
        private boolean _firstTime = true;

        @Override
        public void reset() {
            _success = true;
            _firstTime = true;
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
            // Credentials are never supplied; the request goes on without them.
            handler.cancel();
        }

        /**
         * Reported for the main page only (on newer systems the default of the request-based
         * variant forwards main-frame errors here).
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error is recorded only while a listener is set, so onPageFinished then skips
            // onLoaded for this load.
            if (_listener != null) {
                _success = false;
                onLoadError(failingUrl, errorCode, description);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // With IgnoreCert set, a certificate error is logged and the load goes on; by default
            // the load is cancelled.
            if (_settings.getBoolean("IgnoreCert", false)) {
                _log.info("[onReceivedSslError]: %s", error.toString());
                handler.proceed();
            } else {
                _log.error("[onReceivedSslError]: %s", error.toString());
                handler.cancel();
            }
        }

        @Override
        public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
            _log.warn("Unsecure site requesting certificates. Ignoring.");
            request.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the page actually being shown, which can differ from _loadedUrl after a
            // redirect; the JSObject getters compare against it.
            _pageUrl = url;
        }

        /**
         * onPageFinished reports only the first finish after reset, only if no error was recorded
         * and a listener is set, and never for about:blank, the URL that unload loads. For
         * example, after a 302 redirect a second finish does nothing because _firstTime is already
         * false.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            //Stops event to be fired each unnecessarily after successful 302 redirect and loading.
            if (_success && _listener != null && !"about:blank".equals(url) && _firstTime) {
                if (!_isInReload) {
                    onLoaded(url);
                } else {
                    onReloaded();
                }
                // Script injection runs after the loaded or reloaded callback, once per reported
                // load.
                executeJavascript();
                _firstTime = false;
            }
        }
    }

    /**
     * IAndroidView over the system WebView; all calls are made on the UI thread.
     */
    private static class AndroidView implements IAndroidView {
        private final WebView _view;
        private final ViewGroup _viewGroup;

        private AndroidView(WebView view, ViewGroup viewGroup) {
            _view = view;
            _viewGroup = viewGroup;
        }

        @Override
        public void setUserAgentString(String userAgent) {
            _view.getSettings().setUserAgentString(userAgent);
        }

        @Override
        public void evaluateJavascript(String javascript) {
            _view.evaluateJavascript(javascript, null);
        }

        @Override
        public void setInitialScale(int scaleInPercent) {
            _view.setInitialScale(scaleInPercent);
        }

        @Override
        public void load(String url) {
            _view.loadUrl(url);
        }

        @Override
        public void reload(String url) {
            // A reload loads the given URL again with loadUrl and does not call WebView.reload.
            _view.loadUrl(url);
        }

        @Override
        public void setVisibility(int visibility) {
            _view.setVisibility(visibility);
        }

        @Override
        public void clearCache() {
            _view.clearCache(true);
        }

        @Override
        public void pauseTimers() {
            _view.pauseTimers();
        }

        @Override
        public void resumeTimers() {
            _view.resumeTimers();
        }

        /**
         * Draws the view into a bitmap at once; a view without a size gives null.
         */
        @Override
        public void captureBitmapAsync(ICaptureBitmapListener listener) {
            // The drawing is done synchronously on the calling thread. If width or height is 0 the
            // listener still gets its call, with null.
            Bitmap bitmap = null;
            if (_view.getWidth() > 0 && _view.getHeight() > 0) {
                bitmap = Bitmap.createBitmap(_view.getWidth(), _view.getHeight(), Bitmap.Config.ARGB_8888);
                _view.draw(new Canvas(bitmap));
            }
            listener.onFinished(bitmap);
        }

        @Override
        public void show() {
            // The view is made visible before it is resumed, and paused before it is hidden.
            _view.setVisibility(View.VISIBLE);
            _viewGroup.bringChildToFront(_view);
            _view.onResume();
        }

        @Override
        public void hide() {
            _view.onPause();
            _view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void unload() {
            // Loading about:blank clears the page; the load client ignores this URL.
            _view.loadUrl("about:blank");
        }

        @Override
        public void resize(int width, int height) {
            // Places the view at 0,0 with the given size by calling layout directly.
            _view.layout(0, 0, width, height);
        }
    }

    private static class JavaScriptInterface {
        private final IJavaScriptBridge _bridge;

        private JavaScriptInterface(IJavaScriptBridge bridge) {
            _bridge = bridge;
        }

        @JavascriptInterface
        public void send(String jsonMessage) {
            // The WebView calls this from its own background thread, not the UI thread; the JSON
            // string is passed to the bridge unchanged.
            _bridge.receive(jsonMessage);
        }
    }

    /**
     * Exposed to pages as "webView". Each getter passes a credential through forLoadedHost; the
     * test expects null once the page has moved to a different host.
     */
    private class JSObject {
        @JavascriptInterface
        public String getUsername() {
            return forLoadedHost(_user);
        }

        @JavascriptInterface
        public String getPassword() {
            return forLoadedHost(_pass);
        }

        @JavascriptInterface
        public String getToken() {
            return forLoadedHost(_token);
        }
    }
}
