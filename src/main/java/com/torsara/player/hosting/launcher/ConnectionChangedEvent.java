/*
 * Immutable event that carries whether the connection is online.
 */
package com.torsara.player.hosting.launcher;

public class ConnectionChangedEvent {

	private final boolean _isOnline;

	public ConnectionChangedEvent(boolean isOnline){
		_isOnline = isOnline;
	}

	public boolean isOnline(){
		return _isOnline;
	}

}
