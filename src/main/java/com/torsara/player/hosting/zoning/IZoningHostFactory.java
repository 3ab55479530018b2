package com.torsara.player.hosting.zoning;

/**
 * Builds the zoning host for a host page url.
 */
public interface IZoningHostFactory {

    /**
     * An url override (setting ZoningHostUrl), when set, replaces the given url.
     */
    IZoningHost create(String url);

    /**
     * True when the ZoningHostUrl setting replaces the url given to create.
     */
    boolean hasUrlOverride();
}
