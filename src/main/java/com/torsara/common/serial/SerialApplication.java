/*
 * Opens serial ports on the first free node from /dev/ttyUSB0 to /dev/ttyUSB9. It records each
 * path it opens so later calls skip that path until clean releases it.
 */
package com.torsara.common.serial;

import android.app.Application;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SerialApplication extends Application {
    private List<String> _activeConnections = new ArrayList<String>();
    private Object _lock = new Object();

    public SerialPort getSerialPort(int baudrate) throws SecurityException, IOException, InvalidParameterException {
        // The path is chosen and recorded under one lock, so two concurrent callers cannot pick
        // the same node.
        synchronized (_lock) {
            String path = getSerialPath();
            SerialPort sp = new SerialPort(new File(path), baudrate, 0);
            // The path is recorded only after the SerialPort constructor returns, so a failed open
            // does not reserve it.
            _activeConnections.add(path);
            return sp;
        }
    }

    public void clean(String path) {
        synchronized (_lock) {
            _activeConnections.remove(path);
        }
    }

    /**
     * Reads _activeConnections without locking, so call it only while holding _lock.
     */
    private String getSerialPath() {
        for (int i = 0; i < 10; i++) {
            String path = "/dev/ttyUSB" + i;
            File f = new File(path);
            if (f.exists() && !_activeConnections.contains(path))
                return path;
        }
        return "";
    }

}
