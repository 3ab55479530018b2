/*
 * Slides the outgoing snapshot down off the screen after the shared delay, uncovering the incoming
 * snapshot at the origin, then runs the completion callback.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;

public class SlideDownTransitionScreen extends TransitionScreen {
    public SlideDownTransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        super(onAnimationComplete, log);
    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");

        if (_nextSprite != null) {
            _nextSprite.setPosition(0, 0);
        }

        // libGDX's y axis points up, so a target y of minus the screen height ends the sprite
        // fully below the bottom edge; on a 1080-pixel-high screen it finishes at y = -1080.
        Tween.to(_currentSprite, SpriteTween.POS_XY, 1)
                .delay(AppTransitionDelay)
                .ease(_easeInOutSlowExpo)
                .target(0, -1 * screenHeight)
                .setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .start(_manager);

        _log.debug("END resume");
    }
}
