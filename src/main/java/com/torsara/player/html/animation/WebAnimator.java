/*
 * Runs page transitions by tweening a WebLayout's position or alpha with the Universal Tween
 * Engine. animate cancels any running tween and starts one chosen by the transition type.
 * updateTweenTime must be called every frame to move that tween forward. When the tween completes,
 * the listener is notified. The layout is then reset to the origin with full alpha on a later
 * render-thread pass, ready for the next transition.
 */
package com.torsara.player.html.animation;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.torsara.player.html.IWebAnimator;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.ITransitionListener;
import com.torsara.sdk.interfaces.TransitionType;

public class WebAnimator implements IWebAnimator {
    /**
     * Measured in seconds, because the tween manager is advanced by libGDX frame delta time.
     */
    public static final float TRANSITION_DURATION = 1.5f;
    private final TweenManager _tweenManager;
    /**
     * Holds the layout of the most recent transition; the reset after completion reads it only
     * when that reset runs.
     */
    private WebLayout _layout;
    private ILog _log;

    public WebAnimator(ILog log) {
        _log = log.getSubLog(this);
        _tweenManager = new TweenManager();
        // The accessor registry is static, so each new instance registers the same mapping for
        // WebLayout again.
        Tween.registerAccessor(WebLayout.class, new WebLayoutTween());
    }

    @Override
    public void animate(Texture texture, WebLayout layout, TransitionType transitionType, ITransitionListener transitionListener) {
        if (texture == null) {
            // With no texture, nothing is animated and the layout keeps its current position and
            // alpha.
            transitionListener.onTransitionComplete();
        } else {
            _layout = layout;
            float x = 0;
            float y = 0;

            float screenWidth = Gdx.graphics.getWidth();
            float screenHeight = Gdx.graphics.getHeight();

            // Stops any transition still running, so two tweens never drive the same layout at
            // once.
            _tweenManager.killAll();

            Tween animation = null;
            switch (transitionType) {
                case SlideDown:
                    // The target is one full screen height below the origin in libGDX's y-up
                    // coordinates. For example, on a 1080-pixel-high screen the layout ends at (0,
                    // -1080).
                    y -= screenHeight;
                    animation = Tween.to(_layout, WebLayoutTween.POS_XY, TRANSITION_DURATION)
                            .target(x, y);
                    break;
                case SlideUp:
                    // Mirrors SlideDown, ending at (0, screenHeight).
                    y += screenHeight;
                    animation = Tween.to(_layout, WebLayoutTween.POS_XY, TRANSITION_DURATION)
                            .target(x, y);
                    break;
                case SlideLeft:
                    x -= screenWidth;
                    animation = Tween.to(_layout, WebLayoutTween.POS_XY, TRANSITION_DURATION)
                            .target(x, y);
                    break;
                case SlideRight:
                    x += screenWidth;
                    animation = Tween.to(_layout, WebLayoutTween.POS_XY, TRANSITION_DURATION)
                            .target(x, y);
                    break;
                case Fade:
                    // Only alpha changes here, fading from its current value to fully transparent.
                    animation = Tween.to(_layout, WebLayoutTween.ALPHA, TRANSITION_DURATION)
                            .target(0);
                    break;
                case None:
                    // A zero-length tween still goes through the shared callback, so None also
                    // notifies the listener and resets the layout.
                    animation = Tween.to(_layout, WebLayoutTween.POS_XY, 0)
                            .target(0, 0);
                    break;
            }
            animation.setCallback(new EndTransitionCallback(transitionListener));
            animation.start(_tweenManager);
        }
    }

    @Override
    public void updateTweenTime() {
        // Without a call on each frame, no tween advances and no completion callback fires.
        _tweenManager.update(Gdx.graphics.getDeltaTime());
    }

    private class EndTransitionCallback implements TweenCallback {

        private ITransitionListener _transitionListener;

        public EndTransitionCallback(ITransitionListener transitionListener) {
            _transitionListener = transitionListener;
        }

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            _log.debug(("Slide-in animation completed."));
            _transitionListener.onTransitionComplete();
            // The reset is deferred to the render thread and runs after the listener is notified.
            // It restores the origin and full opacity that the next animate expects.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    _layout.setPosition(0, 0);
                    _layout.setAlpha(1);
                }
            });
        }
    }

}
