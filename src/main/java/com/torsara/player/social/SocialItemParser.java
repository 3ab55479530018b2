/*
 * Turns JSON text into social item messages and per-feed items, picking the concrete model class
 * from each item's "SocialNetwork" value. toSocialItemMessage reads "ActionType", then builds
 * either a delete message holding only an item ID or an add/update message holding a deserialized
 * item with its match reasons; either kind must then carry at least one feed ID. Items not from
 * the CMS have their text fields filtered through the character set, and Twitter text is also
 * unescaped. Parse failures are logged and turned into null results rather than thrown to the
 * caller.
 */
package com.torsara.player.social;

import com.torsara.common.util.settings.Settings;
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
import com.torsara.player.social.model.SocialItemMatchReason;
import com.torsara.player.social.model.TwitterItemInFeed;
import com.torsara.player.social.model.YelpItemInFeed;
import com.torsara.player.util.settings.CharSet;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.social.SocialNetwork;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * All fields are final and set once in the constructor, and the parse methods keep their working
 * state in locals, so one shared instance serves every caller.
 */
@Singleton
public class SocialItemParser {

    /**
     * Class constructor.
     * @param settings Settings provider.
     * @param objectMapper JSON object mapper.
     * @param log Log.
     */
    @Inject
    public SocialItemParser(Settings settings, ObjectMapper objectMapper, ILog log) {
        // The CharSet built from the settings decides which characters purify keeps.
        _charSet = new CharSet(settings);
        _objectMapper = objectMapper;
        _log = log.getSubLog(this);
    }

    /**
     * Converts a JSON message into a {@link SocialItemMessage} object.
     * @param json JSON message.
     * @param isCMS Is message from CMS.
     * @return {@link SocialItemMessage} object or {@code null}
     */
    public SocialItemMessage toSocialItemMessage(String json, boolean isCMS) {

        // Stays null on every failure path; a single check at the end logs all rejected messages.
        SocialItemMessage result = null;

        try {

            JsonNode messageRoot = _objectMapper.readTree(json);
            // A missing "ActionType" makes get return null and asText throw, and an unknown name
            // makes valueOf throw; both end in the catch below with a null result.
            SocialActionType actionType = SocialActionType.valueOf(messageRoot.get("ActionType").asText());

            switch (actionType) {

                case Delete:
                    // delete action type carries only the item ID: {"SocialItemId":"abc@def"}
                    JsonNode idNode = messageRoot.get("SocialItemId");
                    // A missing or JSON-null ID leaves result null, so the message is rejected and
                    // logged below.
                    if (idNode != null && !idNode.isNull()) {
                        result = new SocialItemMessage(actionType, idNode.asText());
                    }
                    break;

                default:
                    // path never returns null, so an absent "SocialItem" yields a missing node
                    // that passes this check and then throws inside toServerSocialItem, ending in
                    // the catch.
                    JsonNode itemNode = messageRoot.path("SocialItem");
                    if (itemNode != null && !itemNode.isNull()) {
                        ServerSocialItem item = toServerSocialItem(itemNode);
                        if (item != null) {
                            // CMS messages keep their strings exactly as sent.
                            if (!isCMS) {
                                // remove characters not allowed by the character set:
                                purifyStrings(item);
                            }

                            // Match reasons are attached even when the list is empty.
                            List<SocialItemMatchReason> matchReasons = getMatchReasons(messageRoot);
                            item.setMatchReasons(matchReasons);

                            result = new SocialItemMessage(actionType, item);
                        }

                    }
                    break;
            }

            // Feed IDs are checked only after a message was built, so delete and add/update
            // messages both need them.
            if (result != null) {
                // Either "SocialFeedIds" or "SocialFeedId"
                List<String> feedIds = getMatchedFeedIds(messageRoot);
                // An otherwise valid item is still rejected when no feed ID can be read.
                if (feedIds.isEmpty()) {
                    _log.error("JSON does not contain a valid 'SocialFeedId' or 'SocialFeedIds' property.");
                    result = null;
                } else {
                    result.setFeedIds(feedIds);
                }
            }
        }
        catch (Exception e) {
            // Catches exceptions from readTree, valueOf and missing properties alike, so callers
            // only ever see null.
            _log.exception(e, "toSocialItemMessage");
            result = null;
        }

        if (result == null) {
            // Logs the raw JSON for every null outcome, so a missing feed ID is logged twice: once
            // above and once here.
            _log.error("JSON '%s' is not a valid social item message.", json);
        }

        return result;
    }

