package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;

/**
 * Drawable wrapper holding either text (a font cache) or a sprite.
 */
public class ContentItem implements IDrawable {

    /**
     * Exactly one of _fontCache or _image is set by the constructors; the other stays null and
     * selects the branch taken in draw, layout and size.
     */
    private BitmapFontCache _fontCache;

    private Sprite _image;
    private Rectangle _containerBounds;
    /**
     * Only the font constructor creates this layout; the text paths overwrite it with the cache's
     * first layout before reading it.
     */
    private GlyphLayout _glyphLayout;
    private final ContentItemAlignment _alignment;

    /**
     * Creates a drawable item from the given font cache and alignment.
     * @param fontCache Bitmap font cache of drawable text.
     * @param alignment Alignment of content inside item bounds.
     */
    public ContentItem(BitmapFontCache fontCache, ContentItemAlignment alignment) {
        _fontCache = fontCache;
        _image = null;
        _glyphLayout = new GlyphLayout();
        _alignment = alignment;
    }

    /**
     * Creates a drawable item from the given sprite and alignment.
     * @param image Image to draw.
     * @param alignment Alignment of the image.
     */
    public ContentItem(Sprite image, ContentItemAlignment alignment) {
        _image = image;
        _fontCache = null;
        _alignment = alignment;
    }

    /**
     * Draws the content item using the given sprite batch.
     * @param batch SpriteBatch to use to draw image.
     */
    @Override
    public void draw(SpriteBatch batch) {
        // A sprite takes precedence; text is drawn only when the cache still has a font, so a
        // disposed item draws nothing.
        if (_image != null) {
            _image.draw(batch);
        } else if (_fontCache != null && _fontCache.getFont() != null) {
            _fontCache.draw(batch);
        }
    }

    /**
     * Updates the bounding dimensions of the content item.
     * Positions the content item at x, y starting from the lower left point
     * @param dimensions Drawable dimensions and position
     */
    @Override
    public void setDimensions(Rectangle dimensions) {
        // The rectangle is kept by reference, so later setPosition calls move the caller's
        // rectangle too.
        _containerBounds = dimensions;
        updateContentPosition();
    }

    /**
     * Positions the content item at x, y starting from the lower left point
     * @param position Vector2 containing x and y screen position from the lower left corner.
     */
    @Override
    public void setPosition(Vector2 position) {
        if (position != null) {
            setPosition(position.x, position.y);
        }
    }

    /**
     * Positions the content item at x, y starting from the lower left point
     * @param x x-coordinate of position.
     * @param y y-coordinate of position.
     */
    @Override
    public void setPosition(float x, float y) {
        // Requires setDimensions to have been called first; otherwise _containerBounds is null and
        // this throws.
        _containerBounds.setPosition(x, y);
        updateContentPosition();
    }

    /**
     * Gets the drawable dimensions of the content item.
     * @return Content item size.
     */
    @Override
    public Vector2 getDrawableSize() {
        Vector2 vector;
        if (_image != null) {
            vector = new Vector2(_image.getWidth(), _image.getHeight());
        } else {
            // Assumes the cache holds at least one layout, that is, setText was called; an empty
            // cache makes get(0) fail.
            _glyphLayout = _fontCache.getLayouts().get(0);
            float width = _glyphLayout.width;
            float height = _glyphLayout.height;
            vector = new Vector2(width, height);
        }
        return vector;
    }

    /**
     * Cleans up any resources used by content item like textures or fonts
     */
    @Override
    public void dispose() {
        // Disposing the sprite's texture also affects any other sprite sharing that texture.
        if (_image != null) {
            _image.getTexture().dispose();
            _image = null;
        }
        _fontCache = null;
    }

    /**
     * Aligns the drawable inside the given boundaries
     */
    private void updateContentPosition() {
        if (_image != null) {
            // Scaling happens before alignment so the centered position uses the fitted size, not
            // the original one.
            resizeImage();
            //create rectangle with image bounds to center image to parent bounds
            Rectangle imageBounds = new Rectangle();
            imageBounds.width = _image.getWidth();
            imageBounds.height = _image.getHeight();
            Vector2 alignedPosition = getAlignedContentPosition(imageBounds);
            // The aligned y is treated as the top edge, so the sprite's lower-left origin is moved
            // down by its height.
            _image.setPosition(alignedPosition.x, alignedPosition.y - _image.getHeight());
        } else {
            //create rectangle with glyph layout bounds to center text to parent bounds
            Rectangle fontBounds = new Rectangle();
            _glyphLayout = _fontCache.getLayouts().get(0);
            fontBounds.width = _glyphLayout.width;
            fontBounds.height = _glyphLayout.height;
            Vector2 alignedPosition = getAlignedContentPosition(fontBounds);
            // Text is placed at the aligned y directly, treating it as the top of the glyphs.
            _fontCache.setPosition(alignedPosition.x, alignedPosition.y);
        }
    }

    /**
     *
     * @param contentBounds Region of the image to align
     * @return x, y positions for the image that was aligned.
     */
    private Vector2 getAlignedContentPosition(Rectangle contentBounds) {
        Vector2 alignedPosition = new Vector2();
        float alignedX, alignedY;
        // Vertical centering negates both lengths so the result measures downward from the
        // container's y. Example: item 20, container 100, y 300 gives 300 - 50 + 10 = 260.
        switch (_alignment) {
            case CENTERED_VERTICAL:
                //center height at x position provided
                alignedY = centerItem(contentBounds.height * -1, _containerBounds.height * -1, _containerBounds.y);
                alignedPosition.set(_containerBounds.x, alignedY);
                break;
            case CENTERED_HORIZONTAL:
                // Example: item width 40 in a container 200 wide at x 10 gives 10 + 100 - 20 = 90.
                alignedX = centerItem(contentBounds.width, _containerBounds.width, _containerBounds.x);
                alignedPosition.set(alignedX, _containerBounds.y);
                break;
            case CENTERED:
                alignedX = centerItem(contentBounds.width, _containerBounds.width, _containerBounds.x);
                alignedY = centerItem(contentBounds.height * -1, _containerBounds.height * -1, _containerBounds.y);
                alignedPosition.set(alignedX, alignedY);
                break;
            case NONE:
                //give top left point for text
                alignedPosition.set(_containerBounds.x, _containerBounds.y);
                break;
        }
        return alignedPosition;
    }

    /**
     * Scales the sprite to fit inside the container bounds,
     * using the fit scaling strategy.
     */
    private void resizeImage() {
        // Fit keeps the aspect ratio: a 200x100 image in a 50x50 container becomes 50x25.
        Vector2 scaling = Scaling.fit.apply(
                _image.getWidth(), _image.getHeight(), _containerBounds.width, _containerBounds.height);
        _image.setSize(scaling.x, scaling.y);
    }

    /**
     * Evenly centers two regions along one axis.
     * Returns the ordinate needed for the smaller region to draw within the properties of the larger.
     * @param itemLength Length of the item along the axis.
     * @param containerLength Length of the container along the same axis.
     * @param containerOrdinate Starting ordinate of container.
     * @return Ordinate of smaller region to center item along containing region's axis.
     */
    private static float centerItem(float itemLength, float containerLength, float containerOrdinate) {
        // Example: item 40, container 200, ordinate 10 returns 90; a larger item gives a result
        // before the container start.
        float centerOfItem = itemLength / 2;
        float centerOfContainer = containerLength / 2;
        return containerOrdinate + centerOfContainer - centerOfItem;
    }
}
