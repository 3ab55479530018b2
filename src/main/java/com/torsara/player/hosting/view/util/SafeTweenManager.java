package com.torsara.player.hosting.view.util;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A TweenManager that takes tweens from any thread, including from tween callbacks while it
 * updates: added tweens wait in a pending list and join the manager at the next update, which runs
 * on the render thread.
 */
public class SafeTweenManager {

    private final TweenManager _manager = new TweenManager();
    /**
     * Guarded by its own lock. It is the only structure other threads touch.
     */
    private final List<BaseTween<?>> _pending = new ArrayList<BaseTween<?>>();

    public void add(BaseTween<?> tween) {
        synchronized (_pending) {
            _pending.add(tween);
        }
    }

    public void update(float delta) {
        synchronized (_pending) {
            for (BaseTween<?> tween : _pending) {
                // Tweens added from callbacks during the update below go into _pending, so the
                // manager is never changed while it iterates.
                _manager.add(tween);
            }
            _pending.clear();
        }
        // Runs outside the lock, so threads adding tweens are not held up for the whole update.
        _manager.update(delta);
    }
}
