package com.torsara.player.util.localization;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.torsara.sdk.interfaces.ILocalizer;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Translations live in two maps, the active language and English. Lookups fall back from the first
 * to the second, then to an empty string.
 */
@Singleton
public class Localizer implements ILocalizer {
    private static final String CHAR_SET = "UTF-8";
    private static final String DEFAULT_LANGUAGE = "English";
    private static final String LANGUAGE_FILE = "languages.txt";

    private String _language;
    private final FileHandleResolver _resolver;
    private final ObjectMapper _mapper;
    private final ILog _log;

    private final Map<String, String> _defaultTranslations;
    private final Map<String, String> _translations;

    @Inject
    public Localizer(FileHandleResolver resolver, ObjectMapper mapper, ILog log) {
        _resolver = resolver;
        _mapper = mapper;
        _log = log.getSubLog(this);

        _defaultTranslations = new HashMap<>();
        _translations = new HashMap<>();
    }

    /**
     * Sets the language of the current Localizer.
     *
     * @param language The language for the default and active translations.
     */
    public void setLanguage(String language) {
        _language = language;
        // Must run before get() returns anything. addTranslations dereferences _language, so it
        // throws if no language was ever set.
        addTranslations(_resolver);
    }

    /**
     * Adds translations from the language file.
     *
     * @param resolver The resolver for the file to read the translations from.
     */
    public void addTranslations(FileHandleResolver resolver) {
        Map<String, Object> languages = readLanguageFile(resolver);
        // The cast is unchecked. Values that are not strings in the JSON only fail later, at the
        // point where they are read.
        Map<String, String> defaultTranslations = (Map<String, String>) languages.get(DEFAULT_LANGUAGE);
        Map<String, String> map;

        // If the current language is already default, or if the translations file does not contain it...
        if (_language.equals(DEFAULT_LANGUAGE) || !languages.containsKey(_language)) {
            map = defaultTranslations;
        } else {
            // Otherwise the file must have the translations, so use those.
            map = (Map<String, String>) languages.get(_language);
        }

        if (defaultTranslations != null) {
            // putAll merges rather than replaces. Keys from an earlier language or file stay until
            // they are overwritten.
            _defaultTranslations.putAll(defaultTranslations);
        }

        if (map != null) {
            _translations.putAll(map);
        }
    }

    /**
     * Read the languages file. If the file could not be read, an empty map is returned.
     *
     * @param resolver The resolver for the file to read.
     *
     * @return A map of strings where the keys are language names and the values are maps of tokens and translated
     *         values.
     */
    private Map<String, Object> readLanguageFile(FileHandleResolver resolver) {
        try {
            // Read the file contents and convert the string into a map of strings
            String json = resolver.resolve(LANGUAGE_FILE).readString(CHAR_SET);
            // Any read or parse failure is logged and ends in the empty map, so both translation
            // maps stay as they were.
            return _mapper.readValue(json, new TypeReference<HashMap<String, Object>>() {});
        } catch (JsonParseException e) {
            _log.warn("JSON Parse Exception while reading language file: %s", e.getMessage());
        } catch (Exception e) {
            _log.warn("Unable to read language file. Reason: %s", e.getMessage());
        }

        return Collections.emptyMap();
    }

    /**
     * Gets the value of the translated token. If the token could not be located in the active language, then this
     * will attempt to get the token from the default language otherwise it returns empty.
     *
     * @param key The key of the translation to look up.
     *
     * @return The value associated with the token if it exists, the value in the default file if it exists, otherwise
     *         returns an empty value.
     */
    @Override
    public String get(String key) {
        String translation = "";

        if (_translations != null) {
            translation = _translations.get(key);
            // A key missing from the active language, or mapped to null, falls back to the English
            // value and then to an empty string. The method never returns null.
            translation = (translation == null) ? getDefaultTranslation(key) : translation;
        }

        return translation;
    }

    /**
     * Get the value from the default translation file.
     *
     * @param key The translation key to look up.
     *
     * @return The value of the translation key, or an empty string.
     */
    private String getDefaultTranslation(String key) {
        String defaultTranslation = "";

        if (_defaultTranslations != null) {
            defaultTranslation = _defaultTranslations.get(key);

            if (defaultTranslation == null) {
                defaultTranslation = "";
            }
        }

        return defaultTranslation;
    }

    @Override
    public String getLanguage() {
        return _language;
    }
}
