/*
 * Draws the setup phrase text, handled by the VariableRenderable superclass, over a box texture
 * drawn in a Pixmap: a light gray outline split by half-transparent white lines into _xCount
 * columns and _yCount rows. Bounds use a design space in which 1080 is the full height and 540 the
 * middle, and portrait bounds replace the landscape ones when the screen is taller than wide. load
 * runs the superclass load, builds the texture, then calls resize. resize sizes the box, places it
 * vertically by its alignment, then lowers it by half the laid-out text height. The fades add the
 * box's alpha and slide tweens after the superclass's own tweens on the same timeline.
 */
package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.torsara.player.hosting.transition.SpriteTween;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Setup phrase text drawn over a grid box
 */
public class SetupPhrase extends VariableRenderable {
    /**
     * Landscape bounds: width and height size the grid texture, and y is the box centre in design
     * units.
     */
    private final Rectangle _bounds;
    /**
     * May be null, in which case the landscape bounds are used on every screen shape.
     */
    private final Rectangle _portraitBounds;
    /**
     * Column count; a value of 1 or less draws no vertical dividers.
     */
    private final int _xCount;
    /**
     * Row count; a value of 1 or less draws no horizontal dividers.
     */
    private final int _yCount;
    private VAlign _align;

    private Texture _texture;
    private Sprite _sprite;
    private float _scale;

    /**
     * C'tor
     *
     * @param bounds
     * @param portraitBounds
     * @param align
     * @param xCount
     * @param yCount
     */
    public SetupPhrase(Rectangle bounds, Rectangle portraitBounds, VAlign align, int xCount, int yCount) {
        // Text uses white, the large-title size and the black font type.
        super("SETUP_PHRASE", bounds, portraitBounds, align, new TextRenderable.FontDetails(new Color(1.0F, 1.0F, 1.0F, 1.0F), TextRenderable.FontSize.LARGE_TITLE, FontType.BLACK),
                "SETUP_PHRASE");

        _bounds = bounds;
        _portraitBounds = portraitBounds;
        _xCount = xCount;
        _yCount = yCount;
        _align = align;
    }

    /**
     * C'tor
     *
     * @param bounds
     * @param align
     * @param xCount
     * @param yCount
     */
    public SetupPhrase(Rectangle bounds, VAlign align, int xCount, int yCount) {
        super("SETUP_PHRASE", bounds, align, new TextRenderable.FontDetails(new Color(1.0F, 1.0F, 1.0F, 1.0F), TextRenderable.FontSize.LARGE_TITLE, FontType.BLACK),
                "SETUP_PHRASE");

        _bounds = bounds;
        _portraitBounds = null;
        _xCount = xCount;
        _yCount = yCount;
        _align = align;
    }

    /**
     * Load text, build grid box texture and apply transformation {scale}
     *
     * @param assetResolver
     * @param fontGenerator
     * @param scale
     */
    @Override
    public void load(FileHandleResolver assetResolver, IFontGenerator fontGenerator, float scale) {
        // The superclass loads first, before the resize at the end of this method reads the
        // inherited _font and _data.
        super.load(assetResolver, fontGenerator, scale);

        Rectangle bound;
        // The bounds are chosen once, here, so the texture keeps that size until the next load,
        // while resize chooses the bounds again for the vertical position only.
        if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth() && _portraitBounds != null) {
            bound = _portraitBounds;
        } else {
            bound = _bounds;
        }

        Pixmap pixmap = new Pixmap((int) bound.width, (int) bound.height, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.LIGHT_GRAY);
        pixmap.drawRectangle(0, 0, pixmap.getWidth(), pixmap.getHeight());

        int width = (int) bound.getWidth();
        int height = (int) bound.getHeight();

        pixmap.setColor(1.0F, 1.0F, 1.0F, 0.5F);
        for (int i = 1; i < _xCount; i++) {
            // Dividers use integer arithmetic. Example: a width of 600 with 3 columns draws lines
            // at x = 200 and x = 400.
            pixmap.drawLine((width * i) / _xCount, 0, (width * i) / _xCount, height);
        }
        for (int i = 1; i < _yCount; i++) {
            // Example: a height of 200 with 4 rows draws lines at y = 50, 100 and 150.
            pixmap.drawLine(0, (height * i) / _yCount, width, (height * i) / _yCount);
        }

        _texture = new Texture(pixmap);
        _texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // The Pixmap is disposed once the Texture has been built from it.
        pixmap.dispose();

