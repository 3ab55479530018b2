package com.torsara.player.util.font;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.sdk.interfaces.FontName;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILog;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches one FreeType generator per font key, so each .ttf file is loaded at most once until
 * dispose() runs.
 */
public class FontGenerator implements IFontGenerator {
    private final Map<String, FreeTypeFontGenerator> _generators;
    /** The file resolver to get the necessary font files. */
    private final FileHandleResolver _assetResolver;
    private final ILog _log;
    /** The font that will be used when generating bitmap fonts for the default type of font. */
    private FontName _defaultFont;

    /**
     * Initializes a new instance of the FontGenerator class.
     *
     * @param assetResolver File resolver that is used to retrieve assets from the disk.
     * @param log Interface for logging out messages.
     */
    public FontGenerator(FileHandleResolver assetResolver, ILog log) {
        _generators = new HashMap<>();

        _assetResolver = assetResolver;
        _log = log.getSubLog(this);
        _defaultFont = FontName.DROIDSANS;
    }

    /** Gets the resolver that is used to obtain assets from the disk. */
    public FileHandleResolver getFileResolver() {
        return _assetResolver;
    }

    /**
     * Add a font to the list of available fonts.
     *
     * @param name The font's name.
     * @param type The font's type.
     * @param fileHandle The file handle of the font's assets.
     */
    public void addFont(FontName name, FontType type, FileHandle fileHandle) {
        String key = getKey(name, type);

        // The first handle registered for a key wins. A later addFont for the same name and type
        // is ignored.
        if (!_generators.containsKey(key)) {
            _log.info("Creating freetype font generator for '%s'.", key);
            _generators.put(key, new FreeTypeFontGenerator(fileHandle));
        }
    }

    /** Gets the key that will reference a unique font. */
    private static String getKey(FontName name, FontType type) {
        // The key is just the name followed by the type, with no separator. This same string is
        // also the .ttf file name that generateFont resolves.
        return String.format("%s%s", name.getName(), type.getType());
    }

    /** Sets the font type that will be used when a default font is requested. */
    public void setDefaultFont(FontName font) {
        _defaultFont = font;
    }

    /**
     * Generates a bitmap font of the given size with the default font.
     *
     * @param size The size of the bitmap font. 0 or less results in no bitmap font being generated.
     * @param type The type of the bitmap font.
     *
     * @return The created default bitmap font, or null if failed to generate or size was 0 or less.
     */
    @Override
    public BitmapFont generateDefaultFont(int size, FontType type) {
        return generateFont(size, _defaultFont, type);
    }

    /**
     * Generates a bitmap font of the given size and type with the default font, and only generates characters
     * passed in for improved load times and memory requirements.
     *
     * @param size The size of the bitmap font. Anything 0 or less will result in no font being generated.
     * @param type The type of the bitmap font.
     * @param message The message whose characters will be generated, if they do not already exist.
     *
     * @return The created bitmap font, or null if failed to generate or size was 0 or less.
     */
    @Override
    public BitmapFont generateDefaultFont(int size, FontType type, String message) {
        return generateFont(size, _defaultFont, type, message);
    }

    /**
     * Generates a bitmap font of the given size, name and type.
     *
     * @param size The size of the bitmap font. Anything 0 or less will result in no font being generated.
     * @param fontName The requested bitmap font's name.
     * @param fontType The requested bitmap font's type.
     *
     * @return The created bitmap font, or null if failed to generate or size was 0 or less.
     */
    @Override
    public BitmapFont generateFont(int size, FontName fontName, FontType fontType) {
        BitmapFont newFont = null;

        // A null name or type, or a size of 0 or less, returns null before any file is touched.
        if (size > 0 && fontName != null && fontType != null) {
            newFont = generateFont(null, getFontKey(fontName, fontType), size);
        }

        return newFont;
    }

    /**
     * Generates a bitmap font of the given size, name and type, and will only generate the characters passed in
     * for improved load times and memory requirements.
     *
     * @param size The size of the bitmap font. Anything 0 or less will result in no font being generated.
     * @param fontName The requested bitmap font's name.
     * @param fontType The requested bitmap font's type.
     * @param message The message whose characters will be generated, if they do not already exist.
     *
     * @return The created bitmap font, or null if failed to generate or size was 0 or less.
     */
    @Override
    public BitmapFont generateFont(int size, FontName fontName, FontType fontType, String message) {
        BitmapFont newFont = null;

        // Same rule as the overload above, and a null message also returns null.
        if (size > 0 && fontName != null && fontType != null && message != null) {
            // Duplicates are dropped so the character set passed to FreeType holds each glyph
            // once, for example "hello" becomes "helo".
            String messageChars = removeMultipleOccurrences(message);
            newFont = generateFont(messageChars, getFontKey(fontName, fontType), size);
        }

        return newFont;
    }

