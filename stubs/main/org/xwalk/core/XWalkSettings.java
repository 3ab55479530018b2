/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkSettings), a browser engine that no registry serves.
 * Only the members the project calls.
 */
package org.xwalk.core;

public class XWalkSettings {
    public void setCacheMode(int mode) {
    }
}
