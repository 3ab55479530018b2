/*
 * Keeps the player's social feeds in memory, keyed by feed id, and routes incoming social items
 * into them. Each new or old item is matched against every listed feed by approval and profanity
 * rules. Items that pass have their images downloaded, then are added to each matching feed and
 * written to the database cache. A new item that passes no feed may instead raise an approval or
 * profanity alert. loadFeed refills an already registered feed from the database, so addFeed must
 * run first for that id, and removing a feed also deletes its stored items; a metric provider
 * registered in the constructor reports feed and item counts.
 */
package com.torsara.player.social;

import com.torsara.common.metric.IMetricProvider;
import com.torsara.common.metric.IValueMetricProvider;
import com.torsara.common.metric.MetricCategory;
import com.torsara.common.metric.ValueMetric;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.model.social.SocialFeed;
import com.torsara.player.service.download.DownloadException;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.social.model.FacebookItemInFeed;
import com.torsara.player.social.model.InstagramItemInFeed;
import com.torsara.player.social.model.ServerFacebookItem;
import com.torsara.player.social.model.ServerInstagramItem;
import com.torsara.player.social.model.ServerSocialItem;
import com.torsara.player.social.model.ServerTwitterItem;
import com.torsara.player.social.model.ServerYelpItem;
import com.torsara.player.social.model.SlackItemInFeed;
import com.torsara.player.social.model.SocialItemInFeed;
import com.torsara.player.social.model.TwitterItemInFeed;
import com.torsara.player.social.model.YelpItemInFeed;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.ISocialItemListener;
import com.torsara.sdk.model.resource.Resource;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.torsara.sdk.model.social.SocialItem;
import com.torsara.sdk.model.social.SocialNetwork;
import com.torsara.sdk.model.social.facebook.FacebookUser;
import com.torsara.sdk.model.social.instagram.InstagramUser;
import com.torsara.sdk.model.social.slack.SlackUser;
import com.torsara.sdk.model.social.twitter.TwitterMedia;
import com.torsara.sdk.model.social.twitter.TwitterUser;
import com.torsara.sdk.model.social.yelp.YelpUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;

/**
 * One injected instance holds all per-feed state in _feeds.
 */
@Singleton
public class SocialCache {

    /**
     * Alert messages: approval and profanity alerts go out without an item icon, while new-post
     * alerts use the poster's downloaded image.
     */
    private static final String APPROVAL = "Approval";
    private static final String PROFANITY = "Profanity";
    private static final String NEW_POST = "NewPost";

    /**
     * Persistent store of items per feed; written when a matched item is added and purged when its
     * feed is removed.
     */
    private final DbSocialCache _dbSocialCache;
    private final IDownloadService _downloadService;
    private final AlertPublisher _alertPublisher;
    private final IMetricProvider _metricProvider;
    private final Settings _settings;

    private final ILog _log;

    /**
     * Feeds by id, guarded by synchronizing on the map itself.
     */
    private final Map<String, SocialFeed> _feeds;

    @Inject public SocialCache(DbSocialCache dbSocialCache,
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

        // Registered once, at construction, so the counts cover this instance's whole lifetime.
        _metricProvider.addValueMetricProvider(new ValueMetricProvider());
    }

    public Collection<String> getFeedIds() {
        synchronized (_feeds) {
            // Returns a read-only view backed by the map, not a copy, so feeds added or removed
            // later show through it.
            return Collections.unmodifiableCollection(_feeds.keySet());
        }
    }

    /**
     * New items raise a new-post alert and a received metric when added, or an approval or
     * profanity alert when every feed rejects them.
     */
    public void onNewItem(ServerSocialItem item, List<String> feedIds) {
        onItem(item, feedIds, true);
    }

