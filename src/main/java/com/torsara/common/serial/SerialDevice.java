/*
 * Holds one opened serial port together with its index, its two streams and the ReadThread that
 * consumes its input, so all of them can be closed in one cleanup call.
 */
package com.torsara.common.serial;

import android_serialport_api.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialDevice {
    private SerialService.ReadThread _readThread;
    private int _device;
    private SerialPort _serialPort;
    private InputStream _inputStream;
    private OutputStream _outputStream;

    public SerialDevice(int device, SerialPort serialPort) {
        _device = device;
        _serialPort = serialPort;
        // The streams are taken once here, so setSerialPort later changes the port but not the
        // streams these getters return.
        _inputStream = _serialPort.getInputStream();
        _outputStream = _serialPort.getOutputStream();
    }

    public void cleanup() {
        if (_serialPort != null) {
            // After this, getSerialPort returns null, so a caller that needs the port's path must
            // read it before calling cleanup.
            _serialPort.close();
            _serialPort = null;
        }
        _serialPort = null;
        // Close failures are swallowed so that the remaining teardown steps still run.
        try {
            _inputStream.close();
        } catch (IOException e) {
        }
        try {
            _outputStream.close();
        } catch (IOException e) {
        }
        // setReadThread must have been called before cleanup, or this dereferences null.
        _readThread.interrupt();
    }

    public int getDevice() {
        return _device;
    }

    public SerialPort getSerialPort() {
        return _serialPort;
    }

    public void setSerialPort(SerialPort serialPort) {
        this._serialPort = serialPort;
    }

    public InputStream getInputStream() {
        return _inputStream;
    }

    public OutputStream getOutputStream() {
        return _outputStream;
    }

    public void setReadThread(SerialService.ReadThread readThread) {
        _readThread = readThread;
    }

    public SerialService.ReadThread getReadThread() {
        return _readThread;
    }
}
