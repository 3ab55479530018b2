/*
 * Screen transitions, as returned by ISettingsProvider.getTransitionType, including None.
 */
package com.torsara.sdk.interfaces;

public enum TransitionType {
    SlideLeft, SlideRight, SlideDown, SlideUp, Fade, None
}
