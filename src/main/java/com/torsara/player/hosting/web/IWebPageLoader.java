/*
 * Declares one no-argument load operation for web page loaders.
 */
package com.torsara.player.hosting.web;

public interface IWebPageLoader {

	void load();
	
}
