/*
 * Stand-in for libGDX's Android backend (com.badlogic.gdx.backends.android.AndroidApplication) when
 * the player runs under Robolectric: a Robolectric shadow (instrument
 * com.badlogic.gdx.backends.android) that runs the activity's ApplicationListener (GameHost) on
 * libGDX's headless loop instead of an EGL surface.
 * - The class's own initializer loads libGDX's Android natives; here it loads none
 *   (GdxNativesLoader.disableNativesLoading), and initialize() loads libGDX's desktop natives for
 *   this machine (x86_64 or arm64) as the headless backend does.
 * - initialize() fills the activity's `graphics` (so getGameView() gives a GL view), `files`
 *   (the activity's assets, as on a device), `listener` and `handler`, shows the view, and starts
 *   the headless loop: create() on the loop thread, then resize(1920, 1080) once, then render()
 *   30 times a second with the posted runnables run before each frame. Gdx.app is the activity,
 *   Gdx.graphics reports a 1920x1080 screen, Gdx.gl is StandInGL20, Gdx.input keeps its processor.
 * - postRunnable hands work to the loop; onResume, onPause and onConfigurationChanged run only
 *   Activity's own (libGDX's input, audio and GL view do not exist here).
 */
package com.torsara.player.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.surfaceview.FillResolutionStrategy;
import com.badlogic.gdx.backends.android.surfaceview.GLSurfaceView20;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SharedLibraryLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AndroidApplication.class)
public class ShadowAndroidApplication extends ShadowActivity {
    public static final int SCREEN_WIDTH = 1920;
    public static final int SCREEN_HEIGHT = 1080;
    private static final int FRAMES_PER_SECOND = 30;

    @RealObject
    private AndroidApplication _application;

    private final List<Runnable> _pending = new ArrayList<>();
    private HeadlessApplication _loop;

    /**
     * AndroidApplication's own initializer, with native loading disabled first.
     */
    @Implementation
    protected static void __staticInitializer__() {
        GdxNativesLoader.disableNativesLoading = true;
        GdxNativesLoader.load();
    }

    @Implementation
    protected void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        new SharedLibraryLoader().load("gdx");

        GL20 gl = StandInGL20.create();
        AndroidGraphics graphics = createGraphics(config, gl);
        Object files = ReflectionHelpers.callInstanceMethod(AndroidApplication.class, _application, "createFiles");

        ReflectionHelpers.setField(AndroidApplication.class, _application, "graphics", graphics);
        ReflectionHelpers.setField(AndroidApplication.class, _application, "files", files);
        ReflectionHelpers.setField(AndroidApplication.class, _application, "listener", listener);
        ReflectionHelpers.setField(AndroidApplication.class, _application, "handler", new Handler(Looper.getMainLooper()));
        _application.setContentView(graphics.getView(),
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        HeadlessApplicationConfiguration loopConfig = new HeadlessApplicationConfiguration();
        loopConfig.updatesPerSecond = FRAMES_PER_SECOND;
        CountDownLatch ready = new CountDownLatch(1);
        HeadlessApplication loop = new HeadlessApplication(new ScreenListener(listener, ready), loopConfig);

        // The headless backend set these to itself; on a device they are the activity's.
        Gdx.app = _application;
        Gdx.graphics = screenGraphics(loop.getGraphics(), gl);
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = null;
        Gdx.files = _application.getFiles();
        Gdx.input = new ProcessorInput();

        synchronized (_pending) {
            _loop = loop;
            for (Runnable runnable : _pending) {
                _loop.postRunnable(runnable);
            }
            _pending.clear();
        }
        ready.countDown();
    }

    @Implementation
    public void postRunnable(Runnable runnable) {
        synchronized (_pending) {
            if (_loop == null) {
                _pending.add(runnable);
            } else {
                _loop.postRunnable(runnable);
            }
        }
    }

    @Implementation
    protected void onResume() {
        reflector(ActivityReflector.class, _application).onResume();
    }

    @Implementation
    protected void onPause() {
        reflector(ActivityReflector.class, _application).onPause();
    }

    @Implementation
    public void onConfigurationChanged(Configuration config) {
        reflector(ActivityReflector.class, _application).onConfigurationChanged(config);
    }

    /**
     * Ends the headless loop (the listener gets pause() and dispose() on the loop thread) and waits
     * for it, as closing the app's window would.
     */
    public void exitLoop() throws InterruptedException {
        HeadlessApplication loop;
        synchronized (_pending) {
            loop = _loop;
        }
        if (loop != null) {
            loop.exit();
            Thread thread = ReflectionHelpers.getField(loop, "mainLoopThread");
            thread.join(10000);
        }
    }

    /**
     * The AndroidGraphics of a device, built without its EGL surface: its view is a GL view with no
     * renderer, so nothing draws on it.
     */
    private AndroidGraphics createGraphics(AndroidApplicationConfiguration config, GL20 gl) {
        AndroidGraphics graphics;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field unsafeField = unsafeClass.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            graphics = (AndroidGraphics) unsafeClass.getMethod("allocateInstance", Class.class)
                    .invoke(unsafeField.get(null), AndroidGraphics.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        GLSurfaceView20 view = new GLSurfaceView20(_application,
                config.resolutionStrategy != null ? config.resolutionStrategy : new FillResolutionStrategy());
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "view", view);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "app", _application);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "config", config);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "gl20", gl);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "width", SCREEN_WIDTH);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "height", SCREEN_HEIGHT);
        ReflectionHelpers.setField(AndroidGraphics.class, graphics, "synch", new Object());
        return graphics;
    }

    /**
     * The loop's graphics (frame time, frame id) with the screen's size and GL.
     */
    private static Graphics screenGraphics(final Graphics loopGraphics, final GL20 gl) {
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getWidth":
                        case "getBackBufferWidth":
                            return SCREEN_WIDTH;
                        case "getHeight":
                        case "getBackBufferHeight":
                            return SCREEN_HEIGHT;
                        case "getGL20":
                            return gl;
                        case "getGL30":
                            return null;
                        case "isGL30Available":
                            return false;
                        case "getType":
                            return Graphics.GraphicsType.AndroidGL;
                        default:
                            try {
                                return method.invoke(loopGraphics, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                    }
                });
    }

    /**
     * Runs create() once the activity's side is set up, then reports the screen size once, as the
     * device's surface does when it appears.
     */
    private static class ScreenListener implements ApplicationListener {
        private final ApplicationListener _listener;
        private final CountDownLatch _ready;

        ScreenListener(ApplicationListener listener, CountDownLatch ready) {
            _listener = listener;
            _ready = ready;
        }

        @Override
        public void create() {
            try {
                _ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            _listener.create();
            _listener.resize(SCREEN_WIDTH, SCREEN_HEIGHT);
        }

        @Override
        public void resize(int width, int height) {
            _listener.resize(width, height);
        }

        @Override
        public void render() {
            _listener.render();
        }

        @Override
        public void pause() {
            _listener.pause();
        }

        @Override
        public void resume() {
            _listener.resume();
        }

        @Override
        public void dispose() {
            _listener.dispose();
        }
    }

    /**
     * The headless input, except that it keeps the input processor the player sets.
     */
    private static class ProcessorInput extends MockInput {
        private volatile InputProcessor _processor;

        @Override
        public void setInputProcessor(InputProcessor processor) {
            _processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return _processor;
        }
    }

    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onResume();

        @Direct
        void onPause();

        @Direct
        void onConfigurationChanged(Configuration config);
    }
}
