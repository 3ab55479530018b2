/*
 * Accepts TCP connections on a server socket bound to the local host address and wraps each one in
 * a ShellSocket, or a ShellSocketV2 when the constructor flag is set. accept() loops until it has
 * a client: ensureServerSocket creates the server socket lazily under _startLock and retries until
 * creation succeeds. A "Socket is closed" failure only drops the reference so the next pass
 * rebuilds it. Any other accept failure closes the socket and waits before retrying. _startLock
 * guards creating and clearing the field, while accept() reads it outside the lock.
 */
package com.torsara.player.sockets;

import com.torsara.common.sockets.ISocket;
import com.torsara.common.sockets.ISocketFactory;
import com.torsara.common.sockets.ShellSocket;
import com.torsara.common.sockets.ShellSocketV2;
import com.torsara.common.util.ThreadUtils;
import com.torsara.sdk.interfaces.ILog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.joda.time.Duration;

public class SocketFactory implements ISocketFactory {
	/**
	 * Pause after a failed socket creation or a failed accept before the next attempt.
	 */
	private final static Duration ReconnectWaitTime = Duration.standardSeconds(30);

	private final int _port;
	private final boolean _useV2;
	private final ILog _log;
	private final Object _startLock;
	private ServerSocket _serverSocket;

	public SocketFactory(final int port, final boolean useV2, final ILog log) {
		_port = port;
		_useV2 = useV2;
		_log = log.getSubLog(this);
		_startLock = new Object();
	}

	@Override
	public ISocket accept() {
		Socket socket = null;
	    
		do {
			ensureServerSocket();

			String errorMessage = null;
			try {
				// Blocks until a client connects; socket stays null on failure, which keeps the
				// loop going.
				socket = _serverSocket.accept();
			} catch (IOException e) {
				// Matches the exception message text exactly; any other message is treated as an
				// error that needs a close and a wait.
				if ("Socket is closed".equals(e.getMessage())) {
					clearServerSocket();
				}
				else errorMessage = e.getMessage();
			}

			if (errorMessage != null) {
				_log.warn("Error on accept. %s", errorMessage);
				close();
				ThreadUtils.sleep(ReconnectWaitTime);
			}
		} while (socket == null);

		return (_useV2 ? new ShellSocketV2(socket) : new ShellSocket(socket));
	}

	private void ensureServerSocket() {
		synchronized (_startLock) {
			if (_serverSocket == null) {
				do {
					try {
						// Backlog of 10 pending connections, bound only to the address
						// InetAddress.getLocalHost() returns rather than to every interface.
						_serverSocket = new ServerSocket(_port, 10, InetAddress.getLocalHost());
					} catch (IOException e) {
							_log.warn("Error on server socket creation. %s", e.getMessage());
							ThreadUtils.sleep(ReconnectWaitTime);
					}
				} while (_serverSocket == null);
			}
		}
	}

	private void close() {
		synchronized (_startLock) {
			if (_serverSocket != null) {
				try {
					_serverSocket.close();
				} catch (IOException e) {
					_log.warn("Error on close. %s", e.getMessage());
				}
				// Cleared even when close threw, so the next ensureServerSocket call always builds
				// a fresh socket.
				_serverSocket = null;
			}
		}
	}

	private void clearServerSocket() {
		synchronized (_startLock) {
			_serverSocket = null;
		}
	}
}
