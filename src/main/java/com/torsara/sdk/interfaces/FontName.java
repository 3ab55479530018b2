/*
 * Font families the app can ask IFontGenerator for, each mapped to a family name string by
 * getName.
 */
package com.torsara.sdk.interfaces;

public enum FontName {
    DROIDSANS,
    LATO,
    NOTOSANS;

    public String getName() {
        switch (this) {
            case LATO:
                return "Lato";

            case NOTOSANS:
                return "NotoSans";

            // DROIDSANS shares the default branch, so it yields "DroidSans".
            case DROIDSANS:
            default:
                return "DroidSans";
        }
    }
}