    /**
     * Picks the model class from "SocialNetwork"; an unknown name throws from valueOf into the
     * caller's catch, while a network without a case returns null.
     */
    private ServerSocialItem toServerSocialItem(JsonNode itemNode) {
        // get the network from the item node
        SocialNetwork network = SocialNetwork.valueOf(itemNode.get("SocialNetwork").asText());

        ServerSocialItem item = null;
        switch (network) {
            case Twitter:
                item = getObjectFromJson(itemNode, ServerTwitterItem.class);
                break;
            case Instagram:
                item = getObjectFromJson(itemNode, ServerInstagramItem.class);
                break;
            case Facebook:
                item = getObjectFromJson(itemNode, ServerFacebookItem.class);
                break;
            case Yelp:
                item = getObjectFromJson(itemNode, ServerYelpItem.class);
                break;
            case Slack:
                item = getObjectFromJson(itemNode, ServerSlackItem.class);
                break;
            default:
                break;
        }

        // skip this message if post type is "video" and all the video data is missing
        if (item != null && item.getSocialNetwork() == SocialNetwork.Instagram) {
            // The cast holds because the Instagram case deserialized into ServerInstagramItem; a
            // video post with a null video list returns null, which rejects the whole message.
            ServerInstagramItem instagramItem = (ServerInstagramItem) item;
            if ("video".equalsIgnoreCase(instagramItem.getPostType()) && instagramItem.getVideos() == null) {
                item = null;
            }
        }

        return item;
    }

    /**
     * The singular "SocialFeedId" wins: {"SocialFeedId":"a","SocialFeedIds":["b","c"]} gives
     * ["a"]. The array is read only when the singular is absent or null, and a non-array value
     * gives an empty list.
     */
    private static List<String> getMatchedFeedIds(JsonNode message) {
        List<String> result = new ArrayList<>();

        JsonNode idNode = message.get("SocialFeedId");
        if (idNode != null && !idNode.isNull()) {
            result.add(idNode.asText());
        }
        else {
            // Ensure SocialFeedIds is not null and IS an array node
            JsonNode idArrayNode = message.get("SocialFeedIds");
            if (idArrayNode != null && !idArrayNode.isNull() && idArrayNode.isArray()) {
                for (JsonNode id : idArrayNode) {
                    result.add(id.asText());
                }
            }
        }
        return result;
    }

    private List<SocialItemMatchReason> getMatchReasons(JsonNode message) {

        List<SocialItemMatchReason> result = new ArrayList<>();

        JsonNode reasonsNode = message.get("MatchReasons");

        if (reasonsNode != null && !reasonsNode.isNull() && reasonsNode.isArray()) {

            for (JsonNode reasonNode : reasonsNode) {
                // An entry that fails to deserialize is logged and skipped, so one bad reason does
                // not reject the message.
                SocialItemMatchReason reason = getObjectFromJson(reasonNode, SocialItemMatchReason.class);
                if (reason != null) {
                    result.add(reason);
                }
            }
        }

        return result;
    }

    /**
     * Converts a JSON message into a {@link SocialItemInFeed} object.
     * @param json JSON message.
     * @return {@link SocialItemInFeed} object or {@code null}
     */
    public SocialItemInFeed toSocialItemInFeed(String json) {

        // Unlike toSocialItemMessage, no character filtering or match reasons are applied here;
        // any exception is logged and null returned.
        SocialItemInFeed result = null;

        try {
            JsonNode itemNode = _objectMapper.readTree(json);
            if (itemNode != null && !itemNode.isNull()) {
                // get the network from the item node
                SocialNetwork network = SocialNetwork.valueOf(itemNode.get("SocialNetwork").asText());
                switch (network) {
                    case Twitter:
                        result = getObjectFromJson(itemNode, TwitterItemInFeed.class);
                        break;
                    case Instagram:
                        result = getObjectFromJson(itemNode, InstagramItemInFeed.class);
                        break;
                    case Facebook:
                        result = getObjectFromJson(itemNode, FacebookItemInFeed.class);
                        break;
                    case Yelp:
                        result = getObjectFromJson(itemNode, YelpItemInFeed.class);
                        break;
                    case Slack:
                        result = getObjectFromJson(itemNode, SlackItemInFeed.class);
                        break;
                    default:
                        break;
                }
            }
        }
        catch (Exception e) {
            _log.exception(e, "toSocialItemInFeed");
        }

        if (result == null) {
            _log.error("JSON '%s' does not match the 'SocialItemInFeed' class.", json);
        }

        return result;
    }

