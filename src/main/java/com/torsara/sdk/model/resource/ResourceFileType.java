/*
 * Tells apart the two kinds of resource file, image and video.
 */
package com.torsara.sdk.model.resource;

public enum ResourceFileType
{
    Image,
    Video
}
