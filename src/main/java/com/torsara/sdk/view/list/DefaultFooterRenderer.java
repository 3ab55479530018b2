package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

/**
 * Default footer renderer used by lists,
 * Creates a ContentItem showing how many more items there are, with a BitmapFontCache.
 * @param <T> expected to be an Integer holding the number of remaining items.
 */
public class DefaultFooterRenderer<T> implements IContentRenderer<T> {

    private static final int DEFAULT_FONT_SIZE = 30;
    protected BitmapFont _font;
    protected ContentItemAlignment _alignment;

    /**
     * Creates a default footer renderer using the given abstract font generator.
     * @param fontGenerator abstract font generator using platform font generation.
     */
    public DefaultFooterRenderer(IFontGenerator fontGenerator) {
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
     * Renders the footer text for the given number of remaining items.
     * @param item Number of remaining items, as an Integer.
     * @return Generic ListContent, which should contain a drawable object of contained item.
     */
    @Override
    public IDrawable renderItem(T item) {
        // The cast throws ClassCastException when T is not Integer, and unboxing throws on null.
        return createFooterItem((Integer)item);
    }

    @Override
    public void dispose() {
        if (_font != null) {
            _font.dispose();
            _font = null;
        }
    }

    /**
     * Example: 5 produces the text "+ 5 more".
     */
    private ContentItem createFooterItem(int hiddenItemCount) {
        // The cache shares this renderer's font; disposing the renderer invalidates footers
        // already created.
        BitmapFontCache cache = new BitmapFontCache(_font, true);
        cache.setText("+ " + hiddenItemCount + " more", 0, 0);
        return new ContentItem(cache, _alignment);
    }
}
