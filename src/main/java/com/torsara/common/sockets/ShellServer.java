package com.torsara.common.sockets;

import com.torsara.common.commands.ICommandExecutor;
import com.torsara.sdk.interfaces.ILog;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Local TCP shell. A single background thread takes one client at a time from the socket factory
 * and answers each request line with the text of the command it names, until the client drops;
 * then it takes the next client.
 */
@Singleton
public class ShellServer {
	private final ISocketFactory _socketFactory;
	private final ICommandExecutor _executor;
	private final ILog _log;
	private boolean _started;

	@Inject
	public ShellServer(ISocketFactory socketFactory, ICommandExecutor executor, ILog log) {
		_socketFactory = socketFactory;
		_executor = executor;
		_log = log.getSubLog(this);
	}

	/**
	 * Returns at once; a second call does nothing.
	 */
	public synchronized void start() {
		if (_started) {
			return;
		}
		_started = true;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "Shell server");
		thread.setDaemon(true);
		thread.start();
	}

	private void serve() {
		while (true) {
			ISocket client = _socketFactory.accept();
			_log.info("Shell client connected.");

			try {
				serveClient(client);
			} catch (IOException e) {
				_log.info("Shell client dropped. %s", e.getMessage());
			} catch (RuntimeException e) {
				_log.exception(e, "serve");
			} finally {
				client.close();
			}
		}
	}

	private void serveClient(ISocket client) throws IOException {
		String request;
		while ((request = client.read()) != null) {
			// Blank lines get no answer.
			if (request.trim().isEmpty()) {
				continue;
			}

			_log.info("Shell command: %s", request);
			client.write(_executor.execute(request));
		}
	}
}