        _sprite = new Sprite(_texture);
        resize(scale);
    }

    /**
     * Render box and text to screen with current or passed batch
     *
     * @param batch
     */
    @Override
    public void render(Batch batch) {
        // The box is drawn first, so the superclass text appears on top of it.
        if (_sprite != null) {
            _sprite.draw(batch);
        }
        super.render(batch);
    }

    /**
     * Resize box and text to fit screen size
     *
     * @param scale
     */
    @Override
    public void resize(float scale) {
        // Kept for the fades, which slide the box by FADE_POSITION times this scale.
        _scale = scale;

        super.resize(scale);

        Rectangle bound;
        if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth() && _portraitBounds != null) {
            bound = _portraitBounds;
        } else {
            bound = _bounds;
        }

        float screenHeight = Gdx.graphics.getHeight();
        // Needs load to have run first, because it reads _texture and _sprite.
        float width = _texture.getWidth() * scale;
        float screenWidth = Gdx.graphics.getWidth();
        if (width > screenWidth) {
            // Example: a 1200-wide texture at scale 1 on a 1000-wide screen becomes 900 wide; the
            // height stays scaled as normal.
            width = screenWidth - 100.0F;
        }

        _sprite.setSize(width, _texture.getHeight() * scale);

        float boxY = 0.0F;
        // Moves from the box centre to its bottom edge in design units. Example: y = 540 with a
        // 200-high texture gives 440.
        float rectangleIntendedY = (bound.y - (_texture.getHeight() / 2));
        switch (_align) {
            case Top:
                // Example: on a 720-high screen at scale 2/3, 440 gives 720 - 640 × 2/3 ≈ 293.
                boxY = screenHeight - (1080.0F - rectangleIntendedY) * _scale;
                break;
            case Center:
                // Both branches work out to screenHeight / 2 + (rectangleIntendedY - 540) ×
                // _scale.
                if (bound.y > 540.0F) {
                    boxY = (screenHeight / 2.0F) + (rectangleIntendedY - 540.0F) * _scale;
                } else {
                    boxY = (screenHeight / 2.0F) - (540.0F - rectangleIntendedY) * _scale;
                }
                break;
            case Bottom:
                boxY = rectangleIntendedY * _scale;
                break;
        }

        // Lays the text out wrapped to the box width, centred; its height then moves the box down
        // by half of it.
        _glyphLayout.setText(_font, _data, Color.WHITE, width, Align.center, true);
        // Example: text laid out 60 high moves the box down by 30.
        _sprite.setPosition((Gdx.graphics.getWidth() - _sprite.getWidth()) / 2.0F, boxY - _glyphLayout.height / 2.0F);
    }

    /**
     * Dispose box texture and text
     */
    @Override
    public void dispose() {
        super.dispose();
        // Clearing the sprite makes render and the fades skip the box.
        _sprite = null;
        if (_texture != null) {
            _texture.dispose();
            _texture = null;
        }
    }

    /**
     * Add an animation out to current timeline
     *
     * @param timeline
     */
    @Override
    public void fadeOut(Timeline timeline) {
        super.fadeOut(timeline);
        if (_fadeOut) {
            if (_sprite != null) {
                // Example: at scale 0.5 the box slides down by 10 while its alpha goes to 0.
                fade(timeline, 0.0F, _sprite.getY() + (FADE_POSITION * _scale));
            }
        }
    }

    /**
     * Add an animation in to current timeline
     *
     * @param timeline
     */
    @Override
    public void fadeIn(Timeline timeline) {
        super.fadeIn(timeline);
        if (_fadeIn) {
            if (_sprite != null) {
                // Saves the resting y, moves the box down by 20 × scale, then tweens it back up to
                // that y.
                float position = _sprite.getY();
                _sprite.setPosition(_sprite.getX(), _sprite.getY() + (FADE_POSITION * _scale));
                fade(timeline, 1.0F, position);
            }
        }
    }

    /**
     * Move box with animation
     *
     * @param timeline
     * @param opacity
     * @param y
     */
    private void fade(Timeline timeline, float opacity, float y) {
        timeline.push(Tween.to(_sprite, SpriteTween.ALPHA, FADE_TIME).ease(TweenEquations.easeOutCubic).target(opacity));
        // The x target is the current x, so only y moves.
        timeline.push(Tween.to(_sprite, SpriteTween.POS_XY, FADE_TIME).ease(TweenEquations.easeOutCubic).target(_sprite.getX(), y));
    }
}
