/*
 * Lets a holder ask for a game switch without a wider handle on GameHost, which applies the switch
 * on the graphics thread.
 */
package com.torsara.player.hosting;

import com.torsara.player.hosting.launcher.IAppInstance;
import com.torsara.sdk.hosting.HostedGame;

public interface IHost {
    void switchToGame(HostedGame game, IAppInstance appInstance, Runnable onSwitched);
}
