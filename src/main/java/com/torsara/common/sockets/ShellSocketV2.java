package com.torsara.common.sockets;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Shell protocol V2: every request and answer is one frame, a 4-byte big-endian length followed by
 * that many bytes of UTF-8 text, so a client knows where a multi-line answer ends. The streams are
 * opened on first use, so the constructor throws nothing.
 */
public class ShellSocketV2 implements ISocket {
	private static final Charset Utf8 = Charset.forName("UTF-8");

	private final Socket _socket;
	private DataInputStream _input;
	private DataOutputStream _output;

	public ShellSocketV2(Socket socket) {
		_socket = socket;
	}

	@Override
	public String read() throws IOException {
		if (_input == null) {
			_input = new DataInputStream(_socket.getInputStream());
		}

		int length;
		try {
			length = _input.readInt();
		} catch (EOFException e) {
			// The client closed the connection between frames.
			return null;
		}

		// Grow the buffer only as bytes actually arrive, not by the announced length.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int count = Math.min(remaining, chunk.length);
			_input.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return new String(buffer.toByteArray(), Utf8);
	}

	@Override
	public void write(String response) throws IOException {
		if (_output == null) {
			_output = new DataOutputStream(_socket.getOutputStream());
		}

		byte[] bytes = response.getBytes(Utf8);
		_output.writeInt(bytes.length);
		_output.write(bytes);
		_output.flush();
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
