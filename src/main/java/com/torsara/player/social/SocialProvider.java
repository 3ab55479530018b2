package com.torsara.player.social;

import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.interfaces.ISocialProvider;
import com.torsara.sdk.model.social.SocialFeedDefinition;

import java.util.Collections;
import java.util.List;

/**
 * Represents a set of social feeds.
 */
public class SocialProvider implements ISocialProvider {

    /**
     * Class constructor. Prepares all the information the social provider needs.
     *
     * @param socialService The social service to request social items from.
     * @param feeds The feeds that get data from this provider.
     */
    public SocialProvider(SocialService socialService, List<SocialFeedDefinition> feeds) {
        _socialService = socialService;
        // A null feed list becomes empty, so connect and dispose can iterate without checks.
        _feeds = feeds == null ? Collections.<SocialFeedDefinition>emptyList() : feeds;
    }

    /**
     * Gets the social feeds associated with this provider.
     * @return List of social feed definitions.
     */
    @Override
    public synchronized List<SocialFeedDefinition> getFeedDefinitions() {
        return Collections.unmodifiableList(_feeds);
    }

    /**
     * Attaches the listener to all feeds of this provider, unless a listener is already attached.
     *
     * @param listener Listener to attach to new social items.
     */
    @Override
    public synchronized void connect(ISocialItemListener listener) {
        // Only the first listener is kept; later calls are ignored until dispose clears it.
        if (_listener == null) {
            _listener = listener;
            for (SocialFeedDefinition feed : _feeds) {
                _socialService.addListener(feed.getId(), listener);
            }
        }
    }

    /**
     * Removes the attached listener from all feeds of this provider.
     */
    public synchronized void dispose() {
        if (_listener != null) {
            for (SocialFeedDefinition feed : _feeds) {
                // Removes the same listener that was added, since the service matches listeners
                // per feed.
                _socialService.removeListener(feed.getId(), _listener);
            }
            // Cleared after removal so dispose is idempotent and a new connect can attach again.
            _listener = null;
        }
    }

    /**
     * SocialService to pull feed information from.
     */
    private final SocialService _socialService;

    /**
     * Feeds associated with this ISocialProvider.
     */
    private final List<SocialFeedDefinition> _feeds;

    /**
     * The listener attached to the feeds.
     */
    private ISocialItemListener _listener;
}
