package com.torsara.sdk.interfaces;

import java.util.List;
import java.util.Map;

/**
 *  A library of call-through methods intended to be used by child apps, to access the host assets.
 */
public interface IAssetProvider {
    /**
     * Each asset is a loosely typed map of field names to values.
     */
    List<Map<String, Object>> get();
    List<Map<String, Object>> getList(String category);
    /**
     * Returns one asset map for the category rather than a list.
     */
    Map<String, Object> getSingle(String category);
}
