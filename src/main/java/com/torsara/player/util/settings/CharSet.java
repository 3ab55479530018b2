/*
 * Decides whether a code point may be shown. The base ranges always apply, and the Japanese ranges
 * are added when the settings report Japanese at construction.
 */
package com.torsara.player.util.settings;

import com.torsara.common.util.settings.Settings;

public class CharSet {
    
    /**
     * Each pair is an inclusive low and high bound; for example 0x00E9 falls inside the first
     * pair.
     */
    private static final int[][] CHAR_RANGE = new int[][] {
            {0x0000,0x052F},
            {0x20AC, 0x20AC}, //euro
            {0x2018,0x201D}, //quots
            {0x0E00, 0x0E7F} //Thai unicode range
    };
    private static final int[][] JAPANESE_CHAR_RANGE = new int[][] {
            {0x3000, 0x30FF},
            {0x3400, 0x4DBF},
            {0x4E00, 0x9FAF},
            {0xFF00, 0xFFEF}
    };

    private final boolean _isJapanese;

    public CharSet(Settings settings) {
        // Read only once, so later language changes in the settings do not affect this instance.
        _isJapanese = "Japanese".equals(settings.getLanguage());
    }

    public boolean IsAllowed(int aChar) {
        // && binds tighter than ||, so the Japanese ranges are only checked when _isJapanese is
        // set; 0x3042, for example, passes only for Japanese.
        return isInRange(aChar, CHAR_RANGE) || _isJapanese && isInRange(aChar, JAPANESE_CHAR_RANGE);
    }

    private static boolean isInRange(int aChar, int[][] ranges) {
        for (int i = 0; i < ranges.length; i++) {
            if (aChar >= ranges[i][0] && aChar <= ranges[i][1]) {
                return true;
            }
        }
        return false;
    }
}
