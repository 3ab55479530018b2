package com.torsara.player.hosting.asset;

import com.torsara.sdk.model.asset.Asset;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;

/**
 * Play rotation of assets, kept sorted by Asset ordering. _index is the next rotation slot and
 * every access locks on _assets.
 */
public class AssetList {
    private final List<AssetHolder> _assets = new ArrayList<AssetHolder>();
    private int _index;

    public void add(Asset asset) {
        synchronized (_assets) {
            _assets.add(new AssetHolder(asset));
            // Re-sorting after each add can shift positions, so _index may then point at a
            // different asset.
            Collections.sort(_assets);
        }
    }

    public void delete(Asset asset) {
        synchronized (_assets) {
            _assets.remove(new AssetHolder(asset));
            if (!_assets.isEmpty()) {
                // Keeps _index in range after removal. When the list becomes empty, _index is left
                // as is, and the isEmpty check before the next get protects it.
                _index %= _assets.size();
            }
        }
    }

    public int getSize() {
        synchronized (_assets) {
            return _assets.size();
        }
    }

    /**
     * Gets next asset to play. Handles assets that are played 1 time every X
     * assets ("recurring assets"). First, check to see if there is any assets
     * currently scheduled to recur. If none, get next valid asset in rotation.
     * If the rotation has no valid assets, force a recurring asset, and
     * otherwise pick the asset with the earliest future play time.
     */
    public Asset getNextAssetToPlay() {
        // Order of precedence: a recurring asset whose counter has reached 0, then the next
        // rotation asset, then the recurring asset with the lowest counter, then the earliest
        // future play time.
        synchronized (_assets) {
            // See if any recurring asset should be played next
            Asset ret = getNextRecurringAssetToPlay();

            if (ret == null && !_assets.isEmpty()) {
                AssetHolder rotationAsset = null;

                int assetsChecked = 0;
                // Checks each holder at most once, starting from _index, so a list with no
                // playable asset still ends the loop.
                do {
                    AssetHolder assetHolder = _assets.get(_index);
                    _index = (_index + 1) % _assets.size();
                    assetsChecked++;

                    // Recurring assets get handled above, so recurrence
                    // counter is only > 0 if it has to skip (because it
                    // was fired recently for instance).
                    if (assetHolder.getRecurrenceCounter() < 0) {
                        // Check that the asset has not expired yet.
                        if (assetHolder.getAsset().isValid()) {
                            rotationAsset = assetHolder;
                        }
                    }
                } while (rotationAsset == null && assetsChecked < _assets.size());

                if (rotationAsset != null) {
                    ret = rotationAsset.getAsset();

                    // If asset is recurring, need to reset counter
                    if (ret.getRecurrence() > 0) {
                        // Sets the counter to the recurrence, so the asset is held out of rotation
                        // for that many plays.
                        rotationAsset.resetRecurrenceCounter();
                    }
                } else {
                    // at this point, we have no assets in rotation that are
                    // currently playable.
                    // See if there are recurring assets that can be played now.
                    ret = forceRecurringAsset();

                    // If still nothing, check for assets with
                    // future playtimes.
                    if (ret == null) {
                        ret = getFutureAssetToPlay();
                    }
                }
            }

            // Update recurrence counters for all assets if
            // we're about to play one.
            if (ret != null) {
                // Runs only when something will play, so counters measure plays rather than calls.
                decrementRecurringAssetCounters();
            }

            return ret;
        }
    }

    /**
     * A counter of -1 means the asset is not recurring or has been retired, 0 means it is due, and
     * a positive value means it is waiting.
     */
    private Asset getNextRecurringAssetToPlay() {
        for (AssetHolder assetHolder : _assets) {
            if (assetHolder.getRecurrenceCounter() == 0) {
                if (assetHolder.getAsset().isValid()) {
                    // Returns the first due asset in sorted order. Later due assets wait for the
                    // following calls.
                    return assetHolder.prepareToPlayRecurring();
                } else {
                    // If asset has expired, set counter to
                    // -1 so it is ignored (and will remain ignored)
                    assetHolder.setRecurrenceCounter(-1);
                }
            }
        }
        return null;
    }

    /**
     * Returns the asset that has the next available play time.
     *
     * @return future asset to play
     */
    private Asset getFutureAssetToPlay() {
        Asset ret = null;
        for (AssetHolder holder : _assets) {
            Asset asset = holder.getAsset();
            LocalDateTime nextPlayTime = asset.getNextPlayTime();
            // Holders whose next play time is null are skipped. On equal times, the first one in
            // list order is kept.
            if (nextPlayTime != null && (ret == null || nextPlayTime.isBefore(ret.getNextPlayTime()))) {
                ret = asset;
            }
        }
        return ret;
    }

    /**
     * Picks the valid asset with the smallest counter that is not -1. Its counter is then reset to
     * its recurrence.
     */
    private Asset forceRecurringAsset() {
        AssetHolder bestHolder = null;
        for (AssetHolder assetHolder : _assets) {
            if (assetHolder.getRecurrenceCounter() != -1 &&
                    (bestHolder == null || assetHolder.getRecurrenceCounter() < bestHolder.getRecurrenceCounter()) &&
                    assetHolder.getAsset().isValid()) {
                bestHolder = assetHolder;
            }
        }

        Asset ret = null;

        if (bestHolder != null) {
            ret = bestHolder.getAsset();
            bestHolder.resetRecurrenceCounter();
        }

        return ret;
    }

    /**
     * Decrements the recurring timers of all recurring assets that have more
     * than one cycle.
     */
    private void decrementRecurringAssetCounters() {
        for (AssetHolder assetHolder : _assets) {
            int current = assetHolder.getRecurrenceCounter();
            if (current > 0) {
                assetHolder.setRecurrenceCounter(current - 1);
            }
        }
    }

    /**
     * This read takes the _assets lock, like the other public methods.
     */
    public boolean hasValidAsset() {
        synchronized (_assets) {
            for (AssetHolder assetHolder : _assets) {
                if (assetHolder.getAsset().isValid()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Equality and hashCode depend only on the asset id, so adding the same id twice keeps two
     * entries, while delete removes only the first.
     */
    private static class AssetHolder implements Comparable {
        private final Asset _asset;
        private int _recurrenceCounter;

        private AssetHolder(Asset asset) {
            _asset = asset;
            // Starts at -1, so a newly added asset plays through the rotation rather than as a due
            // recurring one.
            _recurrenceCounter = -1;
        }

        private Asset getAsset() {
            return _asset;
        }

        private int getRecurrenceCounter() {
            return _recurrenceCounter;
        }

        private void setRecurrenceCounter(int value) {
            _recurrenceCounter = value;
        }

        private Asset prepareToPlayRecurring() {
            resetRecurrenceCounter();
            return _asset;
        }

        private void resetRecurrenceCounter() {
            _recurrenceCounter = _asset.getRecurrence();
        }

        @Override
        public int hashCode() {
            return getAsset().getId().hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof AssetHolder)) {
                return false;
            }
            AssetHolder other = (AssetHolder) obj;
            return getAsset().getId().equals(other.getAsset().getId());
        }

        @Override
        public int compareTo(Object obj) {
            // Equal ids compare as 0; otherwise the ordering comes from Asset.compareTo.
            if (equals(obj)) {
                return 0;
            }
            AssetHolder other = (AssetHolder) obj;
            return getAsset().compareTo(other.getAsset());
        }
    }
}
