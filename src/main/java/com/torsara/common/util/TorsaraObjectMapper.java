package com.torsara.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * The shared mapper. Reading ignores unknown properties and matches names case-insensitively,
 * because the server writes PascalCase while several models are camelCase beans; writing is
 * unchanged.
 */
public final class TorsaraObjectMapper {

    private TorsaraObjectMapper() {
    }

    /**
     * Returns a new instance on every call. Because unknown properties are ignored, a misspelled
     * property name is dropped without an error.
     */
    public static ObjectMapper create() {
        return JsonMapper.builder()
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .build();
    }
}
