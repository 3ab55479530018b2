package com.torsara.common.util;

import com.fasterxml.jackson.databind.JsonNode;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The text of the child field, or null if it is absent or JSON null.
     */
    public static String getString(JsonNode node, String field) {
        // Throws NullPointerException when node itself is null.
        JsonNode child = node.get(field);
        if (child == null || child.isNull()) {
            return null;
        }
        // Numbers and booleans come back as their text, e.g. 42 gives "42".
        return child.asText();
    }
}
