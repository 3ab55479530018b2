/*
 * Holds one alert's fields as a mutable bean with a getter and setter for each field, and Jackson
 * reads and writes it through those accessors. Strings and the boolean flag map directly. The
 * three DateTime properties go through the WCF string serializer and deserializer pair instead of
 * Jackson's default date handling. Unset fields stay null, and the flag stays false.
 */
package com.torsara.player.model.cap;

import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.joda.time.DateTime;

public class CapAlert {
	private String _assetId;
	private String _capId;
	private DateTime _effectiveDate;
	private DateTime _expirationDate;
	private String _headline;
	private String _description;
	private String _instruction;
	private DateTime _onset;
	private String _resourceUri;
	private String _senderName;
	private boolean _isUpdated;

	public String getAssetId() {
		return _assetId;
	}

	public void setAssetId(String assetId) {
		this._assetId = assetId;
	}

	public String getCapId() {
		return _capId;
	}

	public void setCapId(String capId) {
		this._capId = capId;
	}

	/**
	 * The effective, expiration and onset dates all use this same annotation pair, so the three
	 * share one date string format when written and when read.
	 */
	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getEffectiveDate() {
		return _effectiveDate;
	}

	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setEffectiveDate(DateTime effectiveDate) {
		this._effectiveDate = effectiveDate;
	}

	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getExpirationDate() {
		return _expirationDate;
	}

	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setExpirationDate(DateTime expirationDate) {
		this._expirationDate = expirationDate;
	}

	public String getSenderName() {
		return _senderName;
	}

	public void setSenderName(String senderName) {
		this._senderName = senderName;
	}

	public String getHeadline() {
		return _headline;
	}

	public void setHeadline(String headline) {
		this._headline = headline;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		this._description = description;
	}

	public String getInstruction() {
		return _instruction;
	}

	public void setInstruction(String instruction) {
		this._instruction = instruction;
	}

	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getOnset() {
		return _onset;
	}

	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setOnset(DateTime onset) {
		this._onset = onset;
	}

	/**
	 * The accessor is named ResourceUrl while the field is _resourceUri; the JSON property name
	 * comes from the accessor, since the private field is not otherwise visible to Jackson.
	 */
	public String getResourceUrl() {
		return _resourceUri;
	}

	public void setResourceUrl(String resourceUri) {
		this._resourceUri = resourceUri;
	}

	public boolean isUpdated() {
		return _isUpdated;
	}

	public void setIsUpdated(boolean updated) {
		this._isUpdated = updated;
	}
}
