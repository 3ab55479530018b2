/*
 * Pairs a match type with its value as two public string fields.
 */
package com.torsara.player.social.model;

public class SocialItemMatchReason {
	
	public String MatchType;
	public String Value;
}
