/*
 * Lists two platform values, Android and Desktop.
 */
package com.torsara.player.hosting.model;

public enum Platform {
    Android,
    Desktop
}
