/*
 * Skips animation: resume schedules the completion callback on the tween manager, so the switch
 * fires on the manager's next update from render rather than inside resume.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.torsara.sdk.interfaces.ILog;

public class NoneTransitionScreen extends TransitionScreen {
    public NoneTransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        super(onAnimationComplete, log);
    }

    @Override
    public void resume() {
        _log.debug("BEGIN resume");

        if (_nextSprite != null) {
            _nextSprite.setPosition(0, 0);
        }

        Tween.call(_backgroundAnimationTweenComplete).start(_manager);
        _log.debug("END resume");
    }
}
