/*
 * Slides the outgoing snapshot right off the screen after the shared delay, uncovering the
 * incoming snapshot at the origin, then runs the completion callback.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;

public class SlideRightTransitionScreen extends TransitionScreen {
    public SlideRightTransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        super(onAnimationComplete, log);
    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");

        if (_nextSprite != null) {
            _nextSprite.setPosition(0, 0);
        }

        // The target x equals the screen width, so the sprite's left edge ends at the right
        // border; on a 1920-pixel-wide screen it finishes at x = 1920.
        Tween.to(_currentSprite, SpriteTween.POS_XY, 1)
                .delay(AppTransitionDelay)
                .ease(_easeInOutSlowExpo)
                .target(screenWidth, 0)
                .setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .start(_manager);

        _log.debug("END resume");
    }
}
