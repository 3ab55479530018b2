package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Default renderer used by lists,
 * Creates ContentItem for drawing ListItems with a BitmapFontCache.
 * @param <T> any type. Item.toString() will be used to pass text to font cache.
 */
public class DefaultContentRenderer<T> implements IContentRenderer<T> {

    /**
     * Point size requested from the font generator for every item this renderer creates.
     */
    private static final int DEFAULT_FONT_SIZE = 30;
    protected BitmapFont _font;
    protected ContentItemAlignment _alignment;

    /**
     * Creates a default content renderer using the given abstract font generator.
     * @param fontGenerator abstract font generator using platform font generation.
     */
    public DefaultContentRenderer(IFontGenerator fontGenerator) {
        _font = fontGenerator.generateDefaultFont(DEFAULT_FONT_SIZE, FontType.NORMAL);
        _alignment = ContentItemAlignment.NONE;
    }

    /**
     * Sets alignment of the ItemContent produced by this renderer.
     * @param alignment Content alignment inside provided bounds.
     */
    @Override
    public void setContentAlignment(ContentItemAlignment alignment) {
        _alignment = alignment;
    }

    /**
     * Renders a portion of the list content using any information necessary for rendering.
     * @param item List item from collection of list items.
     * @return Generic ListContent, which should contain a drawable object of contained item.
     */
    @Override
    public IDrawable renderItem(T item) {
        return createContentItem(item);
    }

    /**
     * Gets a bitmap font cache with the given text area,
     * and a content item wrapper to render the item in list content.
     * @param item Item to make bitmap font cache from
     * @return Newly created ItemContent
     */
    private ContentItem createContentItem(T item) {
        // Every cache shares this renderer's font, so disposing the renderer leaves the items
        // created from it without a usable font.
        BitmapFontCache cache = new BitmapFontCache(_font, true);
        // A null item throws here; text starts at 0,0 and is placed later by
        // ContentItem.setDimensions.
        cache.setText(item.toString(), 0, 0);
        return new ContentItem(cache, _alignment);
    }

    @Override
    public void dispose() {
        // Nulling the font makes repeated dispose calls harmless.
        if (_font != null) {
            _font.dispose();
            _font = null;
        }
    }
}
