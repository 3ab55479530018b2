/*
 * Base Android web view that turns show, hide, reload, script, screenshot and dispose requests
 * into tasks posted to the UI thread handler, so callers on other threads never touch the wrapped
 * IAndroidView directly. Showing state is flipped on the caller's thread and then applied on the
 * UI thread, where the latest request wins. Script injection after a load is tied to the page id,
 * so hiding or a new page cancels a pending run. Disposal has two modes: a partial one that
 * unloads the page and hands the view back to AndroidWebCore for reuse, and a full one that
 * removes it from the core and frees it for good. Subclasses supply the concrete view, the load
 * client and doDisposeView.
 */
package com.torsara.player.html;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLUtils;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.MainActivity;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.util.IAudioManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.joda.time.Duration;

public abstract class AndroidBaseWebView extends BaseWebView {
    /**
     * Seconds that executeJavascript waits after a load before running the script, except for
     * simple-sign URLs.
     */
    private static final int JS_DELAY_S = 5;
    /**
     * Lower and upper bounds that setScale clamps a positive scale into.
     */
    private static final int MIN_SCALE = 25;
    private static final int MAX_SCALE = 500;

    private static int _nextNumber = 1;

    /**
     * Yields 1, 2, …, 99, then 0, 1, …, because the counter wraps modulo 100; the number only
     * labels this view's log.
     */
    private static int getNextNumber() {
        int ret = _nextNumber;
        _nextNumber = (_nextNumber + 1) % 100;
        return ret;
    }

    /**
     * Set once by doDispose and never cleared, so later full disposes do nothing.
     */
    private boolean _isDisposed;
    /**
     * Set just before _view.reload and cleared when that call throws or when the view is released.
     */
    protected boolean _isInReload;
    /**
     * Volatile because doShow writes it on the caller's thread and the posted task reads it on the
     * UI thread.
     */
    protected volatile boolean _isShowing;

    protected boolean _isMobile = true;
    /**
     * Kept within MIN_SCALE..MAX_SCALE, or 100 when no positive scale was given.
     */
    protected int _scale;
    protected String _loadedUrl;
    protected String _javascript;
    /**
     * Holds a screenshot between the capture callback and the texture upload; it is recycled and
     * nulled right after.
     */
    protected Bitmap _bitmap;
    protected IAndroidView _view;
    protected IWebViewLoadClient _loadClient;
    protected IWebViewListener _listener;
    protected String _token;
    protected String _user;
    protected String _pass;
    /** The main frame's page, set by the view's client when a page starts. */
    protected volatile String _pageUrl;

    protected final Settings _settings;
    protected final AndroidWebCore _webCore;
    protected final IWebAnimator _animator;
    protected final MainActivity _activity;
    protected final IAudioManager _audioManager;
    protected final Handler _uiThread;
    protected final ILog _log;
    protected final ViewGroup _viewGroup;

    protected AndroidBaseWebView(AndroidWebCore webCore, Settings settings, IWebAnimator animator, MainActivity activity,
                                 IAudioManager audioManager, Handler uiThread, final int width, int height, ILog log) {
        super(width, height);
        _settings = settings;
        _webCore = webCore;
        _animator = animator;
        _activity = activity;
        _audioManager = audioManager;
        _uiThread = uiThread;
        // Each instance gets its own numbered sub-log so messages from several views can be told
        // apart.
        _log = log.getSubLog(String.format("WebView(%d)", getNextNumber()));

        View gameView = activity.getGameView();
        // Casts the game view's parent; a parent that is not a ViewGroup throws ClassCastException
        // here.
        _viewGroup = (ViewGroup) gameView.getParent();
    }

    @Override
    void setScale(int scale) {
        // Examples: 0 or −5 gives 100, 10 gives 25, 150 stays 150, 800 gives 500.
        _scale = (scale > 0) ? Math.min(Math.max(MIN_SCALE, scale), MAX_SCALE) : 100;
    }

    @Override
    public void setLogin(String user, String pass) {
        _user = user;
        _pass = pass;
    }

    @Override
    public void setMobile(boolean mobile) {
        _isMobile = mobile;
    }

    @Override
    public void setJavascript(String javascript) {
        _javascript = javascript;
    }

    @Override
    public void setToken(String token) {
        this._token = token;
    }

