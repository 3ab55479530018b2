/*
 * Maps a TransitionType to the TransitionScreen class that animates it, and passes every screen
 * the same completion callback and log; its private constructor makes it a static holder only.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.TransitionType;

public final class TransitionScreenFactory {
    private TransitionScreenFactory() {
    }

    public static TransitionScreen createTransitionScreen(TransitionType transitionType, TweenCallback onAnimationCompleteCallback, ILog log) {
        TransitionScreen screen;

        switch (transitionType) {
            case SlideLeft:
                // SlideLeft uses the base class, whose own resume performs the left slide.
                screen = new TransitionScreen(onAnimationCompleteCallback, log);
                break;
            case SlideRight:
                screen = new SlideRightTransitionScreen(onAnimationCompleteCallback, log);
                break;
            case SlideUp:
                screen = new SlideUpTransitionScreen(onAnimationCompleteCallback, log);
                break;
            case SlideDown:
                screen = new SlideDownTransitionScreen(onAnimationCompleteCallback, log);
                break;
            case Fade:
                screen = new FadeTransitionScreen(onAnimationCompleteCallback, log);
                break;
            case None:
                screen = new NoneTransitionScreen(onAnimationCompleteCallback, log);
                break;
            default:
                // Any other value falls back to the base slide-left screen.
                screen = new TransitionScreen(onAnimationCompleteCallback, log);
                break;
        }

        return screen;
    }
}
