/*
 * Draws a looping frame animation from a texture atlas, centred on screen and shifted by an
 * optional vertical offset, and fades it by tweening the alpha of a Color used to tint the batch.
 * load resets the tint and scale, then posts atlas loading to the application thread through
 * Gdx.app.postRunnable, so render draws nothing until that task has set _animation. resize
 * recomputes the size and the centred position from the first atlas region. dispose clears the
 * animation at once but disposes the atlas in a posted task. fadeIn and fadeOut snap the alpha to
 * a start value, then push one alpha tween onto the caller's timeline.
 */
package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torsara.player.hosting.view.tween.ColorTween;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.sun.istack.internal.NotNull;

/**
 * Animated logo drawn at the center of the screen
 */
public class AnimatedLogo extends AbstractRenderable {
    private static final String LOGO_ANIMATION = "activate/Loading/logo.atlas";
    /**
     * Seconds each frame stays on screen, so the animation plays 20 frames per second.
     */
    private static final float ANIMATION_DURATION = 0.05F;

    /**
     * Added to the logo height before halving, so an offset of 40 lowers the logo by 20 pixels.
     */
    private final float _offsetY;

    private TextureAtlas _atlas;
    private Animation<TextureRegion> _animation;
    /**
     * Seconds accumulated across render calls, used to pick the current key frame.
     */
    private float _frame = 0.0F;
    private float _x = 0.0F;
    private float _y = 0.0F;
    private float _width = 0.0F;
    private float _height = 0.0F;
    /**
     * Kept in a field because the posted loading task reads it when it runs, not when load is
     * called.
     */
    private float _scale = 0.0F;

    /**
     * Tint applied to the batch while drawing; its alpha is the value the fade tweens change.
     */
    private Color _color = new Color(1.0F, 1.0F, 1.0F, 1.0F);

    public AnimatedLogo() {
        this(0);
    }

    /**
     * C'tor
     *
     * @param offsetY
     */
    public AnimatedLogo(float offsetY) {
        _offsetY = offsetY;
    }

    /**
     * Load animation from path {assetResolver} and apply transformation {scale}
     *
     * @param assetResolver
     * @param fontGenerator
     * @param scale
     */
    @Override
    public void load(final FileHandleResolver assetResolver, IFontGenerator fontGenerator, float scale) {
        // Resets the tint to opaque white on every load.
        _color = new Color(1.0F, 1.0F, 1.0F, 1.0F);
        _scale = scale;
        // Texture atlases create GL textures, so the atlas is built in a runnable posted to the
        // application thread rather than in the caller.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Frees an atlas left by an earlier load before replacing it.
                if (_atlas != null) {
                    _atlas.dispose();
                    _atlas = null;
                }
                // Passes the field rather than the load argument, so a resize between posting and
                // running still takes effect.
                loadAnimation(assetResolver, _scale);
            }
        });
    }

    /**
     * Load, scale and position animation
     *
     * @param assetResolver
     * @param scale
     */
    public void loadAnimation(FileHandleResolver assetResolver, float scale) {
        _atlas = new TextureAtlas(assetResolver.resolve(LOGO_ANIMATION));
        for (Texture texture : _atlas.getTextures()) {
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }

        // Size comes from the first region only, multiplied by scale.
        _width = _atlas.getRegions().first().getRegionWidth() * scale;
        _height = _atlas.getRegions().first().getRotatedPackedHeight() * scale;

        // The screen size is halved with integer division. Example: a 1280x720 screen, a 200x100
        // logo and offset 40 give x = 640 - 100 = 540 and y = 360 - 70 = 290.
        _x = Gdx.graphics.getWidth() / 2 - (_width / 2.0F);
        _y = Gdx.graphics.getHeight() / 2 - ((_height + _offsetY) / 2.0F);

        // Frames play in the atlas region order.
        _animation = new Animation(ANIMATION_DURATION, _atlas.getRegions());
    }

    /**
     * Render image to screen with current or passed batch
     *
     * @param batch
     */
    @Override
    public void render(@NotNull Batch batch) {
        if (_animation != null) {
            // The batch is tinted so the tweened alpha shows, then reset to white so later draws
            // are not faded.
            batch.setColor(_color);
            _frame += Gdx.graphics.getDeltaTime();
            // Looping is on, so the key frame wraps around once the accumulated time passes the
            // last frame.
            TextureRegion region = _animation.getKeyFrame(_frame, true);
            batch.draw(region, _x, _y, _width, _height);
            batch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Resize image to fit screen size
     *
     * @param scale
     */
    @Override
    public void resize(float scale) {
        // The scale is stored even before the atlas exists, so a pending load picks it up.
        _scale = scale;
        if (_atlas != null) {
            _width = _atlas.getRegions().first().getRegionWidth() * scale;
            _height = _atlas.getRegions().first().getRotatedPackedHeight() * scale;


            _x = Gdx.graphics.getWidth() / 2 - (_width / 2.0F);
            _y = Gdx.graphics.getHeight() / 2 - ((_height + _offsetY) / 2.0F);
        }
    }

    /**
     * Dispose image
     */
    @Override
    public void dispose() {
        // Clearing the animation stops render at once, while the atlas is freed later on the
        // application thread.
        _animation = null;
        if (_atlas != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the task because the field can change between posting
                    // and running.
                    if (_atlas != null) {
                        _atlas.dispose();
                        _atlas = null;
                    }
                }
            });
        }
    }

    /**
     * Add an animation out to current timeline
     *
     * @param timeline
     */
    @Override
    public void fadeOut(Timeline timeline) {
        if (_fadeOut) {
            // Alpha is forced to 1 so the fade always starts from fully visible.
            _color.a = 1.0F;
            fade(timeline, 0.0F);
        }
    }

    /**
     * Add an animation in to current timeline
     *
     * @param timeline
     */
    @Override
    public void fadeIn(Timeline timeline) {
        if (_fadeIn) {
            // Alpha is set to 0 right away, so the logo stays hidden until the timeline plays.
            _color.a = 0.0F;
            fade(timeline, 1.0F);
        }
    }

    /**
     * Animate color alpha to {opacity}
     *
     * @param timeline
     * @param opacity
     */
    private void fade(Timeline timeline, float opacity) {
        // The accessor GameHost registers for Color drives the alpha to opacity.
        timeline.push(Tween.to(_color, ColorTween.ALPHA, FADE_TIME).ease(TweenEquations.easeOutCubic).target(opacity));
    }
}
