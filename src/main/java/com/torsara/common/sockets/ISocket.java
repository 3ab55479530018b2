package com.torsara.common.sockets;

import java.io.IOException;

/**
 * One connected shell client, read and written a whole message at a time.
 */
public interface ISocket {
	/**
	 * Returns the client's next request, or null once the client has closed the connection.
	 */
	String read() throws IOException;

	/**
	 * Sends one whole answer.
	 */
	void write(String response) throws IOException;

	/**
	 * Closes the connection; errors are swallowed.
	 */
	void close();
}
