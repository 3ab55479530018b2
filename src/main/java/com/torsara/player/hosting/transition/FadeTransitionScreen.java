/*
 * Fades the outgoing snapshot to transparent over one second after the shared delay, so the
 * incoming snapshot drawn beneath it shows through, then fires the completion callback.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;

public class FadeTransitionScreen extends TransitionScreen {
    public FadeTransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        super(onAnimationComplete, log);
    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");

        // Blending has to be on for the falling alpha to let the next sprite show through.
        _spriteBatch.enableBlending();
        if (_nextSprite != null) {
            _nextSprite.setPosition(0, 0);
        }

        // Starting from full opacity makes the fade begin from a fully visible frame, whatever
        // alpha the sprite had before.
        _currentSprite.setAlpha(1.0f);
        Tween.to(_currentSprite, SpriteTween.ALPHA, 1)
                .delay(AppTransitionDelay)
                .ease(_easeInOutSlowExpo)
                .target(0)
                .setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .start(_manager);

        _log.debug("END resume");
    }
}