    /**
     * Collects the feeds the item matches and remembers one rejection reason, then either adds the
     * item to the matched feeds or, for a new item with no match at all, reports why.
     */
    private void onItem(ServerSocialItem item, List<String> feedIds , boolean isNewItem) {
        List<SocialFeed> matchedFeeds = new ArrayList<>();
        SocialItemToFeedMatch compositeMatch = null;
        // Unknown feed ids are dropped by toFeeds. Only the last non-Ok outcome is kept: with feed
        // A NotApproved and then feed B Profane, compositeMatch ends as Profane.
        for (SocialFeed feed : toFeeds(feedIds)) {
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

        if (!matchedFeeds.isEmpty()) {
            // This is an item which can be shown.
            addItemToFeeds(item, matchedFeeds, true, isNewItem);

            if (isNewItem) {
                _metricProvider.post(MetricCategory.Social, "SocialItemReceived", String.format("[SocialItemId: %s][SocialNetwork: %s] New item.", item.getSocialItemId(), item.getSocialNetwork()));
            }
        } else if (isNewItem && compositeMatch != null) {
            // This new item was not a match for any of the feeds.
            switch (compositeMatch) {
                // Each alert can be switched off through settings, and both default to on.
                case NotApproved:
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
     * An item approved for this feed id passes outright and skips the profanity check; otherwise a
     * feed that needs approval rejects it, and only then is profanity tested. Example: the feed
     * needs approval and the item is not approved for it, so the result is NotApproved even if the
     * item is clean.
     */
    private static SocialItemToFeedMatch matchItemToFeed(ServerSocialItem item, SocialFeed feed) {
        SocialItemToFeedMatch match = SocialItemToFeedMatch.Ok;
        if (!item.getApprovedFeedIds().contains(feed.getId())) {
            if (feed.needsApproval()) {
                match = SocialItemToFeedMatch.NotApproved;
            } else if (!feed.isItemAllowed(item.getProfanityCount(), item.getProfaneWords())) {
                match = SocialItemToFeedMatch.Profane;
            }
        }
        return match;
    }

    /**
     * Approval and profanity alerts carry no item icon, only the network icon.
     */
    private void alert(String message, SocialNetwork socialNetwork) {
        alert(null, message, socialNetwork);
    }

    private void alert(String iconPath, String message, SocialNetwork socialNetwork) {
        // The network icon comes from getSocialNetworkIconUrl and is null for a network that
        // method does not list.
        _alertPublisher.post(iconPath, getSocialNetworkIconUrl(socialNetwork), message, true);
    }

    /**
     * Returns false and keeps the existing feed when the id is already registered; the new
     * definition is then ignored.
     */
    public boolean addFeed(SocialFeedDefinition feedDef) {
        synchronized (_feeds) {
            String feedId = feedDef.getId();
            boolean added;
            if (_feeds.containsKey(feedId)) {
                added = false;
            } else {
                _feeds.put(feedId, new SocialFeed(feedDef, _log));
                added = true;
            }
            return added;
        }
    }

    /**
     * Rebuilds a registered feed from the database: only items that still pass matching go into
     * memory, yet the id of every stored item is returned and every item's resources are marked in
     * use.
     */
    public List<String> loadFeed(String feedId) {
        SocialFeed feed = getFeed(feedId, "loadFeed");

        List<String> itemIds = new ArrayList<>();
        List<SocialItemInFeed> items = _dbSocialCache.getItemsForFeed(feedId);
        for (SocialItemInFeed item : items) {
            SocialItemToFeedMatch match = matchItemToFeed(item, feed);
            if (match == SocialItemToFeedMatch.Ok) {
                feed.addItem(item);
            }

            // Added whether or not the item matched, so the list covers everything stored for the
            // feed.
            itemIds.add(item.getId());
            markResourcesAsUsed(item);
        }

        return itemIds;
    }

    /**
     * Picks URLs the way downloadSocialItemResources does: the first Twitter media, the Instagram
     * video or image chosen by post type, the Facebook picture, and the user's image. Yelp and
     * Slack items supply only a user image.
     */
    private void markResourcesAsUsed(SocialItemInFeed item) {
        String imageUrl = null;
        String userProfileImageUrl = null;

        switch (item.getSocialNetwork()) {
            case Twitter:
                TwitterItemInFeed twitterItem = (TwitterItemInFeed) item;
                List<TwitterMedia> media = twitterItem.getMedia();
                if (media != null && !media.isEmpty()) {
                    TwitterMedia twitterMedia = media.get(0);
                    if (twitterMedia != null) {
                        imageUrl = twitterMedia.getMediaUrlHttps();
                    }
                }

                TwitterUser twitterUser = twitterItem.getUser();
                if (twitterUser != null) {
                    userProfileImageUrl = twitterUser.getProfileImageHttps();
                }
                break;
            case Instagram:
                InstagramItemInFeed instagramItem = (InstagramItemInFeed) item;
                if ("video".equals(instagramItem.getPostType())) {
                    imageUrl = instagramItem.getVideos().getStandardResolution().getUrl();
                } else {
                    imageUrl = instagramItem.getImages().getStandardResolution().getUrl();
                }

                InstagramUser instagramUser = instagramItem.getUser();
                if (instagramUser != null) {
                    userProfileImageUrl = instagramUser.getProfilePicture();
                }
                break;
            case Facebook:
                FacebookItemInFeed facebookItem = (FacebookItemInFeed) item;
                imageUrl = facebookItem.getPicture();

                FacebookUser facebookUser = facebookItem.getUser();
                if (facebookUser != null) {
                    userProfileImageUrl = facebookUser.getProfileImageHttps();
                }
                break;
            case Yelp:
                YelpItemInFeed yelpItem = (YelpItemInFeed) item;

                YelpUser yelpUser = yelpItem.getUser();
                if (yelpUser != null) {
                    userProfileImageUrl = yelpUser.getProfileImageUrl();
                }
                break;
            case Slack:
                SlackItemInFeed slackItem = (SlackItemInFeed) item;

                SlackUser slackUser = slackItem.getUser();
                if (slackUser != null) {
                    userProfileImageUrl = slackUser.getPhoto();
                }
                break;
        }

        // Null or empty URLs are skipped, so an item with no picture touches nothing.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            markResourceAsUsed(imageUrl, item.getId());
        }

        if (userProfileImageUrl != null && !userProfileImageUrl.isEmpty()) {
            markResourceAsUsed(userProfileImageUrl, item.getId());
        }
    }

    /**
     * Looks the URL up in the download cache; the call's result is not used, and the log records
     * this as marking the resource in use.
     */
    private void markResourceAsUsed(String url, String itemId) {
        _log.info("[Item: %s] Marking resource '%s' as in use.", itemId, url);
        _downloadService.getFromCache(url);
    }

    /**
     * Only the map read is under the lock; an unknown id logs the caller's name and returns null.
     */
    private SocialFeed getFeed(String feedId, String caller) {
        SocialFeed feed;
        synchronized (_feeds) {
            feed = _feeds.get(feedId);
        }
        if (feed == null) {
            _log.error("[%s] Could not find feed '%s'.", caller, feedId);
        }
        return feed;
    }

    /**
     * Same rules as the server-item overload, but approval is a single flag on the stored item
     * rather than a list of approved feed ids.
     */
    private static SocialItemToFeedMatch matchItemToFeed(SocialItemInFeed item, SocialFeed feed) {
        SocialItemToFeedMatch match = SocialItemToFeedMatch.Ok;
        if (!item.isApproved()) {
            if (feed.needsApproval()) {
                match = SocialItemToFeedMatch.NotApproved;
            } else if (!feed.isItemAllowed(item.getProfanityCount(), item.getProfaneWords())) {
                match = SocialItemToFeedMatch.Profane;
            }
        }
        return match;
    }

    /**
     * An unknown feed id is logged by getFeed and the listener is not attached.
     */
    public void addListenerToFeed(ISocialItemListener listener, String feedId) {
        SocialFeed feed = getFeed(feedId, "addListenerToFeed");
        if (feed != null) {
            feed.addListener(listener);
        }
    }

    /**
     * Returns true only when the feed itself was removed, not when just the listener was. The
     * result of removeListener is taken as meaning no listeners are left; with clearIfNoListeners
     * set, the feed and its stored items are deleted in the same locked block.
     */
    public boolean removeListenerFromFeed(ISocialItemListener listener, String feedId, boolean clearIfNoListeners) {
        boolean removed = false;

        synchronized (_feeds) {
            SocialFeed feed = _feeds.get(feedId);
            if (feed != null) {
                boolean noListeners = feed.removeListener(listener);
                if (clearIfNoListeners && noListeners) {
                    removed = removeFeedUnsafe(feedId);
                }
            }
        }

        return removed;
    }

    public boolean removeFeed(String feedId) {
        synchronized (_feeds) {
            return removeFeedUnsafe(feedId);
        }
    }

    /**
     * Caller must hold the _feeds lock. Stored items are deleted only when the feed was
     * registered; an unknown id returns false and leaves the database untouched.
     */
    private boolean removeFeedUnsafe(String feedId) {
        boolean removed = true;
        SocialFeed feed = _feeds.remove(feedId);
        if (feed != null) {
            _dbSocialCache.deleteItemsForFeed(feedId);
            _log.info("[FeedId: %s] Cleared feed.", feedId);
        } else {
            removed = false;
        }
        return removed;
    }

    /**
     * Keeps the order of feedIds, drops ids with no registered feed, and repeats a feed if its id
     * is listed twice; an empty list yields no feeds.
     */
    private List<SocialFeed> toFeeds(List<String> feedIds) {
        List<SocialFeed> feeds = new ArrayList<>();
        synchronized (_feeds) {
            for (String feedId : feedIds) {
                SocialFeed feed = _feeds.get(feedId);
                if (feed != null) {
                    feeds.add(feed);
                }
            }
        }
        return feeds;
    }

    /**
     * Old items go through the same matching, download and caching as new ones, but raise no
     * alerts and post no received metric.
     */
    public void onOldItem(ServerSocialItem item, List<String> feedIds) {
        onItem(item, feedIds, false);
    }

    public void onDeleteItem(String itemId, List<String> feedIds) {
        _log.info("Deleting item '%s', removing from feeds %s.", itemId, DataTypeUtils.toString(feedIds));
        String socialItemId = null;
        // Only the in-memory feeds change here. The first removed item's social item id is kept
        // for the metric; if no feed held the item, no metric is posted.
        for (SocialFeed feed : toFeeds(feedIds)) {
            SocialItemInFeed removedItem = feed.removeItem(itemId);
            if (removedItem != null && socialItemId == null) {
                socialItemId = removedItem.getSocialItemId();
            }
        }
        if (socialItemId != null) {
            _metricProvider.post(MetricCategory.Social, "SocialItemDelete", String.format("[SocialItemId: %s] Deleted.", socialItemId));
        }
    }

    /**
     * Hands a fresh per-feed item to addItem on each known feed, with no matching, no download and
     * no database write.
     */
    public void onUpdateItem(ServerSocialItem item, List<String> feedIds) {
        for (SocialFeed feed : toFeeds(feedIds)) {
            feed.addItem(createItemInFeed(item, feed));
        }
    }

    /**
     * If the main image fails to download, the item is added nowhere and no alert is raised.
     * Because downloading comes first, setImageLocalPath has already been called on the item when
     * the per-feed items are built, and each feed gets its own item built from that feed's
     * definition.
     */
    private void addItemToFeeds(ServerSocialItem item, List<SocialFeed> feeds, boolean cache, boolean isNewItem) {
        if (downloadSocialItemResources(item)) {
            for (SocialFeed feed : feeds) {
                SocialItemInFeed itemInFeed = createItemInFeed(item, feed);
                feed.addItem(itemInFeed);
                if (cache) {
                    _dbSocialCache.add(itemInFeed);
                }
            }

            if (isNewItem) {
                // The icon is the item's user image local path, which keeps whatever value it had
                // if the user image was not downloaded.
                alert(item.getUserImageLocalPath(), NEW_POST, item.getSocialNetwork());
            }
        }
    }

    /**
     * Chooses the item subtype from the network and fills it from the server item and the feed's
     * definition.
     */
    private static SocialItemInFeed createItemInFeed(ServerSocialItem item, SocialFeed feed) {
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
        }
        itemInFeed.copyFrom(item, feed.getFeedDef(), false);

        return itemInFeed;
    }

    /**
     * socialType "all" and "favorite" scan every feed, with "favorite" keeping only favorites;
     * "feed" needs a registered feedId; any other value gives an empty collection. Items are
     * gathered while the lock is held.
     */
    public Collection<SocialItemInFeed> getSocialItems(String socialType, String feedId, DateTime startTime, DateTime endTime) {
        Collection<SocialItemInFeed> socialItems = new ArrayList<>();
        synchronized (_feeds) {
            Collection<SocialFeed> feeds = null;
            if ("all".equals(socialType) || "favorite".equals(socialType)) {
                feeds = _feeds.values();
            } else if ("feed".equals(socialType) && feedId != null) {
                SocialFeed feed = _feeds.get(feedId);
                if (feed != null) {
                    feeds = new ArrayList<>();
                    feeds.add(feed);
                }
            }

            if (feeds != null) {
                for (SocialFeed feed : feeds) {
                    socialItems.addAll(filter(feed.getItems(), startTime, endTime, "favorite".equals(socialType)));
                }
            }
        }
        return socialItems;
    }

    /**
     * The feed's items as SDK items; an unknown feed gives an empty list.
     */
    public List<SocialItem> getSocialItems(String feedId) {
        List<SocialItem> socialItems = new ArrayList<>();
        // No time bounds are passed, so every item of the feed is converted.
        for (SocialItemInFeed item : getSocialItems("feed", feedId, null, null)) {
            socialItems.add(item.toSocialItem());
        }
        return socialItems;
    }

    /**
     * Keeps items created in [startTime, endTime): the start is inclusive, the end exclusive, and
     * a null bound is open. Example: with start 10:00 and end 11:00, an item created at 10:00 is
     * kept and one created at 11:00 is dropped.
     */
    private static Collection<SocialItemInFeed> filter(Collection<SocialItemInFeed> items, DateTime startTime, DateTime endTime, boolean onlyFavorites) {
        Collection<SocialItemInFeed> filteredItems = new ArrayList<>();
        for (SocialItemInFeed item : items) {
            DateTime createdTime = item.getCreatedTime();
            if ((startTime != null && createdTime.isBefore(startTime)) ||
                    (endTime != null && (createdTime.isEqual(endTime) || createdTime.isAfter(endTime)))||
                    (onlyFavorites && !item.isFavorite())) {
                continue;
            }
            filteredItems.add(item);
        }
        return filteredItems;
    }

    /**
     * Returns false only when a main image URL exists and fails to download; a failed user image
     * is logged and ignored. Yelp has no main image, and a network with no case here downloads
     * nothing and returns true.
     */
    private boolean downloadSocialItemResources(ServerSocialItem item) {
        String remoteResourcePath = null;
        String remoteUserImagePath = null;

        switch (item.getSocialNetwork()) {
            case Twitter:
                ServerTwitterItem twitterItem = (ServerTwitterItem) item;
                List<TwitterMedia> media = twitterItem.getMedia();
                if (media != null && !media.isEmpty()) {
                    TwitterMedia twitterMedia = media.get(0);
                    if (twitterMedia != null) {
                        remoteResourcePath = twitterMedia.getMediaUrlHttps();
                    }
                }

                TwitterUser twitterUser = twitterItem.getUser();
                if (twitterUser != null) {
                    remoteUserImagePath = twitterUser.getProfileImageHttps();
                }
                break;
            case Instagram:
                ServerInstagramItem instagramItem = (ServerInstagramItem) item;
                if ("video".equals(instagramItem.getPostType())) {
                    remoteResourcePath = instagramItem.getVideos().getStandardResolution().getUrl();
                } else {
                    remoteResourcePath = instagramItem.getImages().getStandardResolution().getUrl();
                }

                InstagramUser instagramUser = instagramItem.getUser();
                if (instagramUser != null) {
                    remoteUserImagePath = instagramUser.getProfilePicture();
                }
                break;
            case Facebook:
                ServerFacebookItem facebookItem = (ServerFacebookItem) item;
                remoteResourcePath = facebookItem.getPicture();

                FacebookUser facebookUser = facebookItem.getUser();
                if (facebookUser != null) {
                    remoteUserImagePath = facebookUser.getProfileImageHttps();
                }
                break;
            case Yelp:
                ServerYelpItem yelpItem = (ServerYelpItem) item;

                YelpUser yelpUser = yelpItem.getUser();
                if (yelpUser != null) {
                    remoteUserImagePath = yelpUser.getProfileImageUrl();
                }
                break;
        }

        if (remoteResourcePath != null && !remoteResourcePath.isEmpty()) {
            if (!downloadImage(item, remoteResourcePath)) {
                // Image failed to download, don't cache this item.
                return false;
            }
        }

        if (remoteUserImagePath != null && !remoteUserImagePath.isEmpty()) {
            downloadUserImage(item, remoteUserImagePath);
        }

        return true;
    }

    /**
     * On success stores the downloaded file's path on the item; a null resource or a
     * DownloadException gives false.
     */
    private boolean downloadImage(ServerSocialItem item, String remotePath) {
        boolean downloaded = true;
        try {
            Resource resource = _downloadService.get(remotePath, 300);
            if (resource != null) {
                item.setImageLocalPath(resource.getFilePath());
            } else {
                _log.error("Resource was null. Remote path: '%s'.", remotePath);
                downloaded = false;
            }
        } catch (DownloadException e) {
            _log.warn("Image from '%s' failed to download with reason '%s'.", remotePath, e.getReason().toString());
            downloaded = false;
        }

        return downloaded;
    }

    /**
     * Unlike downloadImage, a failure here never rejects the item: it is only logged, and the
     * item's user image path is left as it was.
     */
    private void downloadUserImage(ServerSocialItem item, String remotePath) {
        try {
            Resource resource = _downloadService.get(remotePath, 20);
            if (resource != null) {
                item.setUserImageLocalPath(resource.getFilePath());
            } else {
                _log.error("Resource was null. Remote path: '%s'.", remotePath);
            }
        } catch (DownloadException e) {
            _log.warn("User image from '%s' failed to download with reason '%s'.", remotePath, e.getReason().toString());
        }
    }

    /**
     * Maps each network to its alert icon path, and returns null for any network not listed.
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

    /**
     * Reports two values: the number of registered feeds and the total number of items held in
     * memory across them.
     */
    private class ValueMetricProvider implements IValueMetricProvider {

        @Override
        public List<ValueMetric> getValues() {
            List<ValueMetric> metrics = new ArrayList<>();
            metrics.add(new ValueMetric(MetricCategory.Social, "SocialFeeds", _feeds.size()));
            int count = 0;
            for (SocialFeed feed : _feeds.values()) {
                count += feed.getItems().size();
            }
            metrics.add(new ValueMetric(MetricCategory.Social, "SocialItemsInMemory", count));
            return metrics;
        }
    }

    /**
     * Outcome of matching one item against one feed; only Ok lets the item be shown in that feed.
     */
    private enum SocialItemToFeedMatch {
        Ok,
        NotApproved,
        Profane
    }
}
