package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;

/**
 * Content placed and drawn inside a list item; implementations release their resources in dispose.
 */
public interface IDrawable extends Disposable {

    /**
     * Draws the contained drawables using the provided batch.
     * @param batch Batch used for drawing.
     */
    void draw(SpriteBatch batch);

    /**
     * Sets the bounds the contained drawable is placed in.
     * These dimensions should be used to put the image within the bounds given, aligning and scaling as needed.
     * @param dimensions Drawable dimensions and position.
     */
    void setDimensions(Rectangle dimensions);

    /**
     * Positions the drawable at x, y starting from the lower left point.
     * @param position Vector2 containing x and y screen position from the lower left corner.
     */
    void setPosition(Vector2 position);

    /**
     * Positions the drawable at x, y starting from the lower left point.
     * @param x x-coordinate of position.
     * @param y y-coordinate of position.
     */
    void setPosition(float x, float y);

    /**
     * Gets the size of the drawable contained in the IDrawable.
     * @return Drawable size.
     */
    Vector2 getDrawableSize();

}
