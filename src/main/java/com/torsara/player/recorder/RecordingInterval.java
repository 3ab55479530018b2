/*
 * Describes fixed reporting windows that tile an hour or a day, and maps any time to the window
 * that contains it. The constructor parses the unit and rejects durations that do not split 60
 * minutes or 24 hours evenly. Because of that check, windows always line up with the top of the
 * hour or with midnight. getStartTime floors a time to the start of its window, and getEndTime
 * adds one duration to that start.
 */
package com.torsara.player.recorder;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class RecordingInterval {
    private final int _duration;
    private final TimeUnit _timeUnit;

    public RecordingInterval(int duration, String unit) {
        _duration = duration;
        _timeUnit = getTimeUnit(unit);

        validateSendInterval(duration, _timeUnit);
    }

    private static TimeUnit getTimeUnit(String unit) {
        TimeUnit result;
        // Matching ignores case, so "minutes" and "HOURS" are both accepted, while any other text,
        // including null, throws.
        if ("Minutes".equalsIgnoreCase(unit)) {
            result = TimeUnit.MINUTES;
        } else if ("Hours".equalsIgnoreCase(unit)) {
            result = TimeUnit.HOURS;
        } else {
            throw new PlayRecorderException("Invalid time unit '%s'. Must be minutes or hours.", unit);
        }

        return result;
    }

    private static void validateSendInterval(int duration, TimeUnit unit) {
        String exception = null;

        if (unit == TimeUnit.MINUTES) {
            if (duration > 60 || duration < 1) {
                exception = String.format("Invalid duration (%d minutes). Must be between 1 and 60 minutes.", duration);
            } else if (60 % duration != 0) {
                exception = String.format("Invalid duration (%d minutes). Must divide into 60 evenly.", duration);
            }
        } else if (unit == TimeUnit.HOURS) {
            if (duration > 24 || duration < 1) {
                exception = String.format("Invalid duration (%d hours). Must be between 1 and 24 hours.", duration);
            } else if (24 % duration != 0) {
                exception = String.format("Invalid duration (%d hours). Must divide into 24 evenly.", duration);
            }
        }

        if (exception != null) {
            throw new PlayRecorderException(exception);
        }
    }

    public DateTime getStartTime(DateTime currentTime) {
        if (_timeUnit == TimeUnit.MINUTES) {
            // With 15-minute windows, 14:37:20 gives 37 % 15 = 7 and moves back to 14:30:20. The
            // floor below then clears the seconds and milliseconds, giving 14:30:00.
            int remainder = currentTime.getMinuteOfHour() % _duration;
            if (remainder != 0) {
                currentTime = currentTime.minusMinutes(remainder);
            }
        } else if (_timeUnit == TimeUnit.HOURS) {
            int remainder = currentTime.getHourOfDay() % _duration;
            if (remainder != 0) {
                // Snaps back to the window start, so 14:37 with 4-hour windows gives 12:00.
                currentTime = currentTime.minusHours(remainder);
            }
            // Floors to the whole hour, which drops the minutes that the remainder step leaves in
            // place.
            return currentTime.hourOfDay().roundFloorCopy();
        }

        return currentTime.minuteOfHour().roundFloorCopy();
    }

    public DateTime getEndTime(DateTime startTime) {
        DateTime endTime = startTime;
        if (_timeUnit == TimeUnit.MINUTES) {
            // With 15-minute windows, a start of 14:30 ends at 14:45, which is also the start of
            // the next window.
            endTime = startTime.plusMinutes(_duration);
        } else if (_timeUnit == TimeUnit.HOURS) {
            endTime = startTime.plusHours(_duration);
        }

        return endTime;
    }
}
