/*
 * Stand-in for the device's dalvik.system.DexClassLoader under Robolectric: a shadow that loads an
 * app package's classes from JVM class files instead of dex, so AndroidClassLoader.instantiate
 * works on the host. The package (dexPath, or several joined with ':') is a jar/zip of .class
 * files, or a folder of them; the parent the player passes stays the parent, so the app links
 * against the player's own SDK and libGDX classes. ShadowBaseDexClassLoader answers the lookups.
 */
package com.torsara.player.host;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DexClassLoader.class)
public class ShadowDexClassLoader extends ShadowBaseDexClassLoader {

    /**
     * librarySearchPath is ignored here, unlike DexClassLoader, which searches it for native
     * libraries.
     */
    @Implementation
    protected void __constructor__(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        List<URL> urls = new ArrayList<>();
        for (String path : dexPath.split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                try {
                    urls.add(new File(path).toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(path, e);
                }
            }
        }
        _packageLoader = new URLClassLoader(urls.toArray(new URL[0]), parent);
    }
}
