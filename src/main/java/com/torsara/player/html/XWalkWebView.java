/*
 * Hosts web content in an XWalkView that is placed in the activity's view group. The view is built
 * on the UI thread, and the constructor waits briefly for that. Later calls that touch the view,
 * such as loading, resizing and bridge changes, are posted to the same UI thread handler, and
 * several of them hold the shared _lock. A resource client reports load errors and the first
 * successful finish of each load to the base class, then calls executeJavascript. A UI client
 * sends console output to the log and confirms every JavaScript dialog.
 */
package com.torsara.player.html;

import android.net.http.SslError;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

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
import org.xwalk.core.ClientCertRequest;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkHttpAuthHandler;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class XWalkWebView extends AndroidBaseWebView {
    /**
     * The latest requested size, kept here so that createWebView and posted resize tasks read the
     * current values when they run.
     */
    private int _width;
    private int _height;
    private final IAppFinder _appFinder;
    private final ITouchManager _touchManager;
    private XWalkView _xWalkView;

    public XWalkWebView(AndroidWebCore webCore, Settings settings, IWebAnimator webAnimator, MainActivity activity, ITouchManager touchManager, IAudioManager audioManager, IAppFinder appFinder, Handler uiThread, int width, int height, ILog log) {
        super(webCore, settings, webAnimator, activity, audioManager, uiThread, width, height, log);
        _width = width;
        _height = height;
        _touchManager = touchManager;
        _appFinder = appFinder;

        // The XWalkView has to be created on the UI thread. The latch lets the constructor wait
        // for that posted task, with a limit of 500 ms.
        final CountDownLatch latch = new CountDownLatch(1);
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                createWebView();
                latch.countDown();
            }
        });
        ThreadUtils.await(latch, Duration.millis(500));
    }

    private void createWebView() {
        // Holds _lock so that posted resize and bridge tasks find _xWalkView and _view already set
        // together.
        synchronized(_lock){
            _xWalkView = new XWalkView(_activity);
            XWalkWebViewClient loadClient = new XWalkWebViewClient(_xWalkView);

            _xWalkView.setResourceClient(loadClient);
            _loadClient = loadClient;
            _xWalkView.setUIClient(new XWalkWebViewUIClient(_xWalkView));

            _xWalkView.setDownloadListener(new XWalkDownloadListener(_activity) {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Downloads are only logged and never started.
                    _log.info(("Ignoring download."));
                }
            });

            _xWalkView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The touch manager is told about every touch, whether or not the view is
                    // currently touchable.
                    _touchManager.onTouch();
                    // Returning true consumes the event, so while _isTouchable is false the page
                    // receives no touches.
                    return !_isTouchable;
                }
            });

            _xWalkView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long clicks are always consumed, so the view's default long-press handling
                    // never runs.
                    return true;
                }
            });

            // The view starts hidden, and inserting it at index 0 puts it first in the group's
            // child order.
            _view = new XWalkAndroidView(_xWalkView, _viewGroup);
            _view.resize(_width, _height);
            _view.setVisibility(View.INVISIBLE);
            _viewGroup.addView(_xWalkView, 0);
        }
    }

    @Override
    public void loadURL(final String url, final boolean canWorkOffline){
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                // The URL is recorded on the UI thread just before loading, so log lines from
                // later callbacks can name it.
                _loadedUrl = url;
                _log.info(("[%s] Loading."), _loadedUrl);
                // The credentials object is registered under "webView" again on every load.
                _xWalkView.addJavascriptInterface(new JSObject(), "webView");
                _xWalkView.setInitialScale(_scale);

                // Offline caching is used if the caller asks for it or the app registry marks the
                // URL's app as offline-capable. For example, canWorkOffline=false with a matching
                // offline app still gives LOAD_CACHE_ELSE_NETWORK. The else branch resets the
                // mode, so a previous load's offline mode does not carry over.
                if (canWorkOffline || isOfflineApp(url)) {
                    _log.info(("[%s] Enabling offline mode for app."), url);
                    _xWalkView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    _xWalkView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }

                _xWalkView.loadUrl(url);
            }
        });
    }

    private boolean isOfflineApp(String url) {
        IAppInfo app = _appFinder.findByUrl(url);
        // A URL with no matching app counts as not offline-capable.
        return app != null && app.canWorkOffline();
    }

    @Override
    public void resize(int width, int height){
        super.resize(width, height);
        // The fields are set before posting, so a posted task uses the newest size even when
        // several resizes queue up.
        _width = width;
        _height = height;
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized(_lock) {
                    // Skips the resize if the view has not been created yet.
                    if(_xWalkView != null) {
                        _view.resize(_width, _height);
                    }
                }
            }
        });
    }

    @Override
    public void attachBridge(final IJavaScriptBridge bridge, final String name){
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized(_lock){
                    // Wraps the bridge so that page script calling name.send(json) reaches
                    // bridge.receive on the Java side.
                    _xWalkView.addJavascriptInterface(new JavaScriptInterface(bridge), name);
                }
            }
        });
    }

    @Override
    public void removeBridge(final String name){
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                synchronized(_lock){
                    // Removal is done by registering null under the same name.
                    _xWalkView.addJavascriptInterface(null, name);
                }
            }
        });
    }

    @Override
    protected void doDisposeView(){
        // Errors during removal or destruction are printed and swallowed, so disposal never throws
        // from here.
        if(_xWalkView != null){
            try {
                _log.info(("[%s] Removing view from layout."), _loadedUrl);
                _viewGroup.removeView(_xWalkView);
                _log.info(("[%s] Disposing view."), _loadedUrl);
                _xWalkView.onDestroy();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private class XWalkWebViewUIClient extends XWalkUIClient {
        public XWalkWebViewUIClient(XWalkView view) {
            super(view);
        }

        @Override
        public boolean onConsoleMessage(XWalkView view, String message, int lineNumber, String sourceId, ConsoleMessageType messageType) {
            // Console logging is on unless the ShowWebLogs setting turns it off. Error messages go
            // to the error log and all others to info.
            if (_settings.getBoolean("ShowWebLogs", true)) {
                if (messageType == ConsoleMessageType.ERROR) {
                    _log.error(("[%s] Console (%d): %s"), sourceId, lineNumber, message);
                } else {
                    _log.info(("[%s] Console (%d): %s"), sourceId, lineNumber, message);
                }
            }
            return true;
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {
            // Records the URL of each page load start, including redirect targets, unlike
            // _loadedUrl, which holds the requested URL.
            _pageUrl = url;
        }

        @Override
        public boolean onJavascriptModalDialog (XWalkView view, JavascriptMessageType type, String url, String message, String defaultValue, XWalkJavascriptResult result){
            // Dialogs are confirmed automatically
            result.confirm();
            return false;
        }

    }

    private class XWalkWebViewClient extends XWalkResourceClient implements IWebViewLoadClient {
        /**
         * _success stays false after any reported error until reset. _firstTime limits success
         * handling to one notification per load.
         */
        private boolean _success = true;
        private boolean _firstTime = true;

        public XWalkWebViewClient(XWalkView view) {
            super(view);
        }

        @Override
        public void reset(){
            _success = true;
            _firstTime = true;
        }

        @Override
        public void onReceivedHttpAuthRequest(XWalkView view, XWalkHttpAuthHandler handler, String host, String realm) {
            // HTTP authentication challenges are always cancelled, so no credentials are sent this
            // way.
            handler.cancel();
        }

        @Override
        public void onReceivedLoadError(XWalkView view, final int errorCode, final String description, final String failingUrl) {
            // A failure is only recorded when a listener is set, so errors with no listener leave
            // _success true.
            if (_listener != null) {
                _success = false;
                onLoadError(failingUrl, errorCode, description);
            }
            super.onReceivedLoadError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
            // With IgnoreCert on (default off), passing true continues past the certificate error.
            // Otherwise false cancels the load.
            if (_settings.getBoolean("IgnoreCert", false)) {
                _log.info(("[onReceivedSslError]: %s"), error.toString());
                callback.onReceiveValue(true);
            } else {
                _log.error(("[onReceivedSslError]: %s"), error.toString());
                callback.onReceiveValue(false);
            }
        }

        @Override
        public void onReceivedClientCertRequest(XWalkView view, ClientCertRequest handler) {
            // Client certificate requests are always refused.
            _log.warn(("Unsecure site requesting certificates. Ignoring."));
            handler.cancel();
        }

        @Override
        public void onLoadFinished(XWalkView view, String url) {
            //Stops event to be fired each unnecessarily after successful 302 redirect and loading.
            if (_success && _listener != null && !"about:blank".equals(url) && _firstTime) {
                // Example: after a 302 redirect, the first finish of a non-blank URL notifies and
                // clears _firstTime, and a later finish is ignored until reset. _isInReload picks
                // onReloaded over onLoaded.
                if (!_isInReload) {
                    onLoaded(url);
                } else {
                    onReloaded();
                }
                executeJavascript();
                _firstTime = false;
            }
        }

    }

    /**
     * Static, so it refers only to the bridge it wraps and not to this web view.
     */
    private static class JavaScriptInterface {
        private final IJavaScriptBridge _bridge;

        private JavaScriptInterface(IJavaScriptBridge bridge) {
            _bridge = bridge;
        }

        @JavascriptInterface
        public void send(String jsonMessage) {
            _bridge.receive(jsonMessage);
        }
    }


    private class JSObject {
        @JavascriptInterface
        public String getUsername(){
            // Each getter passes the stored value through forLoadedHost before handing it to page
            // script.
            return forLoadedHost(_user);
        }
        @JavascriptInterface
        public String getPassword(){
            return forLoadedHost(_pass);
        }
        @JavascriptInterface
        public String getToken(){
            return forLoadedHost(_token);
        }
    }
}
