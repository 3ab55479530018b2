/*
 * Font weights for IFontGenerator, each mapped by getType to a suffix string.
 */
package com.torsara.sdk.interfaces;

public enum FontType {
    BOLD,
    LIGHT,
    MEDIUM,
    NORMAL,
    BLACK;

    public String getType() {
        switch (this) {
            case BOLD:
                return "_Bold";

            case LIGHT:
                return "_Light";

            case MEDIUM:
                return "_Medium";

            // NORMAL yields an empty suffix, unlike the underscore-prefixed suffixes of the other
            // weights.
            case NORMAL:
                return "";

            case BLACK:
                return "_Black";

            default:
                return "_Regular";
        }
    }
}
