/*
 * Logging interface with one method per level, each taking a message and varargs params. getSubLog
 * returns another ILog for a context string or object.
 */
package com.torsara.sdk.interfaces;

public interface ILog {
    void verbose(String message, Object... params);
    void debug(String message, Object... params);
    void info(String message, Object... params);
    void warn(String message, Object... params);
    void error(String message, Object... params);
    void exception(Throwable e, String message);
    ILog getSubLog(String context);
    ILog getSubLog(Object obj);
}
