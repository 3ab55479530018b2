package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.player.hosting.transition.SpriteTween;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Renderable of image to draw on screen
 */
public class ImageRenderable extends AbstractRenderable {
    private final String _data;
    private final Rectangle _bounds;
    private final Rectangle _portraitBounds;
    private VAlign _align;
    private Texture _texture;
    private Sprite _sprite;
    private float _imageX;
    private float _imageY;
    private float _scale;

    /**
     * C'tor
     *
     * @param data
     * @param bounds
     * @param valign
     */
    public ImageRenderable(String data, Rectangle bounds, VAlign valign) {
        // Without portrait bounds, setSize uses the landscape bounds on every screen shape.
        this(data, bounds, null, valign);
    }

    /**
     * C'tor with support to alternate bounds and aligning
     *
     * @param data
     * @param bounds
     * @param portraitBounds
     * @param valign
     */
    public ImageRenderable(String data, Rectangle bounds, Rectangle portraitBounds, VAlign valign) {
        _data = data;
        _bounds = bounds;
        _portraitBounds = portraitBounds;
        _align = valign;
    }

    /**
     * Load image from path {assetResolver} and apply transformation {scale}
     *
     * @param assetResolver
     * @param fontGenerator
     * @param scale
     */
    @Override
    public void load(FileHandleResolver assetResolver, IFontGenerator fontGenerator, float scale) {
        _scale = scale;

        // Must run on the GL thread; the texture is owned here and freed through the sprite in
        // dispose.
        _texture = new Texture(assetResolver.resolve(_data));
        _texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        _sprite = new Sprite(_texture);

        _imageX = _bounds.x;

        // Positioning is all done in setSize, so load and resize lay the image out the same way.
        resize(scale);
    }

    /**
     * Scale and position image
     *
     * @param scale
     */
    private void setSize(float scale) {
        // scale and position image
        _sprite.setSize(_texture.getWidth() * scale, _texture.getHeight() * scale);

        float screenHeight = Gdx.graphics.getHeight();

        // If is portrait, update image placement
        Rectangle bounds = _bounds;
        // Portrait bounds are used only when the screen is strictly taller than wide; a square
        // screen uses the landscape bounds.
        if (screenHeight > Gdx.graphics.getWidth() && _portraitBounds != null) {
            bounds = _portraitBounds;
        }

        // A negative x means center horizontally; with a 1920 wide screen and a 400 wide sprite, x
        // is 760.
        if (bounds.x < 0) {
            _imageX = (Gdx.graphics.getWidth() - _sprite.getWidth()) / 2.0F;
        } else {
            _imageX = bounds.x * scale;
        }

        // Align image
        switch (_align) {
            case Top:
                _imageY = screenHeight - (1080.0F - bounds.y) * _scale;
                break;
            case Center:
                // Both branches reduce to screenHeight/2 + (y - 540) * scale, which keeps the 540
                // midline of the layout at the screen middle.
                if (bounds.y > 540.0F) {
                    _imageY = (screenHeight / 2.0F) + (bounds.y - 540.0F) * _scale;
                } else {
                    _imageY = (screenHeight / 2.0F) - (540.0F - bounds.y) * _scale;
                }
                break;
            case Bottom:
                _imageY = bounds.y * _scale;
                break;
        }

        _sprite.setPosition(_imageX, _imageY);
    }

    /**
     * Render image to screen with current or passed batch
     *
     * @param batch
     */
    @Override
    public void render(Batch batch) {
        if (_sprite != null) {
            _sprite.draw(batch);
        }
    }

    /**
     * Resize image to fit screen size
     *
     * @param scale
     */
    @Override
    public void resize(float scale) {
        _scale = scale;
        setSize(scale);
    }

    /**
     * Dispose image
     */
    @Override
    public void dispose() {
        if (_sprite != null) {
            // Frees the texture made in load; LineRenderable and SetupPhrase own their textures
            // the same way.
            _sprite.getTexture().dispose();
            _sprite = null;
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
            if (_sprite != null) {
                // Ends 20 scaled pixels below the rest position while fading to transparent.
                fade(timeline, 0.0F, _imageY + (FADE_POSITION * _scale));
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
        if (_fadeIn) {
            if (_sprite != null) {
                // Multiplying by alpha 0 keeps the RGB tint and starts the sprite fully
                // transparent.
                _sprite.setColor(_sprite.getColor().mul(1.0F, 1.0F, 1.0F, 0.0F));
                // Starts the image below its target so the tween slides it up into _imageY.
                _sprite.setPosition(_imageX, _imageY + (FADE_POSITION * _scale));
                fade(timeline, 1.0F, _imageY);
            }
        }
    }

    /**
     * Move image with animation
     *
     * @param timeline
     * @param opacity
     * @param y
     */
    private void fade(Timeline timeline, float opacity, float y) {
        timeline.push(Tween.to(_sprite, SpriteTween.ALPHA, FADE_TIME).ease(TweenEquations.easeOutCubic).target(opacity));
        // POS_XY tweens x and y together; x stays at its current value so only y moves.
        timeline.push(Tween.to(_sprite, SpriteTween.POS_XY, FADE_TIME).ease(TweenEquations.easeOutCubic).target(_sprite.getX(), y));
    }
}