    /**
     * The login or token for script on a page of the loaded URL's host only; a page that a
     * redirect or a link took to another host gets null.
     */
    protected String forLoadedHost(String value) {
        // Hosts are compared case-insensitively; a null page URL or a page URL without a host
        // yields null rather than the value.
        String pageHost = (_pageUrl == null) ? null : Uri.parse(_pageUrl).getHost();
        return (pageHost != null && pageHost.equalsIgnoreCase(Uri.parse(_loadedUrl).getHost())) ? value : null;
    }

    @Override
    protected void setListener(final IWebViewListener listener) {
        // Assigned on the UI thread, so tasks already posted there still run with the previous
        // listener.
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                _listener = listener;
            }
        });
    }

    @Override
    public void reload() {
        reloadInternal();
    }

    private void reloadInternal() {
        // The whole reload runs on the UI thread; the load client is reset first so it starts
        // fresh for the reloaded page.
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                _log.info("[%s] Reloading.", _loadedUrl);

                try {
                    if (_loadClient != null)
                        _loadClient.reset();

                    _isInReload = true;
                    _view.reload(_loadedUrl);
                } catch (RuntimeException ex) {
                    _isInReload = false;
                }
            }
        });
    }

    @Override
    public void show() {
        show(false);
    }

    @Override
    public void show(final boolean wait) {
        _log.info("[%s] Show%s.", _loadedUrl, (wait ? " and wait" : ""));

        // The sound setting below is applied on every call, even when doShow did nothing because
        // the view was already showing; unset SoundEnabled means mute.
        doShow(true, wait);

        if (_settings.getBoolean("SoundEnabled", false)) {
            _audioManager.unmute();
        } else {
            _audioManager.mute();
        }
    }

    @Override
    public void hide() {
        _log.info("[%s] Hide.", _loadedUrl);
        doShow(false, false);
    }

    @Override
    public Texture getScreenshot() {
        // Blocks the caller up to two seconds while the UI thread captures a bitmap, then uploads
        // it with GL calls, so the caller needs the GL context; from the UI thread the capture
        // cannot start before the wait times out.
        final CountDownLatch latch = new CountDownLatch(1);

        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                _view.captureBitmapAsync(new ICaptureBitmapListener() {
                    @Override
                    public void onFinished(Bitmap bitmap) {
                        _bitmap = bitmap;
                        latch.countDown();
                    }
                });
            }
        });
        // On timeout, or when no texture exists, the texture is returned unchanged, and it is null
        // if none was ever made.
        if (ThreadUtils.await(latch, Duration.standardSeconds(2))) {
            if (_texture != null && _bitmap != null) {
                // Uploads the bitmap into the existing texture object, replacing its level-0
                // image, then unbinds.
                Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, _texture.getTextureObjectHandle());

                //using bitmap to create texture
                GLUtils.texImage2D(GL20.GL_TEXTURE_2D, 0, _bitmap, 0);
                Gdx.gl.glBindTexture(GL20.GL_TEXTURE_2D, 0);
            }
        }
        // The bitmap is recycled whether or not it was uploaded, so each call captures a fresh
        // one.
        if (_bitmap != null) {
            _bitmap.recycle();
            _bitmap = null;
        }
        return _texture;
    }

    private void doShow(final boolean show, final boolean wait) {
        // Does nothing when already in the requested state, even if wait is true. Example: show()
        // then hide() in quick succession leaves _isShowing false, so the show task finds the
        // state changed and skips, and only the hide runs.
        if (_isShowing != show) {
            final CountDownLatch latch = wait ? new CountDownLatch(1) : null;

            _isShowing = show;
            _uiThread.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the work if another show or hide changed the state before this ran;
                    // the latch is still counted down so a waiting caller is released.
                    if (_isShowing == show) {
                        if (show) {
                            _log.info("[%s] Actually showing.", _loadedUrl);
                            // Timers are resumed only on a waiting show; a plain show just makes
                            // the view visible.
                            if (wait) {
                                _view.resumeTimers();
                            }
                            _view.show();
                        } else {
                            _log.info("[%s] Actually hiding.", _loadedUrl);
                            _view.hide();

                            // Clearing _pageId also stops any script that executeJavascript has
                            // scheduled for the unloaded page.
                            if (_reloadOnShow) {
                                _pageId = null;
                                _view.unload();
                            }
                        }
                        if (latch != null) {
                            latch.countDown();
                        }
                    } else {
                        _log.info("[%s] Not running show/hide because conflicting command was given.", _loadedUrl);
                        if (latch != null) {
                            latch.countDown();
                        }
                    }
                }
            });

            if (latch != null) {
                // Waits on the latch, which the posted task counts down in both branches.
                ThreadUtils.await(latch, null);
            }
        }
    }

    @Override
    public void render(Texture tex) {
        // Only advances the shared animator's tween time; the texture argument is not used here.
        _animator.updateTweenTime();
    }

    @Override
    public void dispose(boolean full) {
        // Full disposal removes the view from the core and frees it; partial disposal unloads the
        // page and returns the view to the core's pool so createView can hand it out again,
        // leaving _isDisposed false.
        synchronized (_lock) {
            if (full) {
                if (!_isDisposed) {
                    _log.info("Removing view from the core.");
                    _webCore.removeView(this);
                    doDispose();
                }
            } else {
                // Marked hidden at once without posting a hide, so later show or hide calls
                // compare against the released state.
                _isShowing = false;

                final AndroidBaseWebView view = this;
                _uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing the listener and reload flag before unloading keeps callbacks
                        // from the unload from reaching the previous owner.
                        _isInReload = false;
                        _listener = null;
                        if (_loadClient != null)
                            _loadClient.reset();

                        _view.unload();

                        _log.info("Releasing view.");
                        _webCore.releaseView(view);
                    }
                });
            }
        }
    }

    @Override
    public void doDispose() {
        synchronized (_lock) {
            if (!_isDisposed) {
                _isShowing = false;
                // The bitmap is taken out of the field under the lock and recycled later on the UI
                // thread, after the view itself is disposed.
                final Bitmap bitmap = _bitmap;

                _bitmap = null;
                _uiThread.post(new Runnable() {
                    @Override
                    public void run() {
                        doDisposeView();

                        if (bitmap != null) {
                            bitmap.recycle();
                        }

                        // The garbage collection request runs on its own thread so the UI thread
                        // is not blocked by it.
                        spawnGCThread();
                    }
                });

                //Irrevocable
                _isDisposed = true;

                super.doDispose();
            }
        }
    }

    protected static void spawnGCThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                System.gc();
            }
        }).start();
    }

    @Override
    public void evaluateJavaScript(final String expression) {
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                // Holds the same monitor that dispose and doDispose take, so evaluation does not
                // overlap their bodies on another thread.
                synchronized (_lock) {
                    _view.evaluateJavascript(expression);
                }
            }
        });
    }

    /**
     * The listener is told _loadedUrl, not the url argument, which only goes to the log.
     */
    protected void onLoaded(String url) {
        _log.info("Loaded (%s)", url);

        if (_listener != null) {
            _listener.onPageLoaded(_loadedUrl);
        }
    }

    protected void executeJavascript() {
        if (hasJavascript()) {
            // URLs containing simple-sign get the script at once; all others wait JS_DELAY_S,
            // which is 5000 ms.
            if (_loadedUrl.contains("simple-sign")) {
                _log.info("Executing javascript immediately for Simple Sign.");
                doExecuteJavascript(_javascript);
            } else {
                // Reference comparison against the page id captured now: if hiding nulled it or a
                // new page replaced it, the delayed script is skipped. The script text is read
                // when the task runs, not when it is scheduled.
                final String pageId = _pageId;
                _uiThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (_pageId == pageId) {
                            doExecuteJavascript(_javascript);
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(JS_DELAY_S));
            }
        }
    }

    private boolean hasJavascript() {
        return _javascript != null && !_javascript.isEmpty();
    }

    private void doExecuteJavascript(String javascript) {
        // The full script text is written to the log.
        _log.info("Executing js: %s", javascript);
        _view.evaluateJavascript(javascript);
    }

    protected void onLoadError(String url, int errorCode, String errorMessage) {
        _log.warn("[%s] Failed to load. Error code: %d. Error message: %s", url, errorCode, errorMessage);
        if (_listener != null) {
            _listener.onFailure(url, errorCode, errorMessage);
        }
    }

    /**
     * Reports through the same listener callback as a first load, with _loadedUrl.
     */
    protected void onReloaded() {
        _log.info("Reloaded '%s'.", _loadedUrl);
        if (_listener != null) {
            _listener.onPageLoaded(_loadedUrl);
        }
    }

    /**
     * Called on the UI thread from doDispose, before the held bitmap is recycled.
     */
    protected abstract void doDisposeView();
}
