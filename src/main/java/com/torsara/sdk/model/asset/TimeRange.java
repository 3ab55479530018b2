/*
 * Parses a start and an end time of day from ISO time text without milliseconds; the constructor
 * throws if either string fails to parse, and Asset treats both ends as exclusive.
 */
package com.torsara.sdk.model.asset;

import org.joda.time.LocalTime;
import org.joda.time.format.ISODateTimeFormat;

public class TimeRange {
	
	private final LocalTime _startTime;
	private final LocalTime _endTime;
	
	public TimeRange(String startTime, String endTime) {
		_startTime = LocalTime.parse(startTime, ISODateTimeFormat.timeNoMillis());		
		_endTime = LocalTime.parse(endTime, ISODateTimeFormat.timeNoMillis());		
	}

	public LocalTime getStartTime() { 
		return _startTime; 
	}

    public LocalTime getEndTime() {
		return _endTime;
	}
}
