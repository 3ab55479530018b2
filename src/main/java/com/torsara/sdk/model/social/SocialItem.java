/*
 * Serves as the base for one entry from a social network. It carries moderation state (allowed and
 * approved flags with the feed ids behind them, a profanity count and the profane words), display
 * extras, favourite state and timestamps. Identity rests on id alone: equals and hashCode ignore
 * every other field. Two orderings by creation time exist: compareTo for natural order, and
 * DateComparator, which also places items that have no time. createdTime and lastSaved cross JSON
 * through the JsonDateToWCFStringSerializer and JsonDateFromWCFStringDeserializer pair.
 */
package com.torsara.sdk.model.social;

import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class SocialItem implements Comparable<SocialItem>
{
    /**
     * Orders by creation time, placing items with a null time before those with a time; two
     * null-time items compare as equal.
     */
    public static class DateComparator implements Comparator<SocialItem>
    {
        @Override
        public int compare(final SocialItem obj1, final SocialItem obj2)
        {
            // With times of 10:00 and 11:00 this returns a negative value, so earlier items sort
            // first.
            if (obj1.getCreatedTime() != null && obj2.getCreatedTime() != null) {
                return obj1.getCreatedTime().compareTo(obj2.getCreatedTime());
            }
            if (obj1.getCreatedTime() == null && obj2.getCreatedTime() == null) {
                return 0;
            }

            return obj1.getCreatedTime() == null ? -1 : 1;
        }
    }

    /**
     * Set only in the constructor and has no setter, so an item's network never changes.
     */
    private final SocialNetwork _socialNetwork;

    private boolean _isAllowed;
    private boolean _isApproved;
    private int _profanityCount;
    private List<String> _profaneWords;
    private String _userImageLocalPath;
    private String _secondaryText;
    private DateTime createdTime;
    private String id;
    private List<String> _allowedFeedIds;
    private List<String> _approvedFeedIds;

    /**
     * Favourite state and socialItemId are kept apart from id, which alone drives equals and
     * hashCode.
     */
    private boolean isFavorited;
    private String socialItemId;
    private DateTime lastSaved;

    public SocialItem(SocialNetwork socialNetwork)
    {
        _socialNetwork = socialNetwork;
    }

    @Override
    public int hashCode()
    {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public boolean equals(final Object comparee)
    {
        // Two items with a null id are equal, which matches hashCode returning 0 for both. A
        // non-null id is compared with String.equals, and any other type of object is never equal.
        if (comparee instanceof SocialItem) {
            String otherId = ((SocialItem) comparee).getId();
            return otherId != null ? otherId.equals(id) : id == null;
        }

        return false;
    }

    /**
     * Returns 0 whenever either item lacks a creation time, so unlike DateComparator it puts no
     * order between a timed and an untimed item. A sorted set using this order would keep only one
     * of two items created at the same instant, even with different ids.
     */
    @Override
    public int compareTo(final SocialItem obj)
    {
        // sort by creation time in ascending order
        if (obj.getCreatedTime() != null && getCreatedTime() != null) {
            return getCreatedTime().compareTo(obj.getCreatedTime());
        }

        return 0;
    }

    public boolean isFavorite()
    {
        return isFavorited;
    }

    public void setIsFavorite(boolean favorite)
    {
        isFavorited = favorite;
    }

    public String getSocialItemId()
    {
        return socialItemId;
    }

    public void setSocialItemId(String _socialItemId)
    {
        socialItemId = _socialItemId;
    }

    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getLastSaved()
    {
        return lastSaved;
    }

    @JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
    public void setLastSaved(DateTime lastSaved)
    {
        this.lastSaved = lastSaved;
    }

    public SocialNetwork getSocialNetwork()
    {
        return _socialNetwork;
    }

    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getCreatedTime()
    {
        return createdTime;
    }

    @JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
    public void setCreatedTime(final DateTime createdTime)
    {
        this.createdTime = createdTime;
    }

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public void setIsAllowed(boolean isAllowed)
    {
        _isAllowed = isAllowed;
    }

    public boolean getIsAllowed()
    {
        return _isAllowed;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getAllowedFeedIds. The same holds for the approved feed ids and the profane words.
     */
    public void setAllowedFeedIds(List<String> allowedFeedIds)
    {
        _allowedFeedIds = allowedFeedIds;
    }

    public List<String> getAllowedFeedIds()
    {
        return _allowedFeedIds;
    }

    public void setIsApproved(boolean isApproved)
    {
        _isApproved = isApproved;
    }

    public boolean getIsApproved()
    {
        return _isApproved;
    }

    public void setApprovedFeedIds(List<String> approvedFeedIds)
    {
        _approvedFeedIds = approvedFeedIds;
    }

    public List<String> getApprovedFeedIds()
    {
        return _approvedFeedIds;
    }

    /**
     * Jackson applies this name to the whole property, so the getter below is also written under
     * ProfanityCount.
     */
    @JsonProperty("ProfanityCount")
    public void setProfanityCount(int profanityCount)
    {
        _profanityCount = profanityCount;
    }

    public int getProfanityCount()
    {
        return _profanityCount;
    }

    /**
     * Names the property ProfaneWords for both reading and writing, and the setter below is bound
     * to it too.
     */
    @JsonProperty("ProfaneWords")
    public List<String> getProfaneWords()
    {
        return _profaneWords;
    }

    public void setProfaneWords(List<String> profaneWords)
    {
        _profaneWords = profaneWords;
    }

    public String getSecondaryText()
    {
        return _secondaryText;
    }

    public void setSecondaryText(String secondaryText)
    {
        _secondaryText = secondaryText;
    }

    public void setUserImageLocalPath(String userImageLocalPath)
    {
        _userImageLocalPath = userImageLocalPath;
    }

    public String getUserImageLocalPath()
    {
        return _userImageLocalPath;
    }

}
