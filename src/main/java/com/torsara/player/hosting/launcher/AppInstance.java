/*
 * Holds the runtime state of one hosted app: its lifecycle state, game, current and next web page,
 * error count, touch mode and play statistics. Time is measured per round with a StopWatch. resume
 * starts a round and pause ends it, unless prepareForTransition asked pause to keep the round
 * going. Touch mode suspends the timer, so time spent in touch does not count as play time. pause
 * tears down the current page and promotes the next one. dispose acts once until reset is called.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.ServiceProvider;
import com.torsara.player.hosting.asset.FutureAssetTaskManager;
import com.torsara.player.hosting.web.WebpageApp;
import com.torsara.player.hosting.web.controller.IWebPageController;
import com.torsara.player.hosting.web.controller.sdk.EventListener;
import com.torsara.player.hosting.zoning.IZoningHost;
import com.torsara.player.video.VideoPlayerWrapper;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.IWebAssetProvider;
import com.torsara.sdk.model.asset.Asset;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.time.StopWatch;

public class AppInstance implements IAppInstance {
	private final String _appId;
	private final AppLauncher _appLauncher;
	private final ServiceProvider _serviceProvider;
	private final FutureAssetTaskManager _futureAssetTaskManager;
	private final Asset _touchAsset;
	private final IZoningHost _zoningHost;
	private AppState _state;
	private HostedGame _game;
	private boolean _requestShow;
	private int _secondsPlayed;
	private int _playedAssetCount;
	private Set<String> _playedAssets;
	private StopWatch _timer;
	private boolean _isPreparedForPause;
	private boolean _isSwitchToDifferentApp;
	private boolean _isTouchEnabled;
	private boolean _isSuspended;
	private int _errorCount;
	private IWebPageController _currentPage;
	private IWebPageController _nextPage;
	private EventListener _eventListener;
	private boolean _isDisposed;

	/**
	 * Every collaborator is null, so only the plain state getters and setters work on this
	 * instance.
	 */
	public AppInstance() {
		this(null, null, null, null, null);
	}

	public AppInstance(String appId, AppLauncher appLauncher, ServiceProvider serviceProvider, FutureAssetTaskManager futureAssetTaskManager, IZoningHost zoningHost) {
		_appId = appId;
		_appLauncher = appLauncher;
		_serviceProvider = serviceProvider;
		_futureAssetTaskManager = futureAssetTaskManager;
		_touchAsset = getTouchAsset(serviceProvider);
		_zoningHost = zoningHost;
		_state = AppState.Unknown;
		// Defaults to true so that a pause ends the round unless prepareForTransition has cleared
		// the flag just before it.
		_isSwitchToDifferentApp = true;
	}

	private static Asset getTouchAsset(ServiceProvider serviceProvider){
		Asset touchAsset = null;

		if(serviceProvider != null){
			IWebAssetProvider webAssetProvider = serviceProvider.getWebAssetProvider();
			if(webAssetProvider != null){
				touchAsset = webAssetProvider.getTouchable();
			}
		}

		return touchAsset;
	}

	@Override
	public String getAppId() { return _appId; }

	public AppState getState() { return _state;}
	public void setState(AppState appState) { this._state = appState; }

	public HostedGame getGame() { return _game; }
	public void setGame(HostedGame value) { _game = value; }

	public Asset getTouchAsset() { return _touchAsset; }

	// request to show this app (for example, instead of some other app)
	public boolean requestShow() { return _requestShow; }
	public void setRequestShow(boolean value) { _requestShow = value; }

	public boolean canInterrupt() {
		return _serviceProvider.getAppStatusListener().canInterrupt();
	}

	@Override
	public boolean isPlaying() {
		return _serviceProvider.getAppStatusListener().isPlaying();
	}

	@Override
	public void setIsPlaying(boolean value) {
		((AppStatusListener)_serviceProvider.getAppStatusListener()).setIsPlaying(value);
	}

	@Override
	public void resumeVideoPlayer() {
		((VideoPlayerWrapper) _serviceProvider.getVideoPlayer()).resume();
	}

	public void setCurrentPage(IWebPageController page) { this._currentPage = page; }
	public IWebPageController getCurrentPage() { return this._currentPage; }
	public void setNextPage(IWebPageController page) { this._nextPage = page; }
	public IWebPageController getNextPage() { return this._nextPage; }

	public IServiceProvider getServiceProvider() { return _serviceProvider; }

	public void setEventListener(EventListener value) { _eventListener = value; }
	public EventListener getEventListener() { return _eventListener; }



	/**
	 * The set exists only from the first resume of a round until a round-ending pause, so call
	 * this in that window.
	 */
	public boolean hasPlayedAsset(String assetId) {
		return _playedAssets.contains(assetId);
	}

	/**
	 * The count also rises for ids already in the set, so it counts plays, not unique assets.
	 */
	public void addPlayedAsset(String assetId) {
		_playedAssets.add(assetId);
		_playedAssetCount++;
	}

	@Override
	public void prepareForResume() {
		if (_currentPage != null) {
			// A current page implies the game is a WebpageApp; the view of the current page is
			// handed to it.
			WebpageApp webpageApp = (WebpageApp)_game;
			assert webpageApp != null;
			webpageApp.setWebView(_currentPage.getView());
			if (_zoningHost != null) {
				_zoningHost.show(_currentPage.getUniqueId());
			}
		}
	}

	@Override
	public void resume() {
		// The timer is created only at the start of a round; after a transition pause it is still
		// set and keeps running.
		if (_timer == null) {
			_timer = new StopWatch();
			_timer.start();
		}

		// If touch was enabled before the round started, the new timer is suspended at once.
		if (_isTouchEnabled && !_isSuspended) {
			_timer.suspend();
			_isSuspended = true;
		}

		if (_playedAssets == null) {
			_playedAssets = new HashSet<String>();
		}

		if (_currentPage != null) {
			_currentPage.resume();
		}
		setIsPlaying(true);
		resumeVideoPlayer();
		_appLauncher.onAppResume();
	}

	/**
	 * Switching to a different app within the same app id.
	 */
	@Override
	public void prepareForTransition() {
		_isSwitchToDifferentApp = false;
	}

	@Override
	public void prepareForPause() {
		if (_currentPage != null) {
			_currentPage.onAppDestroy();
		}
		_isPreparedForPause = true;
	}

	@Override
	public void pause() {
		// Ending the round folds its time into the total in whole seconds, e.g. 7,999 ms adds 7,
		// then clears the round state. A transition pause instead only consumes the flag and keeps
		// the timer and played assets.
		if (_isSwitchToDifferentApp) {
			// The timer must exist here, which holds when resume ran before this pause.
			_secondsPlayed += _timer.getTime() / 1000L;
			_timer = null;
			_isSuspended = false;
			_playedAssets = null;
			_playedAssetCount = 0;
		}
		else {
			_isSwitchToDifferentApp = true;
		}

		if (_currentPage != null) {
			// Leaving the touch asset's page turns touch off and resumes a suspended timer.
			if (_touchAsset != null && _currentPage.getAssetId().equals(_touchAsset.getId())) {
				setIsTouchEnabled(false);
			}
			if(!_isPreparedForPause)
				_currentPage.onAppDestroy();
			_appLauncher.disposePageIfNeeded(_currentPage);
		}

		setIsPlaying(false);
		pauseVideoPlayer();
		// The preloaded next page becomes current, ready for the next prepareForResume and resume.
		_currentPage = _nextPage;
		_nextPage = null;
		_isPreparedForPause = false;
	}

	private void pauseVideoPlayer() {
		((VideoPlayerWrapper)_serviceProvider.getVideoPlayer()).pause();
	}

	public int getSecondsPlayed() {
		// Total is the closed rounds plus the running round.
		return _secondsPlayed + getSecondsPlayedThisRound();
	}

	public void incErrorCount() { _errorCount++; }
	public void clearErrorCount() { _errorCount = 0; }
	public int getErrorCount() { return _errorCount; }

	/**
	 * A running timer is replaced with a fresh started one, keeping its suspended state; with no
	 * timer, it stays null until the next resume.
	 */
	public void resetPlayStatistics() {
		_secondsPlayed = 0;
		clearErrorCount();

		//Starts running time for completely fresh timer
		if (_timer != null) {
			_timer = new StopWatch();
			_timer.start();
			if (_isSuspended) {
				_timer.suspend();
			}
		}
		_playedAssetCount = 0;

		//Clear out the unique assets played this round
		if (_playedAssets != null)
			_playedAssets.clear();
	}

	public int getSecondsPlayedThisRound() {
		// Whole seconds of the current round, e.g. 4,500 ms gives 4; 0 when no round is running.
		return _timer != null ?  (int)_timer.getTime() / 1000 : 0;
	}

	public int getAssetsPlayedThisRound() {
		return _playedAssetCount;
	}

	public boolean isTouchEnabled() { return _isTouchEnabled; }

	/**
	 * Keeps the timer's suspension in step with the flag: enabling suspends it and disabling
	 * resumes it, once each. Without a timer only the flag is stored, and resume applies it later.
	 */
	public void setIsTouchEnabled(boolean value) {
		_isTouchEnabled = value;

		if (_timer != null) {
			if (_isTouchEnabled) {
				if (!_isSuspended) {
					_timer.suspend();
					_isSuspended = true;
				}
			}
			else if (_isSuspended) {
				_timer.resume();
				_isSuspended = false;
			}
		}
	}

	/**
	 * Runs once; later calls do nothing until reset clears the flag. Both pages are passed to the
	 * launcher even when null.
	 */
	public void dispose() {
		if(!_isDisposed) {
			_appLauncher.forceDisposePage(_currentPage);
			_appLauncher.forceDisposePage(_nextPage);
			_serviceProvider.dispose();
			_futureAssetTaskManager.dispose();
			_isDisposed = true;
		}
	}

	public boolean isDisposed() {
		return _isDisposed;
	}

	/**
	 * Only re-arms dispose and sets the state back to Unknown; play statistics are left as they
	 * are.
	 */
	public void reset() {
		_isDisposed = false;
		setState(AppState.Unknown);
	}
}