    /**
     * Deserialization errors are logged and turned into null, so callers test for null instead of
     * catching.
     */
    private <T> T getObjectFromJson(TreeNode json, Class<T> objType) {
        T result;
        try {
            result = _objectMapper.treeToValue(json, objType);
        }
        catch (Exception e) {
            _log.exception(e, "getObjectFromJson");
            result = null;
        }
        return result;
    }

    /**
     * Mutates the item in place; Slack items fall to the default case unchanged.
     */
    private void purifyStrings(ServerSocialItem item) {

        // One try covers every field, so an exception such as a null user or caption object stops
        // the fields after it from being filtered, while the message itself still goes through.
        try {
            switch (item.getSocialNetwork()) {
                case Twitter:
                    ServerTwitterItem tw = (ServerTwitterItem) item;
                    // A null user object throws here and skips the text filtering that follows.
                    String user = tw.getUser().getDisplayName();
                    if (user != null)
                        tw.getUser().setDisplayName(purify(user));

                    String text = tw.getText();
                    if (text != null) {
                        // Line breaks become spaces before HTML entities are unescaped, so "a\r\nb
                        // &amp; c" turns into "a b & c" before the character filter runs.
                        text = StringEscapeUtils.unescapeHtml4(NewLinesPattern.matcher(text).replaceAll(" "));
                        tw.setText(purify(text));
                    }
                    break;

                case Instagram:
                    ServerInstagramItem ig = (ServerInstagramItem) item;
                    // A null caption object throws here, leaving the user name unfiltered.
                    String caption = ig.getCaption().getText();
                    if (caption != null)
                        ig.getCaption().setText(purify(caption));
                    String instagramUser = ig.getUser().getUserName();
                    if (instagramUser != null)
                        ig.getUser().setUserName(purify(instagramUser));
                    break;

                case Facebook:
                    ServerFacebookItem fb = (ServerFacebookItem) item;
                    String facebookUser = fb.getUser().getUsername();
                    if (facebookUser != null)
                        fb.getUser().setUsername(purify(facebookUser));
                    String message = fb.getMessage();
                    if (message != null)
                        fb.setMessage(purify(message));
                    break;

                case Yelp:
                    ServerYelpItem yelp = (ServerYelpItem) item;
                    String yelpUser = yelp.getUser().getName();
                    if (yelpUser != null)
                        yelp.getUser().setName(purify(yelpUser));
                    String reviewText = yelp.getReviewText();
                    if (reviewText != null) {
                        yelp.setReviewText(purify(reviewText));
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            _log.exception(e, "purifyStrings");
        }
    }

    private String purify(String source) {
        // Capacity equals the source length because filtering only removes characters.
        StringBuilder builder = new StringBuilder(source.length());
        for (int i = 0; i < source.length(); i++) {
            // Tests each UTF-16 unit on its own, so the two halves of a surrogate pair are checked
            // separately.
            int ch = source.charAt(i);
            // Dropped characters leave no gap: if 'é' were disallowed, "héllo" would become
            // "hllo".
            if (_charSet.IsAllowed(ch)) {
                builder.append((char)ch);
            }
        }
        return builder.toString();
    }

    /**
     * CRLF is listed before lone CR and LF so it matches first and becomes one space instead of
     * two.
     */
    private static final Pattern NewLinesPattern = Pattern.compile("\\r\\n|\\r|\\n"); // Compile Regex once
    private final CharSet _charSet;
    private final ObjectMapper _objectMapper;
    private final ILog _log;

} // class
