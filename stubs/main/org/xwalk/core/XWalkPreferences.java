/*
 * Stand-in for Crosswalk (org.xwalk.core.XWalkPreferences), a browser engine that no registry
 * serves. Values are accepted and have no effect.
 */
package org.xwalk.core;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";

    public static void setValue(String key, boolean enabled) {
    }
}
