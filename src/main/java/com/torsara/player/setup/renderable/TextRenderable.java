/*
 * Lays out and draws one block of text that follows the screen size and a scale factor. load
 * generates a font from the font details and the text, and wraps it in a transparent cache. resize
 * rescales the same font into a new opaque cache. Both end in setTextSize, which wraps the text
 * when needed and stores a draw position from the bounds and vertical alignment. The fades push
 * alpha and y tweens onto a caller's timeline, relative to that stored position.
 */
package com.torsara.player.setup.renderable;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;
import com.torsara.sdk.interfaces.FontName;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.view.Tween.FontTween;

public class TextRenderable extends AbstractRenderable {

    protected BitmapFont _font;
    protected BitmapFontCache _fontCache;
    protected IFontGenerator _fontGenerator;
    protected GlyphLayout _glyphLayout = new GlyphLayout();
    private float _scale;
    private float _textX;
    private float _textY;

    protected String _data;
    private final VAlign _vAlign;
    private final int _hAlign;
    private final Rectangle _bounds;
    private final Rectangle _portraitBounds;
    protected final FontDetails _fontDetails;
    private static final float PADDING = 35f;

    /**
     * The bounds are dereferenced at once, so they are required. portraitBounds may be null, which
     * keeps the landscape bounds for every screen shape. align must be non-null, since setTextSize
     * switches on it.
     */
    public TextRenderable(String data, Rectangle bounding, Rectangle portraitBounds, VAlign align, int hAlign, FontDetails fontDetails) {
        _data = data;
        _vAlign = align;
        _hAlign = hAlign;
        _bounds = bounding;
        // The rectangle is stored, not copied, so this default width is also written into the
        // caller's object.
        if (_bounds.width == 0) {
            _bounds.width = 1820;
        }

        _portraitBounds = portraitBounds;
        if (portraitBounds != null && portraitBounds.width == 0) {
            _portraitBounds.width = 980;
        }

        _fontDetails = fontDetails;
    }

    public TextRenderable(String data, Rectangle bounding, VAlign align) {
        this(data, bounding, align, DEFAULT_FONT);
    }

    public TextRenderable(String data, Rectangle bounding, VAlign align, FontDetails fontDetails) {
        this(data, bounding, align, Align.left, fontDetails);
    }

    public TextRenderable(String data, Rectangle bounding, Rectangle portraitBounding, VAlign align, FontDetails fontDetails) {
        this(data, bounding, portraitBounding, align, Align.left, fontDetails);
    }

    public TextRenderable(String data, Rectangle bounding, VAlign align, int hAlign, FontDetails fontDetails) {
        this(data, bounding, null, align, hAlign, fontDetails);
    }

    @Override
    public void load(FileHandleResolver resolver, IFontGenerator fontGenerator, float scale) {
        _scale = scale;
        _fontGenerator = fontGenerator;
        // The generator receives the text itself as well as size and type. The cache starts at
        // alpha 0, so nothing shows until a fade raises it or resize resets it.
        _font = fontGenerator.generateFont(_fontDetails._size.getValue(), FontName.LATO, _fontDetails._type, _data);
        _font.getData().setScale(Math.min(scale, scale));
        _fontCache = new BitmapFontCache(_font);
        _fontCache.setColor(1, 1, 1, 0);

        setTextSize();
    }

    @Override
    public void render(Batch batch) {
        // Both fields are null before load and after dispose, so drawing then does nothing.
        if (_font != null) {
            if (_fontCache != null) {
                _fontCache.draw(batch);
            }
        }
    }

    @Override
    public void resize(float scale) {
        _scale = scale;
        // Needs load to have run, since it reuses _font. The replacement cache comes back fully
        // opaque, unlike the transparent one from load.
        _font.getData().setScale(scale);
        _fontCache = new BitmapFontCache(_font);
        _fontCache.setColor(1, 1, 1, 1);

        setTextSize();
    }

