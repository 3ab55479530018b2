package com.torsara.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torsara.player.host.PlayerHost;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * Web page and Web SDK apps, zoning layouts and social feeds, run through the player. The system
 * WebView loads nothing here, so the test acts as the page: it reports the load finished through
 * the view's client and talks over the bridge object the player attached; the player's answers
 * are the scripts it evaluates, which its bridge sender logs.
 */
public class WebJobsTest extends PlayerTestBase {

    /**
     * %1$s is the app id; the asset id becomes "%1$s-asset". %2$s is extra app fields ending in a
     * comma, or empty. %3$s is extra asset fields starting with a comma. Every asset's Value
     * points at page.html.
     */
    private static final String APP = "{\"Id\":\"%1$s-1\",\"AppId\":\"%1$s\",\"Name\":\"%1$s\",\"AppVersion\":1,%2$s"
            + "\"AppScheduling\":{\"PlaySetting\":{\"PlayType\":\"Duration\",\"Value\":60},\"AverageRoundTimeInSeconds\":60,"
            + "\"UsesAvgRoundTime\":true,\"CanWorkOffline\":true,\"ReloadSingleAsset\":false},"
            + "\"Assets\":[{\"Id\":\"%1$s-asset\",\"Value\":\"{\\\"Url\\\":\\\"${backend}/page.html\\\",\\\"Color\\\":\\\"red\\\"}\","
            + "\"Duration\":30,\"Order\":0%3$s}],\"Themes\":[],\"Feeds\":[],"
            + "\"Triggers\":[{\"TriggerType\":\"TimePercentage\",\"Percentage\":50}]}";

    private MainActivity _activity;

    @Test
    public void webSdkPageTalksOverTheBridgeAndHandsOverToAWebPage() throws Exception {
        // The second app has no AppUrl, so it is shown through its asset's page.html.
        start("", app("sdk", "\"AppUrl\":\"${backend}/sdk.html\",", "") + "," + app("webpage", "", ""));

        WebView sdk = loadedView("/sdk.html");
        // A page is driven only after loadedView has reported its load as finished.
        send(sdk, "_epBridge", "{\"service\":\"app\",\"action\":\"start\",\"token\":\"s1\"}");
        // Once on screen the page gets its start token back.
        assertTrue(waitForLog("Sending to _epBridgeReceive: {\"token\":\"s1\"}", 30000));
        // The view becomes visible only after the start answer, so it is waited for separately.
        assertTrue(PlayerHost.pump(5000, () -> sdk.getVisibility() == View.VISIBLE));

        send(sdk, "_epBridge", "{\"service\":\"app\",\"action\":\"get-asset\",\"token\":\"a1\"}");
        // "sdk-asset" comes from the APP format's "%1$s-asset".
        assertTrue(waitForLog("{\"token\":\"a1\",\"payload\":{\"id\":\"sdk-asset\",\"value\":{\"Url\":", 5000));
        // Without a ProofOfPlayReceiptUrl setting the play is not recorded, but still answered.
        send(sdk, "_epBridge", "{\"service\":\"play\",\"action\":\"report\",\"token\":\"p1\",\"payload\":{\"assetId\":\"sdk-asset\"}}");
        assertTrue(waitForLog("{\"token\":\"p1\",\"payload\":null}", 5000));
        send(sdk, "_epBridge", "{\"service\":\"app\",\"action\":\"fly\",\"token\":\"b1\"}");
        assertTrue(waitForLog("{\"token\":\"b1\",\"error\":\"Unknown request 'app/fly'.\"}", 5000));

        // The plain page of the next app loads meanwhile; when the SDK page finishes, it is told
        // to destroy and the web page app comes on screen.
        WebView page = loadedView("/page.html");
        // A finish carries no token and gets no answer; the destroy event shows that it was
        // handled.
        send(sdk, "_epBridge", "{\"service\":\"app\",\"action\":\"finish\"}");
        assertTrue(waitForLog("{\"service\":\"event\",\"action\":\"destroy\"}", 30000));
        assertTrue(PlayerHost.pump(30000, () -> page.getVisibility() == View.VISIBLE));
    }

