package com.torsara.player.hosting.launcher;

/**
 * Loads a type from an app package and creates an instance of it.
 */
public interface IDynamicClassLoader {

    Object instantiate(String appKey, String typeName, String packagePath);

}