    /**
     * Simplifies the requested font from Light, Medium, etc. to a key that will return a font file that we have.
     *
     * @param fontName The name of the requested font.
     * @param fontType The requested font's type.
     *
     * @return A key used to look up a font file that we have to use to create the font.
     */
    private static String getFontKey(FontName fontName, FontType fontType) {
        // For these two families the MEDIUM, LIGHT and BLACK weights map to the NORMAL file. Every
        // other type, and every other family, keeps its own file name.
        if (fontName == FontName.DROIDSANS || fontName == FontName.NOTOSANS) {
            switch (fontType) {
                case MEDIUM:
                case LIGHT:
                case BLACK:
                    // Force to normal
                    fontType = FontType.NORMAL;
                    break;
            }
        }

        return getKey(fontName, fontType);
    }

    /**
     * Generates a bitmap font of the given size, name and type, and will only generate the characters passed in
     * for improved load times and memory requirements.
     *
     * @param charSet The message whose characters will be generated, if they do not already exist.
     * @param fontKey The requested bitmap font's key.
     * @param fontSize The size of the bitmap font.
     *
     * @return The created bitmap font, or null if failed to generate or size was 0 or less.
     */
    private BitmapFont generateFont(String charSet, String fontKey, int fontSize) {
        // Check to see if the font has been loaded
        FreeTypeFontGenerator fontGenerator = _generators.get(fontKey);

        // A missing generator is created and cached on demand from fonts/<key>.ttf. If the file is
        // absent, the FreeTypeFontGenerator constructor is outside the try block, so its exception
        // reaches the caller.
        if (fontGenerator == null) {
            _log.info("Creating freetype font generator for '%s'.", fontKey);
            FileHandle fontFile = _assetResolver.resolve(String.format("fonts/%s.ttf", fontKey));
            fontGenerator = new FreeTypeFontGenerator(fontFile);
            _generators.put(fontKey, fontGenerator);
        }

        return generateFont(charSet, fontGenerator, fontSize);
    }

    /**
     * Generate a bitmap font from a font file with the given size
     *
     * @param charSet The set of characters that should be generated.
     * @param fontGenerator The font generator that uses the .ttf file.
     * @param fontSize The size of the bitmap font.
     *
     * @return The created bitmap font.
     */
    private BitmapFont generateFont(String charSet, FreeTypeFontGenerator fontGenerator, int fontSize) {
        BitmapFont font = null;

        try {
            // Do not generate fonts smaller than 2.
            int size = (fontSize < 2) ? 2 : fontSize;
            FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
            param.magFilter = Texture.TextureFilter.Linear;
            param.minFilter = Texture.TextureFilter.Linear;
            param.size = size;
            // Incremental mode lets glyphs that are not in the character set be added later, so a
            // limited set does not lock the font.
            param.incremental = true;

            // A null character set leaves FreeType's default characters in place.
            if (charSet != null) {
                param.characters = charSet;
            }

            // Only GdxRuntimeException is caught here. The method then returns null, and any other
            // exception goes to the caller.
            font = fontGenerator.generateFont(param);
        } catch (GdxRuntimeException e) {
            // Eat the exception, but log out the problem.
            _log.warn("failed to generate bitmap font" + e.getMessage());
        }

        return font;
    }

    /**
     * Remove multiple occurrences of a character in a message.
     *
     * @param message The message that could have multiple occurrences of a character.
     *
     * @return A message that contains no multiple occurrences of a character.
     */
    private static String removeMultipleOccurrences(String message) {
        // Add each unique character to a string builder, build and return the string
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < message.length(); i++) {
            String currentChar = message.substring(i, i + 1);

            // Works on one char at a time, so a surrogate pair is checked as two separate halves.
            // The indexOf scan makes this quadratic in the message length.
            if (result.indexOf(currentChar) < 0) {
                result.append(currentChar);
            }
        }

        return result.toString();
    }

    /** Dispose of all font generators. */
    public void dispose() {
        // Each dispose is guarded separately, so one failure does not stop the remaining
        // generators from being disposed.
        for (FreeTypeFontGenerator generator : _generators.values()) {
            if (generator != null) {
                try {
                    generator.dispose();
                } catch (Exception e) {
                    // disposing of fonts should never prevent the app from shutting down
                    e.printStackTrace();
                }
            }
        }
        // After clearing, the next request recreates the generator from disk.
        _generators.clear();
    }
}
