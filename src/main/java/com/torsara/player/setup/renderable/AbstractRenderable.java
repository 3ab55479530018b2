package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Renderable of rectangle, shape etc to draw on screen
 */
public abstract class AbstractRenderable {
    /**
     * Duration in seconds that the fade tweens in subclasses use for both the alpha and the
     * position animation.
     */
    public static final float FADE_TIME = 0.8F;
    /**
     * Vertical offset applied before scaling, so with scale 0.5 the slide covers -10 pixels: text
     * and images move down while they fade.
     */
    public static final float FADE_POSITION = -20.0F;

    /**
     * Both fade flags default to true; subclasses check them before they push any tween, so a
     * false flag leaves that direction with no animation.
     */
    protected boolean _fadeIn = true;
    protected boolean _fadeOut = true;

    /**
     * Returns this so a setter can be chained straight after the constructor.
     */
    public AbstractRenderable setFadeIn(boolean fadeIn) {
        _fadeIn = fadeIn;
        return this;
    }

    public AbstractRenderable setFadeOut(boolean fadeOut) {
        _fadeOut = fadeOut;
        return this;
    }

    /**
     * Load resources using {assetResolver} and apply transformation {scale}
     *
     * @param assetResolver
     * @param fontGenerator
     * @param scale
     */
    public abstract void load(FileHandleResolver assetResolver, IFontGenerator fontGenerator, float scale);

    /**
     * Render to screen with passed batch
     *
     * @param batch
     */
    public abstract void render(Batch batch);

    /**
     * Resize to fit screen size
     *
     * @param scale
     */
    public abstract void resize(float scale);

    /**
     * Dispose resources
     */
    public abstract void dispose();

    /**
     * Add an animation out to current timeline
     *
     * @param timeline
     */
    public abstract void fadeOut(Timeline timeline);

    /**
     * Add an animation in to current timeline
     *
     * @param timeline
     */
    public abstract void fadeIn(Timeline timeline);
}
