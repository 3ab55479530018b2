/*
 * Slides the outgoing snapshot up off the screen after the shared delay, uncovering the incoming
 * snapshot at the origin, then runs the completion callback.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;

public class SlideUpTransitionScreen extends TransitionScreen {
    public SlideUpTransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        super(onAnimationComplete, log);
    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");

        if (_nextSprite != null) {
            _nextSprite.setPosition(0, 0);
        }

        // With y pointing up, a target y equal to the screen height places the sprite's bottom
        // edge at the top border; on a 1080-pixel-high screen it ends at y = 1080.
        Tween.to(_currentSprite, SpriteTween.POS_XY, 1)
                .delay(AppTransitionDelay)
                .ease(_easeInOutSlowExpo)
                .target(0, screenHeight)
                .setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .start(_manager);

        _log.debug("END resume");
    }
}
