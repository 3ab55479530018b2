package com.torsara.common.logging;

import com.torsara.sdk.interfaces.ILog;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Log named by its owner ("Player" or an app id); sub-logs add a context in front of each message.
 */
public class Log implements ILog {

    private final String _name;
    private final String _context;
    private final AndroidLogWriter _writer;

    public Log(String name, AndroidLogWriter writer) {
        this(name, null, writer);
    }

    private Log(String name, String context, AndroidLogWriter writer) {
        _name = name;
        _context = context;
        _writer = writer;
    }

    /**
     * A new top-level log with its own name on the same writer.
     */
    public ILog getNewLog(String name) {
        return new Log(name, _writer);
    }

    @Override
    public void verbose(String message, Object... params) {
        write(android.util.Log.VERBOSE, message, params);
    }

    @Override
    public void debug(String message, Object... params) {
        write(android.util.Log.DEBUG, message, params);
    }

    @Override
    public void info(String message, Object... params) {
        write(android.util.Log.INFO, message, params);
    }

    @Override
    public void warn(String message, Object... params) {
        write(android.util.Log.WARN, message, params);
    }

    @Override
    public void error(String message, Object... params) {
        write(android.util.Log.ERROR, message, params);
    }

    @Override
    public void exception(Throwable e, String message) {
        _writer.write(android.util.Log.ERROR, _name, withContext(message + "\n" + ExceptionUtils.getStackTrace(e)));
    }

    @Override
    public ILog getSubLog(String context) {
        return new Log(_name, _context == null ? context : _context + "." + context, _writer);
    }

    @Override
    public ILog getSubLog(Object obj) {
        return getSubLog(obj.getClass().getSimpleName());
    }

    private void write(int priority, String message, Object... params) {
        // Messages without parameters are written as they are, since they may contain '%'.
        String text = params != null && params.length > 0 ? String.format(message, params) : message;
        _writer.write(priority, _name, withContext(text));
    }

    private String withContext(String text) {
        return _context == null ? text : "[" + _context + "] " + text;
    }
}
