/*
 * Checks whether a URL is reachable by sending one HTTP request and turning the outcome into a
 * ConnectionState. Only a 200 response gives OK, and other codes and most failures give
 * NO_INTERNET. SSL errors are sorted by their message text into BAD_TIME, SERVER_UNREACHABLE or
 * BAD_SSL. The connection is disconnected in the finally block whenever it was opened.
 */
package com.torsara.player.util.network;

import com.torsara.sdk.interfaces.ILog;

import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.net.ssl.SSLException;

@Singleton
public class Ping implements IPing {

	/**
	 * 30 seconds, which is 30000 ms, used as both the connect timeout and the read timeout.
	 */
	private static final int DEFAULT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(30);

	private final ILog _log;

	@Inject
	public Ping(ILog log) {
		_log = log.getSubLog(this);
	}

	@Override
	public ConnectionState ping(String url) {
		_log.info("Pinging '%s'.", url);

		ConnectionState state = null;
		HttpURLConnection connection = null;

		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(DEFAULT_TIMEOUT);
			connection.setReadTimeout(DEFAULT_TIMEOUT);
			// Asks the server to close the connection after its response instead of keeping it
			// alive.
			connection.setRequestProperty("Connection", "close");
			// Sends the request and blocks until the status arrives or a timeout fires.
			int code = connection.getResponseCode();
			if (code == 200) {
				state = new ConnectionState(ConnectionStatus.OK);
			} else {
				state = new ConnectionState(ConnectionStatus.NO_INTERNET, String.format("Response code: %d", code));
			}
		} catch (UnknownHostException e) {
			state = new ConnectionState(ConnectionStatus.NO_INTERNET, "Unknown host");
		} catch (NoRouteToHostException e) {
			state = new ConnectionState(ConnectionStatus.NO_INTERNET, "No route to host");
		} catch (SSLException e) {

			String errorMessage = e.toString();
			ConnectionStatus status = ConnectionStatus.BAD_SSL;
			// The match runs on the exception's toString text, so it depends on message wording;
			// any SSL error without either phrase stays BAD_SSL.
			if (errorMessage.contains("validation time:")) {
				status = ConnectionStatus.BAD_TIME;
			} else if (errorMessage.contains("Connection timed out")) {
				status = ConnectionStatus.SERVER_UNREACHABLE;
			}
			state = new ConnectionState(status, errorMessage);
		} catch (Exception e) {
			state = new ConnectionState(ConnectionStatus.NO_INTERNET, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

		// Every caught path assigns state, so a value that reaches this return is not null.
		return state;
	}
}
