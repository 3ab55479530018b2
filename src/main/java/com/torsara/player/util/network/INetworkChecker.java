/*
 * Contract for a background connectivity monitor with start, stop and a status text.
 */
package com.torsara.player.util.network;

public interface INetworkChecker {
    String getStatus();

    void setTryToCorrect(boolean value);

    void start();

    void stop();
}
