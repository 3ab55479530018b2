/*
 * The three kinds AppDefinition derives: native, web page, or web SDK.
 */
package com.torsara.player.hosting.launcher;

public enum AppKind {
	Native,
	WebPage,
	WebSdk
}
