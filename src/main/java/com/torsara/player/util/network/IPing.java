/*
 * Checks whether a URL is reachable and reports the result as a ConnectionState.
 */
package com.torsara.player.util.network;

public interface IPing {
    ConnectionState ping(String url);
}
