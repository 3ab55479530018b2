package com.torsara.common.sockets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Shell protocol V1: UTF-8 text, one request a line; each answer is written as its text followed
 * by a line break. The streams are opened on first use, so the constructor throws nothing.
 */
public class ShellSocket implements ISocket {
	private static final Charset Utf8 = Charset.forName("UTF-8");

	private final Socket _socket;
	private BufferedReader _reader;
	private Writer _writer;

	public ShellSocket(Socket socket) {
		_socket = socket;
	}

	@Override
	public String read() throws IOException {
		if (_reader == null) {
			_reader = new BufferedReader(new InputStreamReader(_socket.getInputStream(), Utf8));
		}
		return _reader.readLine();
	}

	@Override
	public void write(String response) throws IOException {
		if (_writer == null) {
			_writer = new OutputStreamWriter(_socket.getOutputStream(), Utf8);
		}
		_writer.write(response);
		_writer.write('\n');
		_writer.flush();
	}

	@Override
	public void close() {
		try {
			_socket.close();
		} catch (IOException e) {
			// Nothing left to do with a connection that fails to close.
		}
	}
}
