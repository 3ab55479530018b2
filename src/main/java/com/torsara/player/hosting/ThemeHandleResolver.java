/*
 * Redirects each asset lookup into a theme folder by prefixing the requested path with
 * "currentTheme/" and handing the prefixed path to the wrapped libGDX resolver.
 */
package com.torsara.player.hosting;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

public class ThemeHandleResolver implements FileHandleResolver {
    private final String _currentThemeDir = "currentTheme/";
    private FileHandleResolver _resourceResolver;

    public ThemeHandleResolver(FileHandleResolver fileHandleResolver) {
        _resourceResolver = fileHandleResolver;
    }

    @Override
    public FileHandle resolve(String filePath) {
        // For example, "fonts/a.ttf" is resolved as "currentTheme/fonts/a.ttf".
        String newPath = _currentThemeDir + filePath;
        return _resourceResolver.resolve(newPath);
    }
}
