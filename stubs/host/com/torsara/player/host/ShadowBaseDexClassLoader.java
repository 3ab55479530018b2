/*
 * Stand-in for the device's dex class loading (dalvik.system.BaseDexClassLoader, the base of
 * DexClassLoader) under Robolectric, where no dex can be loaded: the half of the DexClassLoader
 * shadow (see ShadowDexClassLoader) that answers a class or resource lookup from the JVM class
 * files of the app package. A loader built any other way keeps its own behaviour.
 */
package com.torsara.player.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import dalvik.system.BaseDexClassLoader;

import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(BaseDexClassLoader.class)
public class ShadowBaseDexClassLoader {
    @RealObject
    private BaseDexClassLoader _realLoader;

    /** Loads the package's class files; null for loaders this shadow does not stand in for. */
    protected URLClassLoader _packageLoader;

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        if (_packageLoader == null) {
            return reflector(BaseDexClassLoaderReflector.class, _realLoader).findClass(name);
        }
        return _packageLoader.loadClass(name);
    }

    @Implementation
    protected URL findResource(String name) {
        if (_packageLoader == null) {
            return reflector(BaseDexClassLoaderReflector.class, _realLoader).findResource(name);
        }
        return _packageLoader.findResource(name);
    }

    @ForType(BaseDexClassLoader.class)
    interface BaseDexClassLoaderReflector {
        @Direct
        Class<?> findClass(String name) throws ClassNotFoundException;

        @Direct
        URL findResource(String name);
    }
}
