package com.torsara.player.hosting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

/**
 * Resolves an app's files under the "assets" folder of its root path, so "theme/values.json"
 * becomes "<rootPath>/assets/theme/values.json" as an absolute file.
 */
public class AssetHandleResolver implements FileHandleResolver {
    private final String _assetsDir;

    public AssetHandleResolver(String rootPath) {
        _assetsDir = new File(rootPath, "assets").getPath();
    }

    @Override
    public FileHandle resolve(String filePath) {
        // The absolute handle keeps libGDX from looking in the player's own assets. Root
        // "/data/a1" with "img/b.png" gives "/data/a1/assets/img/b.png".
        return Gdx.files.absolute(new File(_assetsDir, filePath).getPath());
    }
}