    protected void setTextSize() {
        float width = Gdx.graphics.getWidth();
        float height = Gdx.graphics.getHeight();

        // Adjust bounding box if we are in Portrait mode
        Rectangle boundingRect = _bounds;
        if (_portraitBounds != null && height > width) {
            boundingRect = _portraitBounds;
        }

        // Wrap width is the bound's width, capped by the screen width minus scaled padding on both
        // sides. A 1920-wide screen at scale 1 gives min(1820, 1920 - 70) = 1820; a 960-wide
        // screen at scale 0.5 gives min(1820, 925) = 925.
        float textWidth = Math.min(boundingRect.width, width - PADDING * 2 * _scale);

        // Measures the text on one unwrapped line to decide whether wrapping is needed.
        _glyphLayout.setText(_font, _data);

        // If we have a \n character, or the width of the resulting text exceeds the bounding width, then text wrap is necessary
        if (_data.contains("\n") || _glyphLayout.width > textWidth) {
            // Use glyph layout in order to get the character height, which is useful for adjusting the Y adjustment
            _glyphLayout.setText(_font, _data, Color.WHITE, textWidth, _hAlign, true);
            // Text is laid out at the origin; setPosition at the end moves the whole cache.
            _fontCache.setText(_data, 0, 0, textWidth, _hAlign, true);
        } else {
            _fontCache.setText(_data, 0, 0);
        }

        if (boundingRect.x > 0) {  // positive x value in the renderable config?  Then treat it as a scale from 0 to 1920
            // Here x marks the text's horizontal centre on the scaled layout: x 960 at scale 0.5
            // with a 200-wide layout gives 480 - 100 = 380. Zero or negative x centres on the
            // screen instead, which also gives 380 on a 960-wide screen.
            _textX = boundingRect.x * _scale - _glyphLayout.width / 2;
        } else { // center
            _textX = (width - _glyphLayout.width) / 2;
        }

        switch (_vAlign) {
            // Top example: y 980 at scale 1 on a 1080-high screen gives 1080 - 100 = 980; at scale
            // 0.5 on a 540-high screen it gives 540 - 50 = 490.
            case Top:
                // Reads boundingRect.y, so a Top alignment uses the portrait y when it applies.
                // The y value is measured from the bottom of the 1080-high layout.
                _textY = height - (1080 - boundingRect.y) * _scale;
                break;
            case Center:
                // The y value from the renderable config is relative to a 1080-high layout; its offset
                // from that layout's middle (540) is scaled and applied around the screen's half-height
                if (boundingRect.y > 540) {
                    // Both branches equal height / 2 + (y - 540) * scale: y 640 at scale 0.5 on a
                    // 540-high screen gives 270 + 50 = 320.
                    _textY = height / 2 + (boundingRect.y - 540) * _scale;
                } else {
                    _textY = height / 2 - (540 - boundingRect.y) * _scale;
                }
                break;
            case Bottom:
                _textY = boundingRect.y * _scale;
                break;
        }

        _fontCache.setPosition(_textX, _textY);
    }

    @Override
    public void dispose() {
        // Clearing the cache first makes render and both fades skip; the null check keeps a second
        // dispose from disposing the font again.
        _fontCache = null;
        if (_font != null) {
            _font.dispose();
            _font = null;
        }
    }

    @Override
    public void fadeOut(Timeline timeline) {
        // Opacity is forced to 1 first so the fade starts visible, then alpha goes to 0 while y
        // moves by the scaled FADE_POSITION.
        if (_fadeOut && _fontCache != null) {
            _fontCache.setColor(1, 1, 1, 1);
            fade(timeline, 0, _textY + FADE_POSITION * _scale);
        }
    }

    @Override
    public void fadeIn(Timeline timeline) {
        if (_fadeIn && _fontCache != null) {
            // Jumps to the offset position, then tweens back to the stored _textY while alpha
            // rises to 1.
            _fontCache.setPosition(_textX, _textY + FADE_POSITION * _scale);
            fade(timeline, 1, _textY);
        }
    }

    private void fade(Timeline timeline, float opacity, float y) {
        // Both tweens share duration and easing; whether they overlap depends on how the caller
        // built the timeline.
        timeline.push(Tween.to(_fontCache, FontTween.ALPHA, FADE_TIME).ease(TweenEquations.easeOutCubic).target(opacity));
        timeline.push(Tween.to(_fontCache, FontTween.POS_Y, FADE_TIME).ease(TweenEquations.easeOutCubic).target(y));
    }

    public enum FontSize {
        SMALL(21),
        NORMAL(26),
        MEDIUM(32),
        LARGE(100),
        SMALL_TITLE(72),
        MEDIUM_TITLE(100),
        LARGE_TITLE(124),
        PHRASE(140)
        ;

        private final int _value;

        FontSize(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Every constructor chains to the three-argument one; missing parts default to white, NORMAL
     * size and FontType.NORMAL.
     */
    public static class FontDetails {
        private static final Color DEFAULT_COLOR = new Color(1, 1, 1, 1);
        private static final FontSize DEFAULT_SIZE = FontSize.NORMAL;
        private final Color _color;
        protected final FontSize _size;
        protected final FontType _type;

        public FontDetails(FontType type) {
            this(DEFAULT_COLOR, DEFAULT_SIZE, type);
        }

        public FontDetails(FontSize size) {
            this(DEFAULT_COLOR, size);
        }

        public FontDetails(Color color) {
            this(color, DEFAULT_SIZE);
        }

        public FontDetails(Color color, FontSize size) {
            this(color, size, FontType.NORMAL);
        }

        public FontDetails(Color color, FontSize size, FontType type) {
            _color = color;
            _size = size;
            _type = type;
        }
    }

    /**
     * NORMAL size and type with a grey colour; the shorter constructors here and in
     * VariableRenderable fall back to it.
     */
    public static final FontDetails DEFAULT_FONT = new FontDetails(new Color(0.75f, 0.75f, 0.75f, 1f));
    public static final FontDetails LARGE_DEFAULT_FONT = new FontDetails(new Color(1, 1, 1, 1), FontSize.LARGE);
    public static final FontDetails TITLE_FONT = new FontDetails(new Color(1, 1, 1, 1), FontSize.LARGE_TITLE);
    public static final FontDetails MEDIUM_TITLE_FONT = new FontDetails(new Color(1, 1, 1, 1), FontSize.MEDIUM_TITLE, FontType.LIGHT);
    public static final FontDetails SMALL_TITLE_FONT = new FontDetails(new Color(1, 1, 1, 1), FontSize.SMALL_TITLE, FontType.LIGHT);

}
