/*
 * Holds one playable item with its order, duration, JSON payloads and an optional schedule, and
 * decides from the schedule and LocalClock time whether it may play now and, if not, when it next
 * can. isValid checks activation, expiration, play count, time ranges and weekday in that order;
 * getNextPlayTime repeats the date and count checks and uses the private day and time helpers to
 * build a future date-time. Equality and hashing use the id alone, while sorting falls back to the
 * order.
 */
package com.torsara.sdk.model.asset;

import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.util.LocalClock;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDateTime;
import org.joda.time.LocalTime;

public class Asset implements Comparable {

    private final String _id;
    private final int _order;
    private final int _duration;
    private final AssetSchedule _schedule;
    private final JsonNode _theme;
    private final JsonNode _objectNode;
    private JsonNode _value;

    /**
     * The play count feeds the expiration-count check in isValid and getNextPlayTime and changes
     * only through incPlayCount and resetPlayCount.
     */
    private int _downloadRetries;
    private int _playCount;
    private List<SocialFeedDefinition> _feeds;

    public Asset(String id, int order, int duration, AssetSchedule schedule, JsonNode theme, JsonNode objectNode, JsonNode value, int playCount) {
        _id = id;
        _order = order;
        _duration = duration;
        _schedule = schedule;
        _theme = theme;
        _objectNode = objectNode;
        _value = value;
        _playCount = playCount;

        // Starts with an empty list, so getFeeds returns a non-null list until setFeeds replaces
        // it.
        _feeds = new ArrayList<SocialFeedDefinition>();
    }

    public String getId() {
        return _id;
    }

    public int getOrder() {
        return _order;
    }

    public int getDuration() {
        return _duration;
    }

    public AssetSchedule getSchedule() {
        return _schedule;
    }

    public boolean isPriority() {
        return _schedule != null && _schedule.isPriority();
    }

    /**
     * Priority assets and assets without a schedule report 0; only a non-priority schedule passes
     * its own recurrence through.
     */
    public int getRecurrence() {
        int recurrence = 0;
        if (_schedule != null && !_schedule.isPriority()) {
            recurrence = _schedule.getRecurrence();
        }

        return recurrence;
    }

    public JsonNode getTheme() {
        return _theme;
    }

    public JsonNode getObjectNode() {
        return _objectNode;
    }

    public JsonNode getValue() {
        return _value;
    }

    public void setValue(JsonNode value) {
        _value = value;
    }

    /**
     * Pre-increment, so the first call returns 1 and each returned count includes the current
     * attempt.
     */
    public int incrementDownloadRetries() {
        return ++_downloadRetries;
    }

