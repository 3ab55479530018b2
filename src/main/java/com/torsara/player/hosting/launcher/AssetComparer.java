/*
 * Decides whether two asset collections describe the same assets, logging the first difference it
 * finds. Sizes are checked first. Then each new asset is matched by id and its object node is
 * compared with the old one. The order of assets in the collections does not matter.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AssetComparer {

    private final ILog _log;

    public AssetComparer(ILog log){
        _log = log;
    }

    public boolean areEqual(Collection<Asset> oldAssets, Collection<Asset> newAssets){
        if (oldAssets.size() != newAssets.size()){
            // On a count mismatch, every asset in both collections is logged so the change can be
            // traced.
            _log.info("Asset count changed. Old: %d, new: %d.", oldAssets.size(), newAssets.size());
            logAssets(oldAssets, "Old");
            logAssets(newAssets, "New");
            return false;
        }

        Map<String, Asset> oldAssetMap = new HashMap<>();
        for(Asset oldAsset : oldAssets)
            oldAssetMap.put(oldAsset.getId(), oldAsset);

        for(Asset newAsset : newAssets){
            String assetId = newAsset.getId();
            Asset oldAsset = oldAssetMap.get(assetId);

            if (oldAsset == null){
                _log.info("[%s] New asset is not present in old assets. %s", assetId, toString(newAsset));
                return false;
            }

            // Assets without an object node are treated as unchanged
            JsonNode oldAssetNode = oldAsset.getObjectNode();
            JsonNode newAssetNode = newAsset.getObjectNode();
            // JsonNode.equals is a deep comparison in which object key order does not matter but
            // array element order does.
            if (oldAssetNode != null && newAssetNode != null && !oldAssetNode.equals(newAssetNode)){
                _log.info("[%s] Old asset is different from new asset.", assetId);
                _log.info("Old asset: %s.", toString(oldAssetNode));
                _log.info("New asset: %s.", toString(newAssetNode));
                return false;
            }
        }

        // For example, old {A,B} and new {B,A} with identical nodes returns true.
        return true;
    }

    private void logAssets(Collection<Asset> assets, String prefix){
        for(Asset asset : assets)
            _log.info("[%s] %s asset: %s.", asset.getId(), prefix, toString(asset));
    }

    private static String toString(Asset asset){
        return toString(asset.getObjectNode());
    }

    private static String toString(JsonNode node){
        // A null node is rendered as "null" so that logging it never throws.
        return node != null ? node.toString() : "null";
    }


}
