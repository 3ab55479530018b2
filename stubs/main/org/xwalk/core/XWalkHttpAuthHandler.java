/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkHttpAuthHandler), a browser engine that no registry
 * serves.
 */
package org.xwalk.core;

public interface XWalkHttpAuthHandler {
    void cancel();
}
