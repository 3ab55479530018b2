/*
 * Base Android service that opens a requested number of serial devices through SerialApplication
 * and starts one ReadThread per device. Each chunk read is handed to the subclass's onDataReceived
 * with that device's index. onCreate must run first because it sets mApplication. startUp and both
 * end methods share one lock over the device list. Ending a device releases its path in the
 * application before closing the device.
 */
package com.torsara.common.serial;

import android.app.Service;

import com.torsara.common.AppSettings;
import com.torsara.common.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public abstract class SerialService extends Service {
    protected SerialApplication mApplication;
    protected Utilities utilities;

    protected List<SerialDevice> _serialDeviceArray = new ArrayList<SerialDevice>();
    private Object _lock = new Object();

    protected void startUp(int baudrate, int numberOfDevices) throws InvalidParameterException, SecurityException, IOException {
        synchronized (_lock) {
            // Tops the list up to numberOfDevices. For example, with 2 open and 5 requested it
            // opens 3 devices with indices 2, 3 and 4; with 5 or more already open it opens none.
            int devicesToOpen = numberOfDevices - _serialDeviceArray.size();
            int currentPosition = _serialDeviceArray.size();
            for (int i = 0; i < devicesToOpen; i++) {
                // If opening throws partway, devices opened earlier in this call stay in the list
                // with their threads running.
                SerialDevice serialDevice = new SerialDevice(currentPosition + i, mApplication.getSerialPort(baudrate));
                ReadThread readThread = new ReadThread(serialDevice.getInputStream(), currentPosition + i);
                serialDevice.setReadThread(readThread);
                readThread.start();
                _serialDeviceArray.add(serialDevice);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        utilities = new Utilities(this);
        Utilities.updateVersionDatabase();
        AppSettings.loadProperties(this);
        // Throws ClassCastException unless the running Application is a SerialApplication.
        mApplication = (SerialApplication)getApplication();
    }

    @Override
    public void onDestroy() {
        // Devices are closed and their paths released before the base service is torn down.
        end();
        super.onDestroy();
    }

    /**
     * Cleans every device and removes them from the list, so a later startUp opens them again.
     */
    public void end() {
        synchronized (_lock) {
            for (SerialDevice serialDevice : _serialDeviceArray) {
                // The path must be read before cleanup() drops the serial port.
                mApplication.clean(serialDevice.getSerialPort().getPath());
                serialDevice.cleanup();
            }
            _serialDeviceArray.clear();
        }
    }

    /**
     * Acts only on a device still in the list, so a repeated call for the same device does
     * nothing.
     */
    public void end(SerialDevice serialDevice) {
        synchronized (_lock) {
            if (_serialDeviceArray.contains(serialDevice)) {
                mApplication.clean(serialDevice.getSerialPort().getPath());
                serialDevice.cleanup();
                _serialDeviceArray.remove(serialDevice);
            }
        }
    }

    protected class ReadThread extends Thread {
        private InputStream _inputStream;
        private int _device;

        public ReadThread(InputStream inputStream, int device) {
            _inputStream = inputStream;
            _device = device;
        }

        @Override
        public void run() {
            super.run();
            // cleanup's interrupt stops the loop at this check. A read returning -1 is not
            // positive, so the loop keeps polling.
            while (!isInterrupted()) {
                try {
                    // A new buffer per read keeps the array passed to onDataReceived from being
                    // overwritten by the next read; only its first size bytes are valid.
                    byte[] buffer = new byte[64];
                    int size;
                    if(_inputStream != null) {
                        size = _inputStream.read(buffer);
                    } else {
                        break;
                    }
                    if (size > 0) {
                        onDataReceived(_device, buffer, size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any read error ends this device's thread for good.
                    return;
                }
            }
        }
    }

    /**
     * Runs on the device's ReadThread, not the main thread. device is the index assigned in
     * startUp.
     */
    protected abstract void onDataReceived(int device, final byte[] buffer, final int size);
}
