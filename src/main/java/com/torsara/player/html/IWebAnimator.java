package com.torsara.player.html;

import com.badlogic.gdx.graphics.Texture;
import com.torsara.player.html.animation.WebLayout;
import com.torsara.sdk.interfaces.ITransitionListener;
import com.torsara.sdk.interfaces.TransitionType;

/**
 * Animates a page's screenshot out with a transition.
 */
public interface IWebAnimator {
    /**
     * A null texture completes at once.
     */
    void animate(Texture texture, WebLayout layout, TransitionType transitionType, ITransitionListener transitionListener);

    /**
     * Advances the running tweens; called every frame.
     */
    void updateTweenTime();
}
