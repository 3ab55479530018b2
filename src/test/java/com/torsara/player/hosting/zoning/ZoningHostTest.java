/*
 * Checks that a zoning host answers a page's "get-initial-data" bridge message with the zones it
 * holds. The test builds the host through ZoningHostFactory on a WebTestHost's web core, lets the
 * web view load the host URL, gives the host ticker data, and loads a zoning page controller for
 * one app asset. It then acts as the page: it sends a request with token r1 and waits for the
 * reply script that the player evaluates on the web view.
 */
package com.torsara.player.hosting.zoning;

import android.webkit.WebView;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.launcher.data.ZoningAppData;
import com.torsara.player.hosting.launcher.data.ZoningData;
import com.torsara.player.hosting.launcher.data.ZoningTickerData;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.html.WebTestHost;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZoningHostTest {

    @After
    public void tearDown() {
        // WebTestHost's constructor sets Gdx.graphics to a mock, and clearing it here keeps that
        // mock out of later tests.
        WebTestHost.tearDown();
    }

    @Test
    public void initialDataRequestIsAnsweredWithTheZones() throws Exception {
        final WebTestHost host = new WebTestHost();
        final String hostUrl = "http://127.0.0.1:1/zoning.html";
        final ZoningHostFactory factory = new ZoningHostFactory(null, host.webCore, null, host.settings, host.mapper, host.log);
        // factory.create waits for the UI thread, so it runs on another thread while offUiThread
        // keeps idling the main looper; called directly here, it would wait on the thread it runs
        // on.
        IZoningHost zoningHost = WebTestHost.offUiThread(() -> factory.create(hostUrl));
        // Runs the queued main-looper work so the load of hostUrl has reached the web view before
        // the assertion.
        WebTestHost.idle();
        WebView webView = host.webView();
        assertEquals(hostUrl, shadowOf(webView).getLastLoadedUrl());

        ZoningData data = new ZoningData();
        data.Ticker = new ZoningTickerData();
        data.Ticker.App = new ZoningAppData();
        data.Ticker.App.AppId = "clock";
        // Only the ticker zone's AppId is set, so the reply below carries a ticker app with Url
        // null and AppId "clock".
        zoningHost.setData(data);

        Asset asset = WebTestHost.asset("a1", "{\"Url\":\"http://127.0.0.1:1/app.html\"}");
        AppDefinition app = new AppDefinition(new AppDefinitionData().setAppId("app").setAppUrl("http://127.0.0.1:1/app.html"),
                Collections.singletonList(asset));
        // The recorder stores listener calls in a map the test never reads; it only satisfies the
        // constructor.
        ZoningWebPageController page = new ZoningWebPageController(new WebPage(asset), asset, app,
                WebTestHost.recorder(IWebPageListener.class, new HashMap<String, Object>()), zoningHost, host.mapper, host.log);
        page.load();
        page.stopLoadingTimer();

        // Calls send on the object attached to the web view as _epZoningBridge, just as page
        // script would; the token r1 must come back unchanged in the reply.
        WebTestHost.sendFromPage(webView, "_epZoningBridge", "{\"Action\":\"get-initial-data\",\"Token\":\"r1\"}");

        // Idles the looper for up to 5 s until the last evaluated script contains the reply
        // action, and fails otherwise.
        String script = WebTestHost.awaitScript(webView, "get-initial-data-response");
        assertTrue(script, script.contains("window._epZoningBridgeReceive({\"Action\":\"get-initial-data-response\",\"Token\":\"r1\",\"Payload\":{"));
        assertTrue(script, script.contains("\"Main\":{\"App\":{\"Url\":\"http://127.0.0.1:1/app.html\""));
        // The main zone's Token is the page controller's unique id, which ties that zone to the
        // page loaded above.
        assertTrue(script, script.contains("\"Token\":\"" + page.getUniqueId() + "\""));
        assertTrue(script, script.contains("\"Ticker\":{\"App\":{\"Url\":null"));
        assertTrue(script, script.contains("\"AppId\":\"clock\""));
        // Once the initial data has been answered, the host is expected to report Initialized.
        assertEquals(ZoningHostState.Initialized, zoningHost.getState());
    }
}
