/*
 * Counts plays per asset, keyed by asset id: increment, read, or clear one asset's count.
 */
package com.torsara.sdk.interfaces;

public interface IAssetPlayCounter {
    void inc(String assetId);

    int get(String assetId);

    void clear(String assetId);
}
