package com.torsara.player.hosting.launcher;

/**
 * Loads a type from a jar and creates an instance of it.
 */
public interface IDynamicClassLoader {

    Object instantiate(String jarPath, String typeName, String cacheDirPath);

}
