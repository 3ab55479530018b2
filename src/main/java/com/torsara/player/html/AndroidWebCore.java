/*
 * Creates, pools and tears down Android web views that share one main-looper handler, one animator
 * and the audio manager. A request either reuses a released view or builds a new one, choosing the
 * system-backed or XWalk-backed class from settings. A view returns here through releaseView on
 * partial disposal, or leaves both lists through removeView on full disposal. Both lists are only
 * touched while holding the _views monitor. dispose first discards handler tasks still pending,
 * then frees every view it holds.
 */
package com.torsara.player.html;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.badlogic.gdx.Gdx;
import com.torsara.common.util.ThreadUtils;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.MainActivity;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.html.animation.WebAnimator;
import com.torsara.player.touch.ITouchManager;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.util.IAudioManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class AndroidWebCore implements IWebCore {
    private final MainActivity _activity;
    private final ITouchManager _touchManager;
    private final IAppFinder _appFinder;
    private final ILog _log;
    private final Settings _settings;
    /**
     * Views handed out and not yet released or removed; this list also serves as the monitor
     * guarding both lists.
     */
    private final List<AndroidBaseWebView> _views;
    /**
     * Released views waiting for reuse; createView takes them from the front.
     */
    private final List<AndroidBaseWebView> _availableViews;
    /**
     * Main-looper handler passed to every view, so all their posted tasks share one queue.
     */
    private final Handler _uiThread;
    private final IWebAnimator _animator;
    private final IAudioManager _audioManager;

    public AndroidWebCore(Activity activity, IAudioManager audioManager, ITouchManager touchManager,
                          IAppFinder appFinder, Settings settings, ILog log) {
        _activity = (MainActivity) activity;
        _touchManager = touchManager;
        _appFinder = appFinder;
        _settings = settings;
        _log = log.getSubLog(this);
        _views = new ArrayList<>(2); //all views that are still being used
        _availableViews = new ArrayList<>(); //released views available for reuse
        _uiThread = new Handler(Looper.getMainLooper());
        // A single animator shared by every view this core creates.
        _animator = new WebAnimator(_log);
        _audioManager = audioManager;
    }

    @Override
    public void initialize() {
        if (_settings.getBoolean("SoundEnabled", false)) {
            _audioManager.unmute();
        } else {
            _audioManager.mute();
        }
    }

    @Override
    public IWebView createView() {
        // Builds the view on the UI thread at the full screen size and blocks the caller until the
        // holder receives it.
        final ViewCreateHolder holder = new ViewCreateHolder();
        _uiThread.post(new Runnable() {
            @Override
            public void run() {
                holder.setView(createView(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
            }
        });
        return holder.getView();
    }

    @Override
    public IWebView createView(final int width, final int height) {
        synchronized (_views) {
            AndroidBaseWebView view;
            // A reused view keeps the size it was built with; the requested width and height only
            // apply to a new view.
            if (!_availableViews.isEmpty()) {
                //attempt to reuse a previously created view
                view = _availableViews.get(0);
                _availableViews.remove(0);
            } else {
                // The system WebView class is used when the device string matches this one or
                // UseWebView is true; otherwise XWalk is used.
                boolean useSysWebView = "odroidu2".equals(_settings.getDevice()) || _settings.getBoolean("UseWebView", false);
                _log.info("Creating %s web view.", (useSysWebView ? "Android" : "XWalk"));
                if (useSysWebView) {
                    view = new AndroidWebView(this, _settings, _animator, _activity, _touchManager,
                            _audioManager, _appFinder, _uiThread, width, height, _log);
                } else {
                    view = new XWalkWebView(this, _settings, _animator, _activity, _touchManager,
                            _audioManager, _appFinder, _uiThread, width, height, _log);
                }
            }
            // New and reused views alike are counted as in use from here on.
            _views.add(view);

            _log.info("%d views, %d available views.", _views.size(), _availableViews.size());
            return view;
        }
    }

    public void releaseView(AndroidBaseWebView view) {
        synchronized (_views) {
            // Only a view currently in use is moved, so releasing it twice does not list it twice
            // as available.
            if (_views.remove(view)) {
                _availableViews.add(view);
                _log.info("%d views, %d available views.", _views.size(), _availableViews.size());
            }
        }
    }

    public void removeView(AndroidBaseWebView view) {
        synchronized (_views) {
            // Removes it from both lists; a view in neither is ignored.
            _views.remove(view);
            _availableViews.remove(view);
        }
    }

    @Override
    public void dispose() {
        //discard outstanding callbacks posted through the shared UI thread handler
        _uiThread.removeCallbacksAndMessages(null);
        // In-use views are disposed first, then the available ones; the cleanup tasks that
        // doDispose posts come after the handler was cleared, so they still run.
        synchronized (_views) {
            disposeAllViews(_views);
            disposeAllViews(_availableViews);
        }
    }

    private static void disposeAllViews(List<AndroidBaseWebView> views) {
        // Calls doDispose rather than dispose(true), so views do not call back into removeView
        // while the list is walked; the list is cleared afterwards.
        for (int i = views.size() - 1; i >= 0; --i) {
            views.get(i).doDispose();
        }
        views.clear();
    }

    /**
     * One-shot handoff of a view from the UI thread to the waiting caller through a latch.
     */
    private class ViewCreateHolder {
        private final CountDownLatch _latch = new CountDownLatch(1);
        private IWebView _view;

        public ViewCreateHolder() {
        }

        public IWebView getView() {
            // Returns only after setView has counted the latch down.
            ThreadUtils.await(_latch, null);
            return _view;
        }

        public void setView(IWebView view) {
            _view = view;
            _latch.countDown();
        }
    }
}
