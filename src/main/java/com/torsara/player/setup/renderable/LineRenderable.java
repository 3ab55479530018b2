package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Renderable of a filled line to draw on screen
 */
public class LineRenderable extends AbstractRenderable {
    private final Color _color;
    private final Rectangle _bounds;
    private Texture _texture;
    private Sprite _sprite;
    private float _scaleX;
    private float _scaleY;

    /**
     * C'tor
     *
     * @param color
     * @param bounds
     */
    public LineRenderable(Color color, Rectangle bounds) {
        _color = color;
        _bounds = bounds;
    }

    /**
     * Create line and apply transformation {scale}
     *
     * @param assetResolver
     * @param fontGenerator
     * @param scale
     */
    @Override
    public void load(FileHandleResolver assetResolver, IFontGenerator fontGenerator, float scale) {
        _scaleX = scale;
        _scaleY = scale;
        createLine();
    }

    /**
     * Create line texture from bounds and color
     */
    private void createLine() {
        if (_texture != null) {
            _texture.dispose();
            _texture = null;
        }

        // The pixmap is in layout units while the sprite is scaled on screen, so the texture does
        // not depend on scale.
        Pixmap pixmap = new Pixmap((int) _bounds.width, (int) _bounds.height, Pixmap.Format.RGBA8888);
        pixmap.setColor(_color);
        pixmap.fill();
        _texture = new Texture(pixmap);
        // Texture keeps its own copy of the pixels, so the pixmap can be freed at once.
        pixmap.dispose();

        _sprite = new Sprite(_texture);
        // Rounding the position up keeps thin lines on whole pixels so they do not blur between
        // rows.
        _sprite.setPosition((float) Math.ceil(_bounds.x * _scaleX), (float) Math.ceil(_bounds.y * _scaleY));
        _sprite.setSize(_bounds.getWidth() * _scaleX, _bounds.getHeight() * _scaleY);
    }

    /**
     * Render line to screen with current or passed batch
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
     * Recreate line to fit screen size
     *
     * @param scale
     */
    @Override
    public void resize(float scale) {
        // The texture is rebuilt on every resize, and createLine frees the old one first.
        _scaleX = scale;
        _scaleY = scale;
        createLine();
    }

    /**
     * Dispose line texture
     */
    @Override
    public void dispose() {
        // The sprite keeps a reference to the freed texture; render may still draw it unless load
        // or resize runs again.
        if (_texture != null) {
            _texture.dispose();
            _texture = null;
        }
    }

    /**
     * {LINE} does not support fade out
     *
     * @param timeline
     */
    @Override
    public void fadeOut(Timeline timeline) {
        // Nothing to do
    }

    /**
     * {LINE} does not support fade in
     *
     * @param timeline
     */
    @Override
    public void fadeIn(Timeline timeline) {
        // Nothing to do
    }
}