    @Test
    public void zoningHostShowsTheZonedAppWithItsBannerAndTicker() throws Exception {
        // The banner theme's Value is a JSON string; the reply below must carry it as an object,
        // {"Color":"blue"}.
        start(",\"Zoning\":{\"Url\":\"${backend}/zoning.html\",\"Ticker\":{\"App\":{\"AppId\":\"clock\"},"
                + "\"Layout\":{\"Outside\":true,\"Position\":\"Bottom\"}},\"Banner\":{\"Layout\":{\"Position\":\"Right\"},"
                + "\"Apps\":[{\"App\":{\"AppId\":\"logo\",\"Asset\":{\"Id\":\"logo-asset\",\"Theme\":{\"Value\":\"{\\\"Color\\\":\\\"blue\\\"}\"}}},"
                + "\"Layout\":{\"Hidden\":\"false\",\"Position\":0}}]}}",
                app("zoned", "\"AppUrl\":\"${backend}/zoned.html\",", ""));

        WebView host = loadedView("/zoning.html");
        send(host, "_epZoningBridge", "{\"Action\":\"fly\"}");
        assertTrue(waitForLog("Unknown action 'fly'. Ignoring message.", 5000));
        send(host, "_epZoningBridge", "{\"Action\":\"get-initial-data\",\"Token\":\"r1\"}");
        String reply = awaitLog("{\"Action\":\"get-initial-data-response\",\"Token\":\"r1\"", 30000);
        assertTrue(reply, reply.contains("\"AppId\":\"clock\"") && reply.contains("\"Theme\":{\"Color\":\"blue\"}") && reply.contains("/zoned.html"));
        // The match is lazy, so it captures the first Token after "Main", which is the zoned
        // page's token and not a banner's or the ticker's.
        Matcher main = Pattern.compile("\"Main\":\\{.*?\"Token\":\"([^\"]+)\"").matcher(reply);
        assertTrue(reply, main.find());
        String pageToken = main.group(1);

        // The host reports the page ready by its token before the player moves to it.
        send(host, "_epZoningBridge", "{\"Action\":\"app-prepared\",\"Payload\":{\"Token\":\"" + pageToken + "\"}}");
        assertTrue(waitForLog("Transitioning (none) to page '" + pageToken + "'.", 30000));
        assertTrue(waitForLog("Switched to app 'zoned'.", 10000));
        // When the page finishes, the host is told to drop it and to prepare the app's next page.
        send(host, "_epZoningBridge", "{\"Action\":\"finish\",\"Payload\":{\"Token\":\"" + pageToken + "\"}}");
        assertTrue(waitForLog("{\"Action\":\"dispose\",\"Payload\":{\"Token\":\"" + pageToken + "\"}}", 10000));
        assertTrue(waitForLog("{\"Action\":\"prepare\",\"Payload\":{\"Token\":", 10000));
    }

