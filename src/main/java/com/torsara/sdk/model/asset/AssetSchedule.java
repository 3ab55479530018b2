/*
 * Holds an asset's play rules: weekday names, activation and expiration date-times, a play-count
 * limit, daily time ranges, and priority and recurrence settings. The two date strings are parsed
 * once in the constructor, while both lists are stored and returned as given.
 */
package com.torsara.sdk.model.asset;

import java.util.List;

import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class AssetSchedule {

    private final List<String> _activeDays;
    private final LocalDateTime _activationDate;
    private final LocalDateTime _expirationDate;
    private final int _expirationCount;
    private final List<TimeRange> _playTimes;

    private final boolean _isPriority;
    private final int _recurrence;

    public AssetSchedule(List<String> activeDays, String activationDate, String expirationDate, int expirationCount, List<TimeRange> playTimes, boolean isPriority, int recurrence) {
        _activeDays = activeDays;
        _activationDate = parseDateTime(activationDate);
        _expirationDate = parseDateTime(expirationDate);
        _expirationCount = expirationCount;
        _playTimes = playTimes;

        _isPriority = isPriority;
        _recurrence = recurrence;
    }

    /**
     * Null input, or text that fails the ISO date-time-without-milliseconds parse, yields null,
     * which Asset reads as no activation or expiration bound.
     */
    private static LocalDateTime parseDateTime(String dateTime) {
        LocalDateTime localDateTime = null;

        if (dateTime != null) {
            try {
                localDateTime = LocalDateTime.parse(dateTime, ISODateTimeFormat.dateTimeNoMillis());
            } catch (RuntimeException ignored) {
            }
        }

        return localDateTime;
    }

    public List<String> getActiveDays() {
        return _activeDays;
    }

    public LocalDateTime getActivationDate() {
        return _activationDate;
    }

    public LocalDateTime getExpirationDate() {
        return _expirationDate;
    }

    public int getExpirationCount() {
        return _expirationCount;
    }

    /**
     * Asset calls isEmpty on this list and on the active days without a null check, so both need
     * to be non-null.
     */
    public List<TimeRange> getPlayTimes() {
        return _playTimes;
    }

    public boolean isPriority() {
        return _isPriority;
    }

    public int getRecurrence() {
        return _recurrence;
    }

}
