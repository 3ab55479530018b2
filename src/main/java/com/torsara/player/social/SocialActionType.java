/*
 * Enumerates six kinds of social action, from New and Delete to Favorite and Unfavorite.
 */
package com.torsara.player.social;

public enum SocialActionType {
    New,
    Delete,
    Allow,
    Approved,
    Favorite,
    Unfavorite
}
