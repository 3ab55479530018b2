/*
 * Callback for code that needs to hear once setup has completed.
 */
package com.torsara.player.setup;

public interface ISetupCompleteListener {
    void onSetupComplete();
}
