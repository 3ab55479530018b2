package com.torsara.player.hosting.zoning;

/**
 * Progress of the web host's startup handshake.
 */
public enum ZoningHostState
{
    /** Host is loading */
    Loading,

    /** Initial data is requested and waits for a page to be prepared */
    SendInitialData,

    /** Host is loaded and initialized */
    Initialized
}
