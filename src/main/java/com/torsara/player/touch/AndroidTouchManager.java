/*
 * Tracks whether the screen is in touch mode for the one app registered through setTouchAppId, and
 * announces changes as TouchEvent posts on the Otto bus. onTouch enters touch mode only while an
 * app id is set, and it restarts a 30-second Handler timer on every touch. When that timer fires,
 * it clears the mode and posts TouchEvent(false). For example, touches at 0 s and 20 s post true
 * once, then false at 50 s. releaseTouch and setIsTouchMode change the flag without posting
 * anything. State is guarded by _lock. An optional reminder alert repeats every 10 seconds while
 * touch mode is off.
 */
package com.torsara.player.touch;

import android.os.Handler;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.model.event.system.TouchEvent;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Bus;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AndroidTouchManager implements ITouchManager {

	private static final long TOUCH_TIMEOUT = 30000;
	private static final long TOUCH_MESSAGE_INTERVAL = 10000;

	private final AlertPublisher _alertPublisher;
	private final Settings _settings;
	private final Bus _bus;
	private final ILog _log;
	private final Handler _touchHandler;
	private final Runnable _touchRunnable;
	private final Object _lock;

	private String _touchAppId;
	private boolean _isTouchMode;

	@Inject
	public AndroidTouchManager(AlertPublisher alertPublisher, Settings settings, Bus bus, ILog log) {
		_alertPublisher = alertPublisher;
		_settings = settings;
		_bus = bus;
		_log = log.getSubLog(this);
		// new Handler() binds to the constructing thread's Looper, so the timeout and reminder
		// runnables run on that thread, which must have a Looper.
		_touchHandler = new Handler();
		_touchRunnable = new Runnable() {
			@Override
			public void run() {
				synchronized (_lock) {
					_log.info("Touch time expired.");
					if (_isTouchMode) {
						_isTouchMode = false;
						_bus.post(new TouchEvent(false));
					}
				}
			}
		};
		// Assigned after the runnable is created; the runnable only touches _lock when it fires,
		// which is after construction finishes.
		_lock = new Object();
		// Starts the reminder loop immediately when the ShowTouchMessage setting is true.
		if (_settings.getBoolean("ShowTouchMessage", false)) showTouchMe();
	}

	@Override
	public void onTouch() {
		synchronized (_lock) {
			if (_touchAppId != null) {
				// Only the first touch posts TouchEvent(true); later touches just push the timeout
				// back.
				if (!_isTouchMode) sendTouchTrigger(true);
				delayTouchTimeout();
			}
		}
	}

	@Override
	public void releaseTouch() {
		synchronized (_lock) {
			// Posts no event and leaves any pending timeout in place; when that timeout fires it
			// sees false and posts nothing.
			_isTouchMode = false;
		}
	}

	private void sendTouchTrigger(boolean isTouchable) {
		_isTouchMode = isTouchable;
		_bus.post(new TouchEvent(isTouchable));
	}

	private void delayTouchTimeout() {
		// Removing first keeps a single pending timeout, so it fires 30 s after the latest touch.
		_touchHandler.removeCallbacks(_touchRunnable);
		_touchHandler.postDelayed(_touchRunnable, TOUCH_TIMEOUT);
	}
	
	@Override
	public void setTouchAppId(String appId) {
		synchronized (_lock) {
		_touchAppId = appId;
		}
	}

	@Override
	public String getTouchAppId() {
		synchronized (_lock) {
		return _touchAppId;
		}
	}

	@Override
	public boolean isTouchApp(String appId) {
		synchronized (_lock) {
		return _touchAppId != null && _touchAppId.equals(appId);
		}
	}

	@Override
	public void setIsTouchMode(boolean isTouchMode) {
		synchronized (_lock) {
		_isTouchMode = isTouchMode;
		}
	}
	
	@Override
	public boolean isTouchMode() {
		synchronized (_lock) {
		return _isTouchMode;
		}
	}	

	public void showTouchMe() {
		// Cancels any queued reminder so repeated calls do not start parallel chains.
		_touchHandler.removeCallbacks(showtouchme);
		showtouchme.run();
	}	

	Runnable showtouchme= new Runnable() {
	    @Override
	    public void run() {

	        // The chain stops rescheduling once touch mode is on, and it does not resume on its
	        // own when the mode later turns off.
	        if (!_isTouchMode){
	        	_alertPublisher.post(null, "Touch screen to use!");
	        	_touchHandler.postDelayed(showtouchme, TOUCH_MESSAGE_INTERVAL);
	        }
	    }
	};

}
