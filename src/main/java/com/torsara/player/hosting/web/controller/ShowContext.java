/*
 * Phase in which content was last shown; WebpageApp records Resume.
 */
package com.torsara.player.hosting.web.controller;

public enum ShowContext {
	Resume,
	Pause,
}
