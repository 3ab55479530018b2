/*
 * Holds the look of a list item: background, alternate and selected colors, per-side padding and
 * margins, and a nine-patch background image. The no-argument constructor sets all three colors to
 * Color.CLEAR, leaves padding and margins at zero and sets no image. The five-argument constructor
 * builds a default plain white image, which the six-argument constructor then replaces with the
 * nine-patch it is given.
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;

public class ItemStyle {

    private Color _background;
    private Color _alternate;
    private Color _selected;

    /**
     * Padding and margins are zero until a setter or one of the padded constructors sets them.
     */
    private float _padLeft, _padRight, _padTop, _padBottom;
    private float _marginLeft, _marginRight, _marginTop, _marginBottom;

    private NinePatch _backgroundImage;

    public ItemStyle(){
        // Each field holds the shared Color.CLEAR object itself, not a copy.
        _background = Color.CLEAR;
        _alternate = Color.CLEAR;
        _selected = Color.CLEAR;
    }

    public ItemStyle(Color backgroundColor, Color alternateColor, Color selectedColor, float padding, float margin) {
        _background = backgroundColor;
        _alternate = alternateColor;
        _selected = selectedColor;
        setPadding(padding);
        setMargins(margin);
        _backgroundImage = initializeDefaultBackground();
    }

    public ItemStyle(Color backgroundColor, Color alternateColor, Color selectedColor, float padding, float margin, NinePatch backgroundImage) {
        this(backgroundColor, alternateColor, selectedColor, padding, margin);
        _backgroundImage = backgroundImage;
    }

    public void setBackgroundColor(Color background) {
        _background = background;
    }

    public Color getBackgroundColor() {
        return _background;
    }

    public void setAlternateColor(Color alternate) {
        _alternate = alternate;
    }

    public Color getAlternateColor() {
        return _alternate;
    }

    public void setItemSelectedColor(Color selectedColor) {
        _selected = selectedColor;
    }

    public Color getSelectedColor() {
        return _selected;
    }

    public void setPadding(float paddingAll) {
        // Applies one value to all four sides, e.g. 8 gives left, right, top and bottom padding of
        // 8.
        setPadding(paddingAll, paddingAll, paddingAll, paddingAll);
    }

    public void setPadding(float left, float right, float top, float bottom) {
        _padLeft = left;
        _padRight = right;
        _padTop = top;
        _padBottom = bottom;
    }

    public float getPaddingLeft() {
        return _padLeft;
    }

    public float getPaddingRight() {
        return _padRight;
    }

    public float getPaddingTop() {
        return _padTop;
    }

    public float getPaddingBottom() {
        return _padBottom;
    }

    public void setMargins(float marginAll) {
        // The same one-value shortcut as setPadding, applied to the four margins.
        setMargins(marginAll, marginAll, marginAll, marginAll);
    }

    public void setMargins(float left, float right, float top, float bottom) {
        _marginLeft = left; _marginRight = right; _marginTop = top; _marginBottom = bottom;
    }

    public float getMarginLeft() {
        return _marginLeft;
    }

    public float getMarginRight() {
        return _marginRight;
    }

    public float getMarginTop() {
        return _marginTop;
    }

    public float getMarginBottom() {
        return _marginBottom;
    }

    public NinePatch getBackgroundImage() {
        return _backgroundImage;
    }

    public void dispose() {
        // The null check makes a second call do nothing, and clearing the field makes
        // getBackgroundImage return null afterwards.
        if (_backgroundImage != null) {
            _backgroundImage.getTexture().dispose();
            _backgroundImage = null;
        }
    }

    private NinePatch initializeDefaultBackground() {
        // A 2x2 opaque white pixmap gives a plain texture that a nine-patch built from the whole
        // texture can stretch to any item size. The pixmap is disposed once the Texture has been
        // created from it.
        Pixmap pm = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
        pm.setColor(1, 1, 1, 1);
        pm.fill();
        Texture texture = new Texture(pm);
        texture.bind();
        pm.dispose();
        return new NinePatch(texture);
    }

}
