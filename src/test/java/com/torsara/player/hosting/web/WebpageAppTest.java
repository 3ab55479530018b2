/*
 * Robolectric tests that drive AndroidWebView through a WebPageHolder built from a JSON asset. The
 * load helper creates the view through the web core off the UI thread, starts the load and runs
 * the pending UI work. One test checks the loaded URL, the prepared callback and that WebpageApp
 * shows the view. The other test checks that the "webView" object returns the login values only
 * while the page stays on the loaded host.
 */
package com.torsara.player.hosting.web;

import android.view.View;
import android.webkit.WebView;

import com.torsara.player.hosting.launcher.AppDefinition;
import com.torsara.player.hosting.launcher.data.AppDefinitionData;
import com.torsara.player.hosting.web.controller.WebPageHolder;
import com.torsara.player.hosting.web.controller.listener.IWebPageListener;
import com.torsara.player.html.WebTestHost;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.ISettingsProvider;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.model.html.WebPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.torsara.player.html.WebTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebpageAppTest {

    /**
     * Resets the shared WebTestHost state so the next test starts fresh.
     */
    @After
    public void tearDown() {
        WebTestHost.tearDown();
    }

    @Test
    public void webPageAppShowsItsUrlInTheSystemWebView() throws Exception {
        WebTestHost host = new WebTestHost();
        String url = "http://127.0.0.1:1/page.html";
        Map<String, Object> calls = new ConcurrentHashMap<>();
        // The asset value is the page JSON; here it holds only the URL.
        WebPageHolder page = load(host, "{\"Url\":\"" + url + "\"}", calls);

        WebView webView = host.webView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Simulates the end of the load; the recorder is expected to store the page under the
        // listener method's name.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertSame(page, calls.get("onPagePrepared"));

        // The app gets a log and an empty settings stub, then the page's view; resuming it and
        // running the UI queue should make the WebView visible.
        WebpageApp game = new WebpageApp();
        game.initialize(WebTestHost.stub(IServiceProvider.class,
                "getLog", host.log, "getSettingsProvider", WebTestHost.stub(ISettingsProvider.class)));
        game.setWebView(page.getView());
        game.resume();
        idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void pageLoginGoesOnlyToPagesOfTheLoadedHost() throws Exception {
        WebTestHost host = new WebTestHost();
        load(host, "{\"Url\":\"http://127.0.0.1:1/login.html\",\"Username\":\"ann\",\"Password\":\"pw\",\"Token\":\"t1\"}",
                new ConcurrentHashMap<String, Object>());

        WebView webView = host.webView();
        // This is the JSObject that loadURL added under the name "webView".
        Object login = shadowOf(webView).getJavascriptInterface("webView");
        // Same host as the loaded URL but a different path, so all three credentials are returned.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:1/home.html", null);
        assertEquals(Arrays.asList("ann", "pw", "t1"), fromPage(login));

        // A redirect to another host.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost:1/", null);
        assertEquals(Arrays.asList(null, null, null), fromPage(login));
    }

    private static WebPageHolder load(final WebTestHost host, String assetValue, Map<String, Object> calls) throws Exception {
        // The asset is named "a1" and wrapped in a "webpage" app definition; the listener writes
        // each call into the map.
        Asset asset = WebTestHost.asset("a1", assetValue);
        AppDefinition app = new AppDefinition(new AppDefinitionData().setAppId("webpage"), Collections.singletonList(asset));
        IWebPageListener listener = WebTestHost.recorder(IWebPageListener.class, calls);
        final WebPageHolder page = new WebPageHolder(new WebPage(asset), asset, app, listener, host.mapper, host.log);

        // The launcher's path: a view from the core, then load.
        WebTestHost.offUiThread(() -> {
            page.setView(host.webCore, null, null);
            return null;
        });
        // load posts its work to the UI thread; idle is called so that work has run before the
        // caller checks the WebView.
        page.load();
        idle();
        return page;
    }

    private static List<Object> fromPage(Object login) throws Exception {
        List<Object> values = new ArrayList<>();
        for (String name : new String[] {"getUsername", "getPassword", "getToken"}) {
            // setAccessible is needed because JSObject is a private inner class of another
            // package, so invoking its public getters by reflection would otherwise be refused.
            // Values come back in the order username, password, token.
            Method getter = login.getClass().getMethod(name);
            getter.setAccessible(true);
            values.add(getter.invoke(login));
        }
        return values;
    }
}
