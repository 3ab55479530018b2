package com.torsara.sdk.view.list;

/**
 * Item content alignment inside of bounds
 */
public enum ContentItemAlignment {
    /**
     * Selects how ContentItem places content inside its bounds; NONE uses the bounds' x and y
     * unchanged.
     */
    CENTERED_VERTICAL,
    CENTERED_HORIZONTAL,
    CENTERED,
    NONE;
}
