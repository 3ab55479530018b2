/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkJavascriptResult), a browser engine that no registry
 * serves.
 */
package org.xwalk.core;

public interface XWalkJavascriptResult {
    void confirm();
}
