/*
 * Builds AppDefinition objects from AppDefinitionData and serves IAppFinder lookups against the
 * current AppSchedule. create turns each asset's data into an Asset. It resolves the theme, parses
 * the value and converts the schedule, then builds a JSON object node of the whole asset.
 * setSchedule installs a schedule and rebuilds an asset-id index under one lock, and both lookups
 * read under that same lock. setSchedule must run before any lookup, because until then both
 * fields are null.
 */
package com.torsara.player.hosting.launcher;

import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.AssetData;
import com.torsara.player.hosting.launcher.data.AssetScheduleData;
import com.torsara.player.hosting.launcher.data.ThemeData;
import com.torsara.player.hosting.launcher.data.TimeRangeData;
import com.torsara.player.util.DataTypeUtils;
import com.torsara.sdk.interfaces.IAssetPlayCounter;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.asset.AssetSchedule;
import com.torsara.sdk.model.asset.TimeRange;
import com.torsara.sdk.model.social.SocialFeedDefinition;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AppUtils implements IAppFinder {

    private final ObjectMapper _mapper;
    /**
     * Guards _schedule and _assetIdToApp together, so a lookup never pairs a new schedule with the
     * index of the old one.
     */
    private final Object _lock;
    private AppSchedule _schedule;
    private Map<String, IAppInfo> _assetIdToApp;

    @Inject
    public AppUtils(ObjectMapper mapper){
        _mapper = mapper;
        _lock = new Object();
    }

    @Override
    public IAppInfo findByUrl(String appUrl) {
        synchronized (_lock) {
            // Linear scan that returns a fresh AppInfo for the first app whose URL matches, or
            // null. appUrl must not be null because equals is called on it.
            for (AppDefinition app : _schedule.getApps()) {
                if (appUrl.equals(app.getAppUrl()))
                    return new AppInfo(app);
            }
            return null;
        }
    }

    @Override
    public IAppInfo findByAsset(String assetId) {
        synchronized (_lock) {
            return _assetIdToApp.get(assetId);
        }
    }

    public void setSchedule(AppSchedule schedule){
        synchronized (_lock) {
            _schedule = schedule;
            // The index is replaced, not cleared. If two apps list the same asset id, the app that
            // comes later in getApps wins.
            _assetIdToApp = new HashMap<String, IAppInfo>();
            for (AppDefinition app : _schedule.getApps()){
                for (Asset asset : app.getAssets()){
                    _assetIdToApp.put(asset.getId(), new AppInfo(app));
                }
            }
        }
    }

    public AppDefinition create(AppDefinitionData data, IAssetPlayCounter assetPlayCounter) {
        return new AppDefinition(data, toAssets(data, assetPlayCounter));
    }

    private List<Asset> toAssets(AppDefinitionData data, IAssetPlayCounter assetPlayCounter) {
        Map<String, JsonNode> themes = toThemes(data.getThemes());
        List<Asset> assets = new ArrayList<>();

        for (AssetData assetData : data.getAssets()){
            int order = assetData.Order;
            int duration = assetData.Duration;
            AssetSchedule schedule = toSchedule(assetData.Schedule);
            // A missing or unknown ThemeId gives an empty object, so the node always has a Theme
            // key.
            JsonNode theme = themes.get(assetData.ThemeId);
            if (theme == null)
                theme = _mapper.createObjectNode();
            JsonNode value = toJsonNode(assetData.Value);
            List<SocialFeedDefinition> feeds = assetData.Feeds;
            ObjectNode objectNode = toObjectNode(order, duration, schedule, theme, value);
            addFeedsToNode(feeds, objectNode);
            // The play counter's value for this asset id is handed to the Asset at build time.
            Asset asset = new Asset(assetData.Id, order, duration, schedule, theme, objectNode, value, assetPlayCounter.get(assetData.Id));
            asset.setFeeds(feeds);
            assets.add(asset);
        }

        return assets;
    }

    private Map<String, JsonNode> toThemes(List<ThemeData> themeDatas) {
        Map<String, JsonNode> themes = new HashMap<String, JsonNode>();
        // If theme ids repeat, the later theme replaces the earlier one.
        for (ThemeData themeData : themeDatas) {
            themes.put(themeData.Id, toJsonNode(themeData.Value));
        }
        return themes;
    }

    private static AssetSchedule toSchedule(AssetScheduleData scheduleData){
        // Null schedule data gives a null AssetSchedule, and addScheduleToNode then writes no
        // schedule keys at all.
        return scheduleData == null
                ? null
                : new AssetSchedule(
                scheduleData.ActiveDays,
                scheduleData.ActivationDate,
                scheduleData.ExpirationDate,
                scheduleData.ExpirationCount,
                toPlayTimes(scheduleData.PlayTimes),
                scheduleData.IsPriority,
                scheduleData.Recurrence);
    }

    private static List<TimeRange> toPlayTimes(List<TimeRangeData> playTimeDatas) {
        List<TimeRange> playTimes = new ArrayList<>();
        // PlayTimes is iterated directly, so it must be non-null whenever a schedule is present.
        for (TimeRangeData playTime : playTimeDatas){
            playTimes.add(new TimeRange(playTime.StartTime, playTime.EndTime));
        }
        return playTimes;
    }

    @SuppressWarnings("ConstantConditions")
    public ObjectNode toObjectNode(int order, int duration, AssetSchedule schedule, JsonNode theme, JsonNode value) {
        ObjectNode node = _mapper.createObjectNode();
        node.put("Order", order);
        node.put("Duration", duration);
        node.put("Theme", theme);
        node.put("Asset", value.deepCopy());
        addScheduleToNode(schedule, node);
        return node;
    }

    private void addScheduleToNode(AssetSchedule schedule, ObjectNode node) {
        if (schedule != null) {
            node.put("ActivationDate", DataTypeUtils.toString(schedule.getActivationDate()));
            node.put("ExpirationDate", DataTypeUtils.toString(schedule.getExpirationDate()));
            node.put("ExpirationCount", schedule.getExpirationCount());
            node.put("IsPriority", schedule.isPriority());
            node.put("Recurrence", schedule.getRecurrence());

            // Active days are copied and sorted so that equal schedules give equal nodes. JSON
            // array equality depends on order, and AssetComparer compares these nodes.
            ArrayNode activeDays = node.putArray("ActiveDays");
            List<String> scheduleActiveDays  = new ArrayList<>(schedule.getActiveDays());
            Collections.sort(scheduleActiveDays);
            for (String activeDay : scheduleActiveDays) {
                activeDays.add(activeDay);
            }

            ArrayNode playTimes = node.putArray("PlayTimes");
            // Play times are sorted by start time for the same reason. For example, ranges that
            // start at 14:00 and at 09:00 are written as 09:00 first, then 14:00.
            List<TimeRange> schedulePlayTimes = getPlayTimes(schedule);
            for (TimeRange playTime : schedulePlayTimes) {
                ObjectNode playTimeNode = _mapper.createObjectNode();
                playTimeNode.put("StartTime", DataTypeUtils.toString(playTime.getStartTime()));
                playTimeNode.put("EndTime", DataTypeUtils.toString(playTime.getEndTime()));
                playTimes.add(playTimeNode);
            }
        }
    }

    private static List<TimeRange> getPlayTimes(AssetSchedule schedule){
        // Sorts a copy, so the schedule's own list is left in its original order.
        List<TimeRange> playTimes = new ArrayList<>(schedule.getPlayTimes());
        Collections.sort(playTimes, new Comparator<TimeRange>() {
            @Override
            public int compare(TimeRange tr1, TimeRange tr2) {
                return tr1.getStartTime().compareTo(tr2.getStartTime());
            }
        });
        return playTimes;
    }

    private void addFeedsToNode(List<SocialFeedDefinition> feeds, ObjectNode node) {
        // A null or empty feed list adds no Feeds key at all, so the node differs from one that
        // has an empty Feeds array.
        if (feeds == null || feeds.isEmpty())
            return;

        ArrayNode feedsNode = node.putArray("Feeds");
        for (SocialFeedDefinition feed : feeds) {
            JsonNode feedNode = toObjectNode(feed);
            // A feed that cannot be turned into an object node is skipped rather than added as
            // null.
            if (feedNode != null)
                feedsNode.add(feedNode);
        }
    }

    private JsonNode toJsonNode(String value) {
        JsonNode node;
        try{
            // Any parse failure gives an empty object node instead of throwing.
            node = _mapper.readTree(value);
        }
        catch(Exception e){
            node = _mapper.createObjectNode();
        }
        return node;
    }

    private ObjectNode toObjectNode(Object data) {
        ObjectNode node = null;
        try{
            // If the data serialises to something other than a JSON object, the failed cast is
            // caught and null is returned.
            node = (ObjectNode)_mapper.valueToTree(data);
        }
        catch(Exception e){}
        return node;
    }

}
