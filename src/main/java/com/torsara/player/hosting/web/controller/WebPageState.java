/*
 * Lifecycle states of a hosted web page; Disposing marks a dispose deferred until loading ends.
 */
package com.torsara.player.hosting.web.controller;

public enum WebPageState {
    NotLoaded,
    Loading,
    Loaded,
    OnScreen,
    Error,
    Disposing
}
