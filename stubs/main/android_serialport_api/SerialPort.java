/*
 * Stand-in for android-serialport-api's SerialPort (a device reached through JNI), which no registry serves.
 * It opens the device file as plain streams; on a machine without the device the constructor throws IOException.
 */
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

    private final String _path;
    private final FileInputStream _input;
    private final FileOutputStream _output;

    /**
     * Unlike the real class, baudrate and flags are ignored here.
     */
    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        _path = device.getPath();
        _input = new FileInputStream(device);
        _output = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return _input;
    }

    public OutputStream getOutputStream() {
        return _output;
    }

    public String getPath() {
        return _path;
    }

    public void close() {
        try {
            _input.close();
            _output.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