    /**
     * With no schedule the asset is always valid. Otherwise the first failing check makes it
     * invalid: activation date still ahead, expiration date passed, play count at or above a
     * positive expiration count (0 or less means no limit), then time range and weekday.
     */
    public boolean isValid() {
        boolean result = true;
        if (_schedule != null) {
            LocalDateTime activationDate = _schedule.getActivationDate();
            if (activationDate != null && LocalClock.now().isBefore(activationDate)) {
                result = false;
            } else {
                LocalDateTime expirationDate = _schedule.getExpirationDate();
                if (expirationDate != null && LocalClock.now().isAfter(expirationDate)) {
                    result = false;
                } else {
                    final int expirationCount = _schedule.getExpirationCount();
                    if (expirationCount > 0 && _playCount >= expirationCount) {
                        result = false;
                    } else if (!isValidTime() || !isValidDay()) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Passes when there are no play times; otherwise now must fall strictly inside at least one
     * range, so with 09:00-17:00 exactly 09:00:00.000 fails while 09:00:01 passes.
     */
    private boolean isValidTime() {
        boolean result = true;

        List<TimeRange> playTimes = _schedule.getPlayTimes();
        if (!playTimes.isEmpty()) {
            result = false;

            LocalTime now = LocalClock.now().toLocalTime();
            for (TimeRange playTime : playTimes) {
                LocalTime startTime = playTime.getStartTime();
                LocalTime endTime = playTime.getEndTime();

                if (now.isAfter(startTime) && now.isBefore(endTime)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Passes when no days are listed; otherwise today's English weekday name, such as "Monday",
     * must appear in the list, matched by List.contains and so case-sensitively.
     */
    private boolean isValidDay() {
        boolean result = false;

        final List<String> activeDays = _schedule.getActiveDays();
        if (activeDays.isEmpty()) {
            result = true;
        } else {
            String dayOfWeek = LocalClock.now().dayOfWeek().getAsText(Locale.US);
            if (activeDays.contains(dayOfWeek)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns null both when the asset is valid now and when it can never play again because it
     * has expired or reached its count; only a temporarily invalid asset gets a date-time. Inside
     * the branch _schedule is non-null, since isValid returns true without one.
     */
    public LocalDateTime getNextPlayTime() {
        LocalDateTime nextPlayTime = null;

        if (!isValid()) {
            LocalDateTime expirationDate = _schedule.getExpirationDate();
            if (expirationDate != null && LocalClock.now().isAfter(expirationDate)) {
                // expired.
                return null;
            }

            int expirationCount = _schedule.getExpirationCount();
            if (expirationCount > 0 && _playCount >= expirationCount) {
                // exceeded expiration count.
                return null;
            }

            // Base is the activation date if it lies ahead, else LocalClock.today(), then shifted
            // forward by the days until the next playable weekday.
            LocalDateTime activationDate = _schedule.getActivationDate();
            if (activationDate != null && activationDate.isAfter(LocalClock.now())) {
                nextPlayTime = activationDate;
            } else {
                nextPlayTime = LocalClock.today();
            }

            int daysToNextPlay = getDaysToNextPlay(nextPlayTime);
            nextPlayTime = nextPlayTime.plusDays(daysToNextPlay);

            List<TimeRange> playTimes = _schedule.getPlayTimes();
            // With ranges, reset to midnight and add the chosen start's hours, minutes and
            // seconds; without ranges the day-shifted base is returned as is.
            if (!playTimes.isEmpty()) {
                nextPlayTime = nextPlayTime.withMillisOfDay(0);
                LocalTime startTime = getStartTime(nextPlayTime, playTimes);
                nextPlayTime = nextPlayTime.plusHours(startTime.getHourOfDay());
                nextPlayTime = nextPlayTime.plusMinutes(startTime.getMinuteOfHour());
                nextPlayTime = nextPlayTime.plusSeconds(startTime.getSecondOfMinute());
            }
        }

        return nextPlayTime;
    }

    /**
     * checkTime is the later of fromTime and now, as a time of day, compared with the end of the
     * last range. Example: fromTime on Friday (5) after that end, active days Monday and Friday:
     * Monday gives 3, Friday gives 0 bumped to 7, so 3 is returned.
     */
    private int getDaysToNextPlay(LocalDateTime fromTime) {
        int days = 0;

        LocalTime endTimeForToday = getEndTimeForToday();
        int currentDay = fromTime.getDayOfWeek();
        LocalDateTime now = LocalClock.now();
        LocalTime checkTime = fromTime.isAfter(now) ? fromTime.toLocalTime() : now.toLocalTime();

        final List<String> activeDays = _schedule.getActiveDays();
        if (activeDays.isEmpty()) {
            // Without listed days the next play is today, or tomorrow once the day's last range
            // has ended.
            if ((endTimeForToday != null && checkTime.isAfter(endTimeForToday))) {
                days = 1;
            }
        } else {
            Integer daysToNextPlay = null;

            for (String day : activeDays) {
                int tempDaysToNextPlay = getDaysToNextPlay(getDayOfWeek(day), currentDay);

                if (tempDaysToNextPlay == 0 && endTimeForToday != null && checkTime.isAfter(endTimeForToday)) {
                    // make sure that we're not returning 0 in case if end play time is before current time.
                    tempDaysToNextPlay = 7;
                }

                if (daysToNextPlay == null || tempDaysToNextPlay < daysToNextPlay) {
                    daysToNextPlay = tempDaysToNextPlay;
                }
            }

            if (daysToNextPlay != null) {
                days = daysToNextPlay;
            }
        }

        return days;
    }

    /**
     * Forward distance between weekday numbers, wrapping past Sunday: day 1 from currentDay 5
     * gives 7 - 5 + 1 = 3, and the same day gives 0.
     */
    private static int getDaysToNextPlay(int day, int currentDay) {
        return (day >= currentDay) ? (day - currentDay) : (7 - currentDay + day);
    }

    /**
     * Maps English weekday names, ignoring case, to Joda's numbering Monday 1 through Sunday 7,
     * the same scale as getDayOfWeek; any other text gives -1.
     */
    private static int getDayOfWeek(String day) {
        return "Monday".equalsIgnoreCase(day) ? 1 :
                "Tuesday".equalsIgnoreCase(day) ? 2 :
                        "Wednesday".equalsIgnoreCase(day) ? 3 :
                                "Thursday".equalsIgnoreCase(day) ? 4 :
                                        "Friday".equalsIgnoreCase(day) ? 5 :
                                                "Saturday".equalsIgnoreCase(day) ? 6 :
                                                        "Sunday".equalsIgnoreCase(day) ? 7 :
                                                                -1;
    }

    /**
     * Uses the end of the last listed range as the day's final play time, so it depends on list
     * order; null when there are no ranges.
     */
    private LocalTime getEndTimeForToday() {
        LocalTime endTimeForToday = null;

        List<TimeRange> playTimes = _schedule.getPlayTimes();
        if (!playTimes.isEmpty()) {
            endTimeForToday = playTimes.get(playTimes.size() - 1).getEndTime();
        }

        return endTimeForToday;
    }

    /**
     * When the target equals LocalClock.today(), picks the first start in list order still ahead
     * of now; if none is ahead, or the target is another day, uses the first range's start.
     */
    private static LocalTime getStartTime(LocalDateTime nextPlayTime, List<TimeRange> playTimes) {
        LocalTime startTime;
        if (nextPlayTime.equals(LocalClock.today())) {
            LocalTime now = LocalClock.now().toLocalTime();
            for (TimeRange playTime : playTimes) {
                startTime = playTime.getStartTime();
                if (startTime.isAfter(now)) {
                    return startTime;
                }
            }

            startTime = playTimes.get(0).getStartTime();
        } else {
            startTime = playTimes.get(0).getStartTime();
        }

        return startTime;
    }

    public void incPlayCount() {
        ++_playCount;
    }

    public void resetPlayCount() {
        _playCount = 0;
    }

    public void setFeeds(List<SocialFeedDefinition> feeds) {
        _feeds = feeds;
    }

    public List<SocialFeedDefinition> getFeeds() {
        return _feeds;
    }

    /**
     * A missing value, cta or enabled node gives false; otherwise Jackson's asBoolean conversion
     * of the enabled node decides.
     */
    public boolean isCTAEnabled() {
        boolean isCTAEnabled = false;

        if (_value != null) {
            JsonNode ctaNode = _value.get("cta");
            if (ctaNode != null) {
                JsonNode enabledNode = ctaNode.get("enabled");
                if (enabledNode != null) {
                    isCTAEnabled = enabledNode.asBoolean();
                }
            }
        }

        return isCTAEnabled;
    }

    @Override
    public int hashCode() {
        // Hash and equality depend only on the id, so two assets with the same id count as one in
        // hash-based collections whatever their order or schedule.
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if (!(obj instanceof Asset)) {
            result = false;
        } else {
            Asset asset = (Asset) obj;
            result = getId().equals(asset.getId());
        }
        return result;
    }

    @Override
    public int compareTo(Object obj) throws ClassCastException {
        if (!(obj instanceof Asset)) {
            throw new ClassCastException("An Asset object expected.");
        }

        int result;
        if (this.equals(obj)) {
            result = 0;
        } else {
            int order = ((Asset) obj).getOrder();
            result = this.getOrder() - order;
        }

        return result;
    }
}
