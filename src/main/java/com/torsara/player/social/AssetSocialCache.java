/*
 * Routes social items pushed by the server to the feeds that asset code has registered, decides
 * per feed whether each item may be shown, and forwards the results to one internal listener.
 * getItemsForFeed registers a feed in the shared _feeds map and returns its cached items, each
 * flagged as showable or not. The onNewItem, onOldItem, onUpdateItem and onDeleteItem handlers
 * resolve the incoming feed ids against that map, so ids of feeds that were never registered are
 * skipped. For new and old items, approval and profanity checks pick the feeds, the item's media
 * is downloaded, and each feed gets its own converted copy, which is stored through DbSocialCache
 * and handed to the listener. registerInternalListener must be called before items arrive, because
 * the handlers call the listener directly.
 */
package com.torsara.player.social;

import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.metric.ValueMetric;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.hosting.model.ProfanityFilterLevel;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.social.model.FacebookItemInFeed;
import com.torsara.player.social.model.InstagramItemInFeed;
import com.torsara.player.social.model.ServerFacebookItem;
import com.torsara.player.social.model.ServerInstagramItem;
import com.torsara.player.social.model.ServerSlackItem;
import com.torsara.player.social.model.ServerSocialItem;
import com.torsara.player.social.model.ServerTwitterItem;
import com.torsara.player.social.model.ServerYelpItem;
import com.torsara.player.social.model.SlackItemInFeed;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.player.social.model.TwitterItemInFeed;
import com.torsara.player.social.model.YelpItemInFeed;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.slack.SlackUser;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetSocialCache {
    
    /**
     * Alert message keys passed to the alert publisher for a shown post, a hidden unapproved post
     * and a hidden profane post.
     */
    private static final String NEW_POST = "NewPost";
    private static final String APPROVAL = "Approval";
    private static final String PROFANITY = "Profanity";
    
    private final DbSocialCache _dbSocialCache;
    private final IDownloadService _downloadService;
    private final ILog _log;
    private final Settings _settings;
    
    private final AlertPublisher _alertPublisher;
    private final IMetricProvider _metricProvider;
    
    /**
     * Single receiver of new, updated and deleted item mappings. It is set by
     * registerInternalListener and replaced on each call.
     */
    private IInternalSocialItemListener _listener;
    
    /**
     * Registered feeds keyed by feed id, each paired with the asset that asked for it. Writes and
     * lookups synchronize on this map because feeds are registered and items are routed through
     * separate calls.
     */
    private final Map<String, AssetSocialFeed> _feeds;
    
    @Inject
    public AssetSocialCache(DbSocialCache dbSocialCache,
                            IDownloadService downloadService,
                            AlertPublisher alertPublisher,
                            IMetricProvider metricProvider,
                            Settings settings,
                            ILog log) {
        
        _dbSocialCache = dbSocialCache;
        _downloadService = downloadService;
        _alertPublisher = alertPublisher;
        _metricProvider = metricProvider;
        _settings = settings;
        _log = log.getSubLog(this);
        
        _feeds = new HashMap<>();
        
        // Registers a provider that reports how many feeds are currently registered.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    public void onNewItem(ServerSocialItem item, List<String> matchedFeedIds) {
        onItem(item, matchedFeedIds, true);
    }

    /**
     * Checks the item against every registered feed in feedIds and keeps the feeds it passes. A
     * rejecting feed overwrites compositeMatch, so the last rejecting feed in list order decides
     * the alert. For example, feeds [A NotApproved, B Profane] with no Ok feed give a Profanity
     * alert. Alerts fire only for new items and only when no feed accepted the item.
     */
    private void onItem(ServerSocialItem item, List<String> feedIds, boolean isNewItem) {
        List<AssetSocialFeed> matchedFeeds = new ArrayList<>();
        SocialItemToFeedMatch compositeMatch = null;
        for (AssetSocialFeed feed : toFeeds(feedIds)) {
            SocialItemToFeedMatch match = matchItemToFeed(item, feed);
            switch (match) {
                case Ok:
                    matchedFeeds.add(feed);
                    break;
                case NotApproved:
                case Profane:
                    compositeMatch = match;
                    break;
            }
        }
        // The received metric is posted once addItemToFeeds returns, whether or not the media
        // download let the item through.
        if (!matchedFeeds.isEmpty()) {
            addItemToFeeds(item, matchedFeeds, true, isNewItem);
            if (isNewItem) {
                _metricProvider.post(MetricCategory.Social, "SocialItemReceived",
                        String.format("[SocialItemId: %s][SocialNetwork: %s] New item.",
                                item.getSocialItemId(), item.getSocialNetwork()));
            }
        } else if (isNewItem && compositeMatch != null) {
            switch (compositeMatch) {
                case NotApproved:
                    // Both notification settings default to true when they are missing. When a
                    // setting is off, the item is hidden without a log line or an alert.
                    if (_settings.getBoolean("ShowApprovalNotification", true)) {
                        _log.info("Not showing new item '%s', because it is not approved.", item.getId());
                        alert(APPROVAL, item.getSocialNetwork());
                    }
                    break;
                case Profane:
                    if (_settings.getBoolean("ShowProfanityNotification", true)) {
                        _log.info("Not showing new item '%s', because it has profanity.", item.getId());
                        alert(PROFANITY, item.getSocialNetwork());
                    }
                    break;
            }
        }
    }
    
    /**
     * An item whose approved-feed list contains this feed's id is Ok and skips the profanity
     * check. Otherwise a feed that needs approval rejects it as NotApproved, and any other feed
     * applies its profanity level.
     */
    private static SocialItemToFeedMatch matchItemToFeed(ServerSocialItem item, AssetSocialFeed feed) {
        SocialItemToFeedMatch match = SocialItemToFeedMatch.Ok;
        
        if (!item.getApprovedFeedIds().contains(feed.getId())) {
            if (feed.needsApproval()) {
                match = SocialItemToFeedMatch.NotApproved;
            } else if (!isItemAllowed(item, feed)) {
                match = SocialItemToFeedMatch.Profane;
            }
        }
        
        return match;
    }

    private static boolean isItemAllowed(ServerSocialItem item, AssetSocialFeed feed) {
        boolean allowed = true;
        
        // Enum.valueOf throws if the feed's level string is not exactly one constant's name, and
        // that exception is not caught here.
        ProfanityFilterLevel profanityLevel = ProfanityFilterLevel.valueOf(feed.getProfanityLevel());
        switch (profanityLevel) {
            case Off:
                // No checks.
                break;
            case Medium:
                // Medium rejects the item if any profane word is listed. Strict rejects it on any
                // nonzero profanity count. Any level not handled here rejects the item.
                allowed = item.getProfaneWords().isEmpty();
                break;
            case Strict:
                if (item.getProfanityCount() != 0) {
                    allowed = false;
                }
                break;
            default:
                allowed = false;
        }
        
        return allowed;
    }
    
    /**
     * Posts the alert with no custom icon path, only the network's icon.
     */
    private void alert(String message, SocialNetwork socialNetwork) {
        alert(null, message, socialNetwork);
    }

    private void alert(String iconPath, String message, SocialNetwork socialNetwork) {
        _alertPublisher.post(iconPath, getSocialNetworkIconUrl(socialNetwork), message, true);
    }
    
    /**
     * Variant for items read back from the cache. It relies on the item's own approved flag
     * instead of a list of approved feed ids, but applies the same approval-then-profanity order.
     */
    private static SocialItemToFeedMatch matchItemToFeed(SocialItemInFeed item, SocialFeedDefinition feed) {
        SocialItemToFeedMatch match = SocialItemToFeedMatch.Ok;
        
        if (!item.isApproved()) {
            if (feed.needsApproval()) {
                match = SocialItemToFeedMatch.NotApproved;
            } else if (!isItemAllowed(item, feed)) {
                match = SocialItemToFeedMatch.Profane;
            }
        }
        
        return match;
    }
    
    private static boolean isItemAllowed(SocialItemInFeed item, SocialFeedDefinition feed) {
        boolean allowed = true;
        
        ProfanityFilterLevel profanityLevel = ProfanityFilterLevel.valueOf(feed.getProfanityLevel());
        switch (profanityLevel) {
            case Off:
                // No checks.
                break;
            case Medium:
                allowed = item.getProfaneWords().isEmpty();
                break;
            case Strict:
                if (item.getProfanityCount() != 0) {
                    allowed = false;
                }
                break;
            default:
                allowed = false;
        }
        
        return allowed;
    }
    
    /**
     * Registers the feed, replacing any earlier entry with the same id, so a later call with
     * another asset id moves the feed to that asset. Every cached item is returned. Rejected items
     * are kept with isOk false rather than dropped.
     */
    public List<SocialItemInFeedMatch> getItemsForFeed(SocialFeedDefinition feed, String assetId) {
        String feedId = feed.getId();
        
        synchronized (_feeds) {
            _feeds.put(feedId, new AssetSocialFeed(feed, assetId));
        }
        
        List<SocialItemInFeedMatch> items = new ArrayList<>();
        
        for (SocialItemInFeed item : _dbSocialCache.getItemsForFeed(feedId)) {
            SocialItemToFeedMatch match = matchItemToFeed(item, feed);
            boolean isOk = (match == SocialItemToFeedMatch.Ok);
            items.add(new SocialItemInFeedMatch(item, isOk));
        }
        
        return items;
    }
    
    /**
     * Maps ids to registered feeds in the order given. Unknown ids are dropped, and a repeated id
     * yields the same feed twice.
     */
    private List<AssetSocialFeed> toFeeds(List<String> feedIds) {
        List<AssetSocialFeed> feeds = new ArrayList<>();
        
        synchronized (_feeds) {
            for (String feedId : feedIds) {
                AssetSocialFeed feed = _feeds.get(feedId);
                if (feed != null) {
                    feeds.add(feed);
                }
            }
        }
        
        return feeds;
    }
    
    public void onOldItem(ServerSocialItem item, List<String> feedIds) {
        onItem(item, feedIds, false);
    }
    
    /**
     * Performs no approval, profanity, download or cache step. It builds a fresh per-feed copy for
     * each registered feed and passes them to the listener, even when that list is empty.
     */
    public void onUpdateItem(ServerSocialItem item, List<String> feedIds) {
        _log.info("Updating item '%s' in feeds %s.", item.getId(), DataTypeUtils.toString(feedIds));
        List<SocialFeedMapping> mappings = new ArrayList<>();
        for (AssetSocialFeed feed : toFeeds(feedIds)) {
            SocialItemInFeed itemInFeed = createItemInFeed(item, feed.getFeedDef());
            mappings.add(new SocialFeedMapping(itemInFeed, feed.getAssetId()));
        }
        _listener.onUpdateSocialItem(item.getId(), mappings);
    }
    
    /**
     * The database removal for each feed runs on its own background thread, so rows may still
     * exist when the listener is told. The mappings carry only the feed and asset ids.
     */
    public void onDeleteItem(String itemId, List<String> feedIds) {
        _log.info("Deleting item '%s', removing from feeds %s.", itemId, DataTypeUtils.toString(feedIds));
        List<SocialFeedMapping> mappings = new ArrayList<>();
        for (AssetSocialFeed feed : toFeeds(feedIds)) {
            _dbSocialCache.remove(itemId, feed.getId());
            mappings.add(new SocialFeedMapping(feed.getId(), feed.getAssetId()));
        }
        _listener.onDeleteSocialItem(itemId, mappings);
    }
    
    /**
     * When the media download fails, nothing is cached and the listener is not called, so the item
     * is dropped for every feed. New items raise a NewPost alert using the user image path, which
     * stays unset if the profile picture failed to download.
     */
    private void addItemToFeeds(ServerSocialItem item, List<AssetSocialFeed> feeds, boolean cache, boolean isNewItem) {
        if (downloadSocialItemResources(item)) {
            List<SocialFeedMapping> mappings = new ArrayList<>();
            for (AssetSocialFeed feed : feeds) {
                SocialItemInFeed itemInFeed = createItemInFeed(item, feed.getFeedDef());
                if (cache) {
                    _dbSocialCache.add(itemInFeed);
                }
                mappings.add(new SocialFeedMapping(itemInFeed, feed.getAssetId()));
            }
            if (isNewItem) {
                alert(item.getUserImageLocalPath(), NEW_POST, item.getSocialNetwork());
                _listener.onNewSocialItem(item.getId(), mappings);
            } else {
                _listener.onUpdateSocialItem(item.getId(), mappings);
            }
        }
    }
    
    /**
     * Picks at most one media URL and one profile picture URL per network: the first Twitter media
     * entry, the Instagram video or image by post type, and the Facebook picture. Yelp and Slack
     * have no media. Only the media download decides the result. For example, a Yelp item has a
     * null media URL, returns true, and its profile picture failure is only logged.
     */
    private boolean downloadSocialItemResources(ServerSocialItem item) {
        String mediaUrl = null;
        String profilePictureUrl = null;
        
        switch (item.getSocialNetwork()) {
            case Twitter:
                ServerTwitterItem twitterItem = (ServerTwitterItem)item;
                
                List<TwitterMedia> media = twitterItem.getMedia();
                if (media != null && !media.isEmpty()) {
                    TwitterMedia twitterMedia = media.get(0);
                    if (twitterMedia != null) {
                        mediaUrl = twitterMedia.getMediaUrlHttps();
                    }
                }
                
                TwitterUser twitterUser = twitterItem.getUser();
                if (twitterUser != null) {
                    profilePictureUrl = twitterUser.getProfileImageHttps();
                }
                break;
            case Instagram:
                ServerInstagramItem instagramItem = (ServerInstagramItem)item;
                
                if ("video".equals(instagramItem.getPostType())) {
                    mediaUrl = instagramItem.getVideos().getStandardResolution().getUrl();
                } else {
                    mediaUrl = instagramItem.getImages().getStandardResolution().getUrl();
                }
                
                InstagramUser instagramUser = instagramItem.getUser();
                if (instagramUser != null) {
                    profilePictureUrl = instagramUser.getProfilePicture();
                }
                break;
            case Facebook:
                ServerFacebookItem facebookItem = (ServerFacebookItem)item;
    
                mediaUrl = facebookItem.getPicture();
    
                FacebookUser facebookUser = facebookItem.getUser();
                if (facebookUser != null) {
                    profilePictureUrl = facebookUser.getProfileImageHttps();
                }
                break;
            case Yelp:
                ServerYelpItem yelpItem = (ServerYelpItem)item;
    
                YelpUser yelpUser = yelpItem.getUser();
                if (yelpUser != null) {
                    profilePictureUrl = yelpUser.getProfileImageUrl();
                }
                break;
            case Slack:
                ServerSlackItem slackItem = (ServerSlackItem)item;
    
                SlackUser slackUser = slackItem.getUser();
                if (slackUser != null) {
                    profilePictureUrl = slackUser.getPhoto();
                }
                break;
        }
        
        boolean success = true;
        // The short-circuit means downloadImage runs only for a non-empty URL, and the profile
        // picture is fetched only after the media succeeded or was absent.
        if (mediaUrl == null || mediaUrl.isEmpty() || downloadImage(item, mediaUrl)) {
            if (profilePictureUrl != null && !profilePictureUrl.isEmpty()) {
                downloadUserImage(item, profilePictureUrl);
            }
        } else {
            success = false;
        }
        
        return success;
    }
    
    private boolean downloadImage(ServerSocialItem item, String url) {
        boolean success = true;
        
        try {
            // On success the local file path is set on the shared item before createItemInFeed
            // builds the per-feed copies from it.
            Resource resource = _downloadService.get(url, 300);
            if (resource != null) {
                item.setImageLocalPath(resource.getFilePath());
            } else {
                _log.error("Resource was null. Remote path: '%s'.", url);
                success = false;
            }
        } catch (DownloadException e) {
            _log.warn("Image from '%s' failed to download with reason '%s'.", url, e.getReason().toString());
            success = false;
        }
        
        return success;
    }
    
    /**
     * Failures are logged only. The user image path keeps whatever value it had.
     */
    private void downloadUserImage(ServerSocialItem item, String url) {
        try {
            Resource resource = _downloadService.get(url, 20);
            if (resource != null) {
                item.setUserImageLocalPath(resource.getFilePath());
            } else {
                _log.error("Resource was null. Remote path: '%s'.", url);
            }
        } catch (DownloadException e) {
            _log.warn("User image from '%s' failed to download with reason '%s'.", url, e.getReason().toString());
        }
    }
    
    /**
     * Creates the per-feed subclass matching the item's network and fills it from the item and the
     * feed definition, so each feed receives a separate instance.
     */
    private static SocialItemInFeed createItemInFeed(ServerSocialItem item, SocialFeedDefinition feed) {
        SocialItemInFeed itemInFeed = null;
        
        switch (item.getSocialNetwork()) {
            case Twitter:
                itemInFeed = new TwitterItemInFeed();
                break;
            case Instagram:
                itemInFeed = new InstagramItemInFeed();
                break;
            case Facebook:
                itemInFeed = new FacebookItemInFeed();
                break;
            case Yelp:
                itemInFeed = new YelpItemInFeed();
                break;
            case Slack:
                itemInFeed = new SlackItemInFeed();
                break;
        }
        
        itemInFeed.copyFrom(item, feed, true);
        return itemInFeed;
    }
    
    /**
     * Maps each network to a relative alert icon path. A network not listed yields null.
     */
    private static String getSocialNetworkIconUrl(SocialNetwork networkType) {
        String iconUrl = null;
        
        switch (networkType) {
            case Twitter:
                iconUrl = "alert/twitter.png";
                break;
            case Instagram:
                iconUrl = "alert/instagram.png";
                break;
            case Facebook:
                iconUrl = "alert/facebook.png";
                break;
            case Yelp:
                iconUrl = "alert/yelp.png";
                break;
            case Slack:
                iconUrl = "alert/slack.png";
                break;
        }
        
        return iconUrl;
    }
    
    public void registerInternalListener(IInternalSocialItemListener listener) {
        _listener = listener;
    }
    
    /**
     * Reports the number of registered feeds under the Social category.
     */
    private class ValueMetricProvider implements IValueMetricProvider {
        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>();
            metrics.add(new ValueMetric(MetricCategory.Social, "SocialFeeds", _feeds.size()));
            return metrics;
        }
    }
    
    /**
     * Pairs a feed definition with the asset that registered it. The id, approval and profanity
     * settings are read live from the definition.
     */
    private static class AssetSocialFeed {
        private final SocialFeedDefinition _feedDef;
        private final String _assetId;
        
        private AssetSocialFeed(SocialFeedDefinition feedDef, String assetId) {
            _feedDef = feedDef;
            _assetId = assetId;
        }
        
        public SocialFeedDefinition getFeedDef() {
            return _feedDef;
        }
        
        public String getId() {
            return _feedDef.getId();
        }
        
        public String getAssetId() {
            return _assetId;
        }
        
        public boolean needsApproval() {
            return _feedDef.needsApproval();
        }
        
        public String getProfanityLevel() {
            return _feedDef.getProfanityLevel();
        }
    }
    
    /**
     * Outcome of checking one item against one feed. Only Ok lets the item be shown in that feed.
     */
    private enum SocialItemToFeedMatch {
        Ok,
        NotApproved,
        Profane,
    }
}
