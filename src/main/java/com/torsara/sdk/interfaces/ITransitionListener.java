/*
 * One callback that signals that a transition has completed.
 */
package com.torsara.sdk.interfaces;

public interface ITransitionListener {
    void onTransitionComplete();
}
