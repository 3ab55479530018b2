/*
 * Holds play statistics for one asset: three identifiers, a play count and an accumulated play
 * duration. The identifiers come from the constructor or the setters. Both counters start at zero
 * and grow only through incrementPlayCount and addPlayDuration, unless a setter replaces them.
 */
package com.torsara.player.recorder;

public class ProofOfPlay {
    private int _playCount;
    private String _assetId;
    private String _referenceId;
    private String _additionalInfo;
    private int _playDuration;

    public ProofOfPlay(String assetId, String referenceId, String additionalInfo) {
        _assetId = assetId;
        _referenceId = referenceId;
        _additionalInfo = additionalInfo;
    }

    public ProofOfPlay() {
        // Leaves all three identifiers null, so callers fill them in through the setters.
        this(null, null, null);
    }

    public String getAssetId() {
        return _assetId;
    }

    public void setAssetId(String assetId) {
        _assetId = assetId;
    }

    public String getReferenceId() {
        return _referenceId;
    }

    public void setReferenceId(String referenceId) {
        _referenceId = referenceId;
    }

    public String getAdditionalInfo() {
        return _additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        _additionalInfo = additionalInfo;
    }

    public int getPlayDuration() {
        return _playDuration;
    }

    public void setPlayDuration(int playDuration) {
        _playDuration = playDuration;
    }

    public void addPlayDuration(int playSeconds) {
        // Adds to the running total instead of replacing it, so calls with 30 and then 45 leave
        // 75.
        _playDuration = _playDuration + playSeconds;
    }

    public int getPlayCount() {
        return _playCount;
    }

    public void setPlayCount(int playCount) {
        _playCount = playCount;
    }

    public void incrementPlayCount() {
        _playCount += 1;
    }
}
