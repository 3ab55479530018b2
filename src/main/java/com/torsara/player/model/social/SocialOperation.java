/*
 * Kinds of change to a social item; SocialFeed delivers Insert, Update and Delete to listeners and
 * ignores None.
 */
package com.torsara.player.model.social;

public enum SocialOperation {
	Insert,
	Update,
	Delete,
	None
}
