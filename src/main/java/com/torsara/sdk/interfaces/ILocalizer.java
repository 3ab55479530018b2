package com.torsara.sdk.interfaces;

/**
 *  A call-through method intended to be used by child apps, to fetch the correct copy for a given key.
 */
public interface ILocalizer {
    /**
     * The base copy text itself serves as the lookup key.
     */
    String get(String baseCopy);

    String getLanguage();
}
