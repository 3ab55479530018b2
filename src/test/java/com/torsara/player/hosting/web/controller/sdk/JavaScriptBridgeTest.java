/*
 * Builds a WebPageHolder for a one-asset Web SDK app and attaches its WebView through WebTestHost.
 * It then sends a get-asset request from the page over _epBridge and waits for the script that
 * answers through window._epBridgeReceive. tearDown resets WebTestHost after each test.
 */
package com.torsara.player.hosting.web.controller.sdk;

import android.webkit.WebView;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.web.controller.WebPageHolder;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.html.WebTestHost;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JavaScriptBridgeTest {

    @After
    public void tearDown() {
        WebTestHost.tearDown();
    }

    @Test
    public void pageRequestIsAnsweredOverTheBridge() throws Exception {
        final WebTestHost host = new WebTestHost();
        // The same URL is both the app URL and the asset's Url value, so it appears in the
        // expected payload.
        String url = "http://127.0.0.1:1/sdk.html";
        Asset asset = WebTestHost.asset("a1", "{\"Url\":\"" + url + "\",\"Color\":\"red\"}");
        AppDefinition app = new AppDefinition(new AppDefinitionData().setAppId("sdk").setAppUrl(url),
                Collections.singletonList(asset));
        final WebPageHolder page = new WebPageHolder(new WebPage(asset), asset, app,
                WebTestHost.recorder(IWebPageListener.class, new HashMap<String, Object>()), host.mapper, host.log);
        final EventListener events = new EventListener(true, null, host.mapper, host.log);

        // A Web SDK page gets the _epBridge attached with its view.
        WebTestHost.offUiThread(() -> {
            // setView runs via offUiThread, and the test calls idle before fetching the WebView it
            // attached.
            page.setView(host.webCore, WebTestHost.stub(IServiceProvider.class), events);
            return null;
        });
        WebTestHost.idle();
        WebView webView = host.webView();

        // The reply must echo the token t1 so the page can match it to this request.
        WebTestHost.sendFromPage(webView, "_epBridge", "{\"service\":\"app\",\"action\":\"get-asset\",\"token\":\"t1\"}");

        // Waits for the first script sent to the page that contains the quoted token.
        String script = WebTestHost.awaitScript(webView, "\"t1\"");
        // The payload carries the asset id a1 and its JSON value unchanged.
        assertTrue(script, script.contains(
                "window._epBridgeReceive({\"token\":\"t1\",\"payload\":{\"id\":\"a1\",\"value\":{\"Url\":\"" + url + "\",\"Color\":\"red\"}"));
    }
}