    @Test
    public void socialItemFromTheQueueReachesTheSocialAppsPage() throws Exception {
        // A one-byte file is enough for the avatar URL in the social item to be served.
        Files.write(new File(_folder.getRoot(), "avatar.png").toPath(), new byte[] { 1 });
        start("", app("social", "\"AppUrl\":\"${backend}/social.html\",", ",\"Feeds\":[{\"Id\":\"feed-1\","
                + "\"SocialNetwork\":\"Twitter\",\"IsActive\":true,\"ProfanityLevel\":\"Off\"}]"));

        // The feed is requested from the backend; the items come later over the queue.
        assertTrue(PlayerHost.pump(30000, () -> _backend.getRequests().contains("POST feeds")));
        // Only the first posted body is read, so the feeds request must be the only POST so far.
        String request = new String(Files.readAllBytes(new File(_folder.getRoot(), "posted").listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(request, request.contains("\"feedIds\":[\"feed-1\"]") && request.contains(PlayerHost.EDU_ID));

        // An unknown ActionType is rejected and logged, and no item is added.
        _queue.send("player", "{\"RoutingKey\":\"feed-1.New.SocialCMS\",\"Body\":{\"ActionType\":\"Bogus\",\"SocialFeedId\":\"feed-1\"}}");
        assertTrue(waitForLog("is not a valid social item message", 30000));
        // CreatedTime uses the /Date(milliseconds)/ form.
        _queue.send("player", "{\"RoutingKey\":\"feed-1.New.SocialCMS\",\"Body\":{\"ActionType\":\"New\",\"SocialFeedId\":\"feed-1\","
                + "\"SocialItem\":{\"SocialNetwork\":\"Twitter\",\"Id\":\"tw-1\",\"SocialItemId\":\"tw-1\",\"Text\":\"Hello\","
                + "\"CreatedTime\":\"/Date(1700000000000)/\",\"ProfanityCount\":0,\"ProfaneWords\":[],\"ApprovedFeedIds\":[],"
                + "\"TwitterUser\":{\"Name\":\"Ann\",\"ProfileImageHttps\":\"" + _backend.getUrl() + "avatar.png\"}}}}");

        // With an item the social app plays; its page gets the item.
        WebView page = loadedView("/social.html");
        send(page, "_epBridge", "{\"service\":\"app\",\"action\":\"start\",\"token\":\"s1\"}");
        send(page, "_epBridge", "{\"service\":\"social\",\"action\":\"get-items\",\"token\":\"g1\"}");
        String items = awaitLog("{\"token\":\"g1\",\"payload\":[{", 30000);
        assertTrue(items, items != null && items.contains("\"id\":\"tw-1\""));
        // A new post also raises the social alert.
        assertTrue(waitForLog("New post", 10000));
    }

    private static String app(String id, String fields, String assetFields) {
        return String.format(APP, id, fields, assetFields);
    }

    /**
     * zoning is empty or starts with a comma, since it follows EduSettings directly.
     */
    private void start(String zoning, String apps) throws Exception {
        String schedule = "{\"Success\":true,\"Result\":{\"Language\":\"English\",\"Locale\":\"en-us\","
                + "\"ProfanityFilterLevel\":\"Off\",\"EduSettings\":[]" + zoning + ",\"AppInstanceResponses\":[" + apps + "]}}";
        Files.write(new File(_folder.getRoot(), "schedule.json").toPath(), schedule.getBytes(StandardCharsets.UTF_8));
        _activity = _host.start(false);
    }

    /**
     * Waits for the player to load the URL in a system web view, then finishes the load as the
     * browser would.
     */
    private WebView loadedView(String path) {
        // A one-element array lets the lambda hand the found view out, because captured locals
        // must be effectively final.
        WebView[] found = new WebView[1];
        assertTrue("No view loaded " + path, PlayerHost.pump(60000, () -> (found[0] = findView(_activity.getWindow().getDecorView(), path)) != null));
        WebView view = found[0];
        // The WebView loads nothing here, so the finished load is reported by hand.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        return view;
    }

    private static WebView findView(View view, String path) {
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            // Returns the first match in depth-first order; later matches are not seen.
            return url != null && url.endsWith(path) ? (WebView) view : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findView(((ViewGroup) view).getChildAt(i), path);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The page calls bridge.send(json) on the object the player attached under that name. */
    private static void send(WebView view, String bridgeName, String json) throws Exception {
        // Waits up to five seconds for the player to attach the named bridge.
        assertTrue(PlayerHost.pump(5000, () -> shadowOf(view).getJavascriptInterface(bridgeName) != null));
        Object bridge = shadowOf(view).getJavascriptInterface(bridgeName);
        Method send = bridge.getClass().getMethod("send", String.class);
        send.setAccessible(true);
        send.invoke(bridge, json);
    }

    /** The first log line that contains the text, waited for up to the given time; null if none. */
    private static String awaitLog(String text, long millis) {
        // The result is ignored; the lookup below returns null when the text never appeared.
        waitForLog(text, millis);
        return ShadowLog.getLogs().stream().map(log -> log.msg).filter(msg -> msg != null && msg.contains(text)).findFirst().orElse(null);
    }
}
