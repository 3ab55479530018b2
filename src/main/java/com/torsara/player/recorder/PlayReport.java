/*
 * Report of plays for one app and device over a start-to-end time window, holding a list of
 * ProofOfPlay entries. Each new instance gets a generated ID. With the no-argument constructor,
 * Jackson can build an instance and then overwrite the ID and the other fields through the
 * setters. Start and end times are written to and read from JSON in the WCF date string format.
 */
package com.torsara.player.recorder;

import com.torsara.sdk.util.DataConverter;
import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class PlayReport {

	private String _id;
	private String _deviceId;
	private String _appId;
	private DateTime _startTime;
	private DateTime _endTime;

	/**
	 * No setter; Jackson's default fills a collection through its getter, and PlayRecorderService
	 * adds entries straight to the returned live list.
	 */
	private final List<ProofOfPlay> _proofOfPlays;

	public PlayReport(String deviceId, String appId, DateTime startTime, DateTime endTime) {
		_id = DataConverter.generateId();
		_deviceId = deviceId;
		_appId = appId;
		_startTime = startTime;
		_endTime = endTime;
		_proofOfPlays = new ArrayList<>();
	}

	public PlayReport() {
		this(null, null, null, null);
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		this._id = id;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	public void setDeviceId(String deviceId) {
		this._deviceId = deviceId;
	}

	public String getAppId() {
		return _appId;
	}

	public void setAppId(String appId) {
		this._appId = appId;
	}

	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getStartTime() {
		return _startTime;
	}

	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setStartTime(DateTime startTime) {
		this._startTime = startTime;
	}

	@JsonSerialize(using = JsonDateToWCFStringSerializer.class)
	public DateTime getEndTime() {
		return _endTime;
	}

	@JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
	public void setEndTime(DateTime endTime) {
		this._endTime = endTime;
	}

	public List<ProofOfPlay> getProofOfPlays() {
		return _proofOfPlays;
	}
}
