/*
 * Receives the application pause and resume notifications that GameHost forwards.
 */
package com.torsara.player.hosting;

public interface IFocusListener {
    void onPause();
    void onResume();
}
