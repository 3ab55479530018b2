package com.torsara.sdk.hosting;

/**
 * Represents the possible states that the app may be in at any given time.
 */
public enum AppState {
    /**
     * Constant order defines ordinal values, so reordering changes any stored or compared
     * ordinals.
     */
    Unknown,
    Error,
    Loading,
    Loaded,
    Ready,
    RoundFinished,
    Finished,
    Unloaded,
}
