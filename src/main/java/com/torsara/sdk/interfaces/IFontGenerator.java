/*
 * Builds libGDX BitmapFonts of a given size and FontType. The default variants take no FontName,
 * and the overloads with chars also take a string of characters.
 */
package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface IFontGenerator {
    BitmapFont generateDefaultFont(int size, FontType type);

    BitmapFont generateDefaultFont(int size, FontType type, String chars);

    BitmapFont generateFont(int size, FontName name, FontType type);

    BitmapFont generateFont(int size, FontName name, FontType type, String chars);
}
