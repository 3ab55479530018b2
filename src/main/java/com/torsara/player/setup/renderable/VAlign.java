/*
 * Vertical alignment choices that TextRenderable.setTextSize switches on.
 */
package com.torsara.player.setup.renderable;

public enum VAlign {
    Top,
    Center,
    Bottom
}
