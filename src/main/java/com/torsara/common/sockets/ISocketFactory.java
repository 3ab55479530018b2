package com.torsara.common.sockets;

/**
 * Source of shell client connections.
 */
public interface ISocketFactory {
	/**
	 * Blocks until a client connects and returns it; never returns null.
	 */
	ISocket accept();
}
