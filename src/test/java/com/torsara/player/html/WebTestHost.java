package com.torsara.player.html;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torsara.common.configuration.Environment;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.util.TorsaraObjectMapper;
import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.SettingData;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.MainActivity;
import com.torsara.player.hosting.launcher.IAppFinder;
import com.torsara.player.touch.ITouchManager;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.asset.Asset;
import com.torsara.sdk.util.IAudioManager;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support: an AndroidWebCore with the setting UseWebView=true, whose views are added to a
 * layout beside a stand-in game view, plus ways to act as the page.
 */
public class WebTestHost {

    /**
     * This MainActivity subclass has a game view the test sets directly, so the core has a view to
     * place its web views beside.
     */
    public static class TestActivity extends MainActivity {
        private View _gameView;

        @Override
        public View getGameView() {
            return _gameView;
        }
    }

    public final ILog log = new Log("Test", new AndroidLogWriter(new LogConfig()));
    public final ObjectMapper mapper = TorsaraObjectMapper.create();
    public final Settings settings;
    public final AndroidWebCore webCore;
    private final FrameLayout _layout;

    /**
     * Also sets a 0x0 Gdx.graphics (createView asks it for the screen size); end with
     * {@link #tearDown()}.
     */
    public WebTestHost() {
        // Gdx.graphics is a static field, so it outlives this instance until tearDown clears it.
        Gdx.graphics = new MockGraphics();
        // get() without create() returns the activity without running its lifecycle.
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).get();
        _layout = new FrameLayout(activity);
        activity._gameView = new View(activity);
        // The game view is added first. Web views are added at index 0 and so sit in front of it,
        // which is why webView() reads child 0.
        _layout.addView(activity._gameView);

        final List<SettingData> stored = new ArrayList<>();
        // This is the only stored setting, and with it the core makes system WebViews.
        stored.add(SettingData.create("UseWebView", "true"));
        settings = new Settings(Environment.Production, "test", "Android", "android",
                stub(ISettingsProvider.class, "get", stored), log);
        webCore = new AndroidWebCore(activity, stub(IAudioManager.class), stub(ITouchManager.class),
                stub(IAppFinder.class), settings, log);
    }

    public static void tearDown() {
        Gdx.graphics = null;
    }

    /**
     * The system web view the core made last (views are added at index 0).
     */
    public WebView webView() {
        return (WebView) _layout.getChildAt(0);
    }

    public static Asset asset(String id, String value) throws Exception {
        // Only id and value are set; every other field is zero or null.
        return new Asset(id, 0, 0, null, null, null, TorsaraObjectMapper.create().readTree(value), 0);
    }

    /**
     * An interface whose named methods (name, value pairs) return the given values and all others
     * a default.
     */
    public static <T> T stub(final Class<T> type, final Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Answers must come in name, value pairs and are matched by method name only,
                    // so overloads share one answer and the first match wins.
                    for (int i = 0; i < answers.length; i += 2) {
                        if (answers[i].equals(method.getName())) {
                            return answers[i + 1];
                        }
                    }
                    // The Object methods are checked after the answers, so a stub can override
                    // them. They use identity, so a proxy works as a map key.
                    switch (method.getName()) {
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        case "toString": return type.getSimpleName();
                    }
                    // Primitives get a zero value because a proxy returning null for them throws
                    // on unboxing. Lists get an empty list so callers can iterate.
                    Class<?> returnType = method.getReturnType();
                    if (returnType == boolean.class) return false;
                    if (returnType == int.class) return 0;
                    if (returnType == long.class) return 0L;
                    if (returnType == float.class) return 0f;
                    if (List.class.equals(returnType)) return Collections.emptyList();
                    return null;
                }));
    }

    /**
     * An interface that records, for each method called, its first argument (or the method's
     * name when it has none).
     */
    public static <T> T recorder(final Class<T> type, final Map<String, Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // Later calls to the same method overwrite earlier ones. With a
                    // ConcurrentHashMap, a null first argument throws.
                    calls.put(method.getName(), args != null ? args[0] : method.getName());
                    // Every method returns null, so a recorder fits only interfaces whose methods
                    // return void or a reference.
                    return null;
                }));
    }

    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Runs a call that waits for the UI thread (e.g. IWebCore.createView) on another thread while
     * this, the UI thread, keeps working.
     */
    public static <T> T offUiThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The limit is five seconds; fail throws AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 5000;
        while (!task.isDone()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out.");
            }
            idle();
            Thread.sleep(5);
        }
        // The task is already done, so the zero timeout never waits. An exception from the call
        // arrives wrapped in ExecutionException.
        return task.get(0, TimeUnit.MILLISECONDS);
    }

    /**
     * The page calls bridge.send(json) on the object the player attached under that name.
     */
    public static void sendFromPage(WebView view, String bridgeName, String json) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface(bridgeName);
        Method send = bridge.getClass().getMethod("send", String.class);
        // setAccessible lets the call through even when the bridge class is not public.
        send.setAccessible(true);
        send.invoke(bridge, json);
    }

    /**
     * Waits until the player has evaluated a script on the page that contains the text.
     */
    public static String awaitScript(WebView view, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            // Only the last evaluated script is visible, so a match overwritten by a later script
            // before this poll is missed.
            String script = shadowOf(view).getLastEvaluatedJavascript();
            if (script != null && script.contains(text)) {
                return script;
            }
            Thread.sleep(5);
        }
        fail("No script with " + text + ", last: " + shadowOf(view).getLastEvaluatedJavascript());
        // This line is never reached because fail throws; it only satisfies the compiler.
        return null;
    }
}
