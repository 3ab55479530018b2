package com.torsara.sdk.interfaces;

import com.badlogic.gdx.files.FileHandle;

import java.util.List;

/**
 * This object provides values and files from the app's skin, accessed by key path.
 */
public interface ISkinInfo {
    /**
     * Values are looked up by key path within the skin.
     */
    String getString(String keyPath);
    List<String> getStringList(String keyPath);
    FileHandle getFile(String keyPath);
}
