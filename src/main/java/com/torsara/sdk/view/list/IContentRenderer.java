package com.torsara.sdk.view.list;

import com.badlogic.gdx.utils.Disposable;

/**
 * Renderer for list items,
 * Generates list content used for drawing items in a ListChunk.
 * @param <T> any type of object, as long as it can be rendered in some way.
 */
public interface IContentRenderer<T> extends Disposable {

    /**
     * Alignment property optionally used to specify where the drawable should reside in the bounds allotted.
     */
    void setContentAlignment(ContentItemAlignment alignment);

    /**
     * Produces an drawable that will be drawn in its parent list item. Should render item first, if not already.
     * @param item List item from collection of list items.
     * @return Generic IDrawable, which should contain any drawable object.
     */
    IDrawable renderItem(T item);

}
