package com.torsara.player.service.download;

import com.torsara.sdk.model.resource.Resource;

import org.joda.time.ReadableInstant;

/**
 * Index of the downloaded resources, keyed by resource id.
 */
public interface IResourceCache {

    /**
     * Sets the directory whose files the cache owns.
     */
    void initialize(String resourcePath);

    /**
     * Entries read through get after oldTime survive removeOldResources; ResourceChecker relies on
     * this to keep what a schedule uses.
     */
    void put(Resource resource);

    /**
     * Returns null on a miss; a hit counts as a use of the resource.
     */
    Resource get(String id);

    void remove(String id);

    void clear();

    /**
     * Deletes the files of the resource directory that were not used after oldTime.
     */
    void removeOldResources(ReadableInstant oldTime);
}
