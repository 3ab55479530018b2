/*
 * Base for items received from the server. It fixes the network when constructed and holds the
 * fields shared by every network's item: ids, dates, profanity and approval data, match reasons
 * and local image paths. Subclasses pass their SocialNetwork to the protected constructor, so the
 * value is set once and cannot change afterwards. Both dates go through the WCF-string
 * deserializer on their setters and the matching serializer on their getters, so JSON holds them
 * in that string form while code sees Joda DateTime values.
 */
package com.torsara.player.social.model;

import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.util.json.JsonDateFromWCFStringDeserializer;
import com.torsara.sdk.util.json.JsonDateToWCFStringSerializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import org.joda.time.DateTime;

public class ServerSocialItem {

    /**
     * Final and set only by the protected constructor, so each instance reports the network its
     * subclass passed in.
     */
    private final SocialNetwork _socialNetwork;

    protected ServerSocialItem(SocialNetwork socialNetwork) {
        _socialNetwork = socialNetwork;
    }

    public SocialNetwork getSocialNetwork() {
        return _socialNetwork;
    }

    private String _id;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    private String _socialItemId;

    public String getSocialItemId() {
        return _socialItemId;
    }

    public void setSocialItemId(String socialItemId) {
        _socialItemId = socialItemId;
    }

    /**
     * ServerInstagramItem overrides getCreatedTime and computes the date from a seconds count, so
     * for Instagram items this field is not what the getter returns.
     */
    private DateTime _createdTime;

    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getCreatedTime() {
        return _createdTime;
    }

    private DateTime _lastSaved;

    /**
     * Read through the WCF-string deserializer, while getLastSaved writes through the serializer,
     * so the two forms stay paired.
     */
    @JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
    public void setLastSaved(DateTime lastSaved) {
        _lastSaved = lastSaved;
    }

    @JsonSerialize(using = JsonDateToWCFStringSerializer.class)
    public DateTime getLastSaved() {
        return _lastSaved;
    }

    @JsonDeserialize(using = JsonDateFromWCFStringDeserializer.class)
    public void setCreatedTime(DateTime createdTime) {
        _createdTime = createdTime;
    }

    private int _profanityCount;

    public int getProfanityCount() {
        return _profanityCount;
    }

    public void setProfanityCount(int profanityCount) {
        _profanityCount = profanityCount;
    }

    private List<String> _profaneWords;

    public List<String> getProfaneWords() {
        return _profaneWords;
    }

    public void setProfaneWords(List<String> profaneWords) {
        _profaneWords = profaneWords;
    }

    private boolean _isApproved;

    public boolean getIsApproved() {
        return _isApproved;
    }

    public void setIsApproved(boolean isApproved) {
        _isApproved = isApproved;
    }

    private List<String> _approvedFeedIds;

    public List<String> getApprovedFeedIds() {
        return _approvedFeedIds;
    }

    public void setApprovedFeedIds(List<String> approvedFeedIds) {
        _approvedFeedIds = approvedFeedIds;
    }

    private List<SocialItemMatchReason> _matchReasons;

    public List<SocialItemMatchReason> getMatchReasons() {
        return _matchReasons;
    }

    public void setMatchReasons(List<SocialItemMatchReason> matchReasons) {
        _matchReasons = matchReasons;
    }

    private String _secondaryText;

    public String getSecondaryText() {
        return _secondaryText;
    }

    public void setSecondaryText(String secondaryText) {
        _secondaryText = secondaryText;
    }

    private boolean _isFavorite;

    public boolean isFavorite() {
        return _isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        _isFavorite = isFavorite;
    }

    private String _imageLocalPath;

    public String getImageLocalPath() {
        return _imageLocalPath;
    }

    public void setImageLocalPath(String path) {
        _imageLocalPath = path;
    }

    private String _userImageLocalPath;

    public String getUserImageLocalPath() {
        return _userImageLocalPath;
    }

    public void setUserImageLocalPath(String path) {
        _userImageLocalPath = path;
    }
}
