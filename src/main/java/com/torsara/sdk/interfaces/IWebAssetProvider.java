package com.torsara.sdk.interfaces;

import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

/**
 * This interface defines the asset provider used for web assets, including priority assets.
 */
public interface IWebAssetProvider {
    /**
     * Assets are returned as raw JSON nodes, unlike getNext, which returns a typed Asset.
     */
    List<JsonNode> getList();
    Asset getNext();
    Asset getTouchable();
    boolean hasValidPriorityAsset();
    /**
     * Marks a priority asset to be used later.
     */
    void setFuturePriorityAsset();
}
