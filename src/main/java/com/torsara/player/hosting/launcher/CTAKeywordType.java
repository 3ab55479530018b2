/*
 * The kinds of keyword a CTADef can carry, written by their name() under KeywordType.
 */
package com.torsara.player.hosting.launcher;

public enum CTAKeywordType {
    Hashtag,
    Mention,
    Page
}
