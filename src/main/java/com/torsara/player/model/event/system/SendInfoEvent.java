/*
 * Bundles an app name, an asset identifier, asset info text, a URL and an integer duration into
 * one event. Every value is set once in the constructor, and there are no setters, so the values
 * stay fixed after construction.
 */
package com.torsara.player.model.event.system;

public class SendInfoEvent {
	private String _appName;
	private String _assetID;
	private String _assetInfo;
	private String _url;
	private int _duration;

	public SendInfoEvent(String appName, String assetID, String assetInfo, String url, int duration) {
		this._appName =  appName;
		this._assetID = assetID;
		this._assetInfo = assetInfo;
		this._url = url;
		this._duration = duration;
	}

	public String getAppName() {
		return this._appName;
	}

	public String getAssetID() {
		return this._assetID;
	}

	public String getAssetInfo() {
		return this._assetInfo;
	}

	public String getUrl() {
		return this._url;
	}
	public int getDuration() {
		return this._duration;
	}
}
