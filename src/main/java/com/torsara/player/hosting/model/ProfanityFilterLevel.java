/*
 * Three profanity filter levels, ordered from off through medium to strict.
 */
package com.torsara.player.hosting.model;

public enum ProfanityFilterLevel {
    Off,
    Medium,
    Strict
}
