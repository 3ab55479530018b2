/*
 * Gives one app a channel back to the AppLauncher, with every call tagged with this listener's app
 * id. Only the Ready, Error, Finished and RoundFinished states are passed on, as
 * AppStateChangedEvent with this listener as the source. After dispose(), state changes are
 * ignored, show and hide requests return false, and the interrupt flag stays frozen.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.interfaces.IAppStatusListener;

public class AppStatusListener implements IAppStatusListener {

	private final AppLauncher _launcher;
	private final String _appId;
	private boolean _isPlaying;
	/**
	 * Volatile so that a dispose or interrupt change made on one thread is seen by the others.
	 */
	private volatile boolean _isDisposed;
	private volatile boolean _canInterrupt;

	public AppStatusListener(AppLauncher launcher, String appId){
		_launcher = launcher;
		_appId = appId;
		// Apps can be interrupted until they call setCanInterrupt(false).
		_canInterrupt = true;
	}

	public boolean isPlaying(){
        return _isPlaying;
	}

    public void setIsPlaying(boolean isPlaying){
        _isPlaying = isPlaying;
    }

	@Override
	public void onStateChanged(AppState state) {
		if (_isDisposed)
			return;
		
		// Any other state is dropped without telling the launcher.
		switch(state){
		case Ready:
		case Error:
		case Finished:
        case RoundFinished:
			_launcher.onAppStateChanged(new AppStateChangedEvent(_appId, this, state));
			break;
		}
	}
	
	@Override
	public AppState getAppState(){
		return _launcher.getAppState(_appId);
	}

	@Override
	public boolean requestShow(){
		return !_isDisposed && _launcher.requestShow(_appId);
	}
	
	@Override
	public boolean requestShow(String assetId){
		return !_isDisposed && _launcher.requestShow(_appId, assetId);
	}

    @Override
    public boolean isReadyToSwitch(String currentAssetId, String nextAssetId){
        return _launcher.isReadyToSwitch(_appId, currentAssetId, nextAssetId);
    }

    @Override
	public boolean requestHide(){
		return !_isDisposed && _launcher.requestHide(_appId);
	}

	@Override
	public void setCanInterrupt(boolean value){
		if (!_isDisposed)
			_canInterrupt = value;
	}
	
	@Override
	public boolean canInterrupt(){
		return _canInterrupt;
	}
	
	public void dispose(){
		_isDisposed = true;
	}
	
	public boolean isDisposed() {
		return _isDisposed;
	}

}
