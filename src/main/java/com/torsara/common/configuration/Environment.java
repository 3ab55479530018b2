package com.torsara.common.configuration;

/**
 * The backend environment a player talks to; stored as its text under the "environment" setting.
 */
public enum Environment {
    Production("Production"),
    Staging("Staging"),
    Development("Development");

    private final String _text;

    Environment(String text) {
        _text = text;
    }

    public String getText() {
        return _text;
    }

    /**
     * Case-insensitive and trimmed; null gives null, and an unknown text throws
     * IllegalArgumentException.
     */
    public static Environment fromString(String text) {
        if (text == null) {
            return null;
        }

        String trimmed = text.trim();
        for (Environment environment : values()) {
            if (environment._text.equalsIgnoreCase(trimmed)) {
                return environment;
            }
        }

        throw new IllegalArgumentException("Unknown environment: " + text);
    }
}
