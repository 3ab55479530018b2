/*
 * Hosts one game at a time inside the libGDX application loop. It shows a splash screen while no
 * game is set, and draws alert views over every frame. The public switch methods post their work
 * with Gdx.app.postRunnable, so pausing, creating, resuming and changing the current game and app
 * instance all happen on the graphics thread. create() registers tween accessors and builds the
 * transition game, then blocks until run() or runSetup() releases the latch. After that it posts
 * GameHostReadyEvent and starts a watchdog that compares the frame counter kept by render(). If no
 * frame was drawn between two checks, the watchdog posts a ShutdownEvent.
 */
package com.torsara.player.hosting;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.view.AlertViewController;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.AlertViewTween;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialAlertViewTween;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialMediaAlertView;
import com.torsara.player.hosting.launcher.AppStateChangedEvent;
import com.torsara.player.hosting.launcher.IAppInstance;
import com.torsara.player.hosting.transition.TransitionGame;
import com.torsara.player.hosting.video.IVideoRenderer;
import com.torsara.player.hosting.view.tween.ColorTween;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.player.hosting.view.util.ScreenTool;
import com.torsara.player.html.IWebCore;
import com.torsara.player.model.event.system.AppSwitchedEvent;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.setup.ISetupCompleteListener;
import com.torsara.player.setup.SetupInfoState;
import com.torsara.player.setup.SetupState;
import com.torsara.player.setup.SplashScreen;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.sdk.hosting.AppState;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.TransitionType;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.player.hosting.transition.SpriteTween;
import com.squareup.otto.Bus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class GameHost implements ApplicationListener, IHost {
    /**
     * Period of the watchdog check. A freeze is reported only when no frame was rendered between
     * two consecutive checks, so a stall is noticed after 30 to 60 seconds.
     */
    private static final int MAX_FROZEN_SECONDS = 30;

    /**
     * The game being rendered and its app instance, changed only on the graphics thread. The
     * instance is null for the transition game.
     */
    private HostedGame _currentGame;
    private IAppInstance _currentAppInstance;
    /**
     * Built in create(), so the switch methods dereference it only after create() has run.
     */
    private TransitionGame _transitionGame;
    /**
     * Written by runSetup() before the latch is released and read by create() after it waits on
     * the latch, so the setup service starts only when runSetup() was used.
     */
    private boolean _runSetup;
    /**
     * Stays 0 until create() records the calling thread, and assertOnGraphicsThread logs an error
     * while it is 0.
     */
    private long _graphicsThreadId;
    private SpriteBatch _spriteBatch;
    private ScheduledExecutorService _renderCheckExecutor;

    // Non-final: released in dispose().
    private AlertViewController _alertViewController;

    private final SetupService _setupService;
    private final SplashScreen _splashScreen;
    private final IVideoRenderer _videoRenderer;
    private final IWebCore _webCore;
    private final FontGenerator _fontGenerator;
    private final IFocusListener _focusListener;
    private final Settings _settings;
    private final Bus _bus;
    private final ILog _log;
    private final SafeTweenManager _tweenManager;
    /**
     * Incremented by render() on the graphics thread and read by the watchdog on its own executor
     * thread, which is why it is atomic.
     */
    private final AtomicLong _frameTicks;
    /**
     * Count of one: create() waits on it and run() releases it. Calls after the first have no
     * further effect.
     */
    private final CountDownLatch _runLatch;

    @Inject
    public GameHost(
            AlertViewController alertViewController,
            SetupService setupService,
            SplashScreen splashScreen,
            IVideoRenderer videoRenderer,
            IWebCore webCore,
            FontGenerator fontGenerator,
            IFocusListener focusListener,
            Settings settings,
            Bus bus,
            ILog log) {
        _alertViewController = alertViewController;
        _setupService = setupService;
        _splashScreen = splashScreen;
        _videoRenderer = videoRenderer;
        _webCore = webCore;
        _fontGenerator = fontGenerator;
        _focusListener = focusListener;
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);

        _tweenManager = new SafeTweenManager();
        _frameTicks = new AtomicLong();
        _runLatch = new CountDownLatch(1);
    }

    public void run() {
        _runLatch.countDown();
    }

    /**
     * Stores the setup inputs, then releases the latch so that create() sees _runSetup as true and
     * starts the setup service.
     */
    public void runSetup(SetupInfoState infoState, ISetupCompleteListener listener) {
        _runSetup = true;

        if (this._splashScreen != null) {
            this._splashScreen.setInfoState(infoState);
        }

        if (this._setupService != null) {
            this._setupService.setSetupCompleteListener(listener);
        }

        this.run();
    }

    /**
     * Deferred to the graphics thread so the field is not changed in the middle of a render or a
     * switch.
     */
    public void setAppInstance(final IAppInstance appInstance) {
        postOnGraphicsThread(new Runnable() {
            public void run() {
                GameHost.this._currentAppInstance = appInstance;
            }
        });
    }

    /**
     * onSwitched runs on the graphics thread right after the switch completes, and it must not be
     * null.
     */
    public void switchToGame(final HostedGame game, final IAppInstance appInstance, final Runnable onSwitched) {
        postOnGraphicsThread(new Runnable() {
            public void run() {
                switchToGameInternal(game, appInstance);
                onSwitched.run();
            }
        });
    }

    /**
     * Pauses the outgoing game first. A null game clears both fields and shows the logo splash
     * with NO_CONTENT. Otherwise the game is created if needed and then made current. If create
     * fails, the game is still made current but stays unmarked as created, so the next switch
     * tries create again.
     */
    private void switchToGameInternal(HostedGame game, IAppInstance appInstance) {
        String methodName = String.format("switchToGame(%s)", getGameName(game));
        assertOnGraphicsThread(methodName);
        _log.debug("[Method: %s]", methodName);

        pauseCurrentGame();

        if (game == null) {
            _splashScreen.setState(SetupState.LOGO, SetupInfoState.NO_CONTENT);
            _currentGame = null;
            _currentAppInstance = null;
        } else {
            // Blanks the splash only when coming from the splash, that is, when no game was
            // current.
            if (_currentGame == null) {
                _splashScreen.setState(SetupState.BLANK, SetupInfoState.BLANK);
            }

            if (!game.isCreated()) {
                create(game, appInstance);
            }

            setAndResume(game, appInstance);
        }
    }

    private void pauseCurrentGame() {
        pauseGame(_currentGame, _currentAppInstance);
    }

    /**
     * With no app instance, as for the transition game, the game is always paused. With an
     * instance, it is paused only while the instance reports playing, and the instance is paused
     * too.
     */
    private void pauseGame(HostedGame game, IAppInstance appInstance) {
        if (game != null) {
            if (appInstance == null) {
                pauseGame(game);
            } else if (appInstance.isPlaying()) {
                pauseGame(game);
                appInstance.pause();
            }
        }
    }

    private void pauseGame(HostedGame game) {
        // Exceptions are logged and swallowed so that a failing pause cannot stop the switch that
        // follows.
        try {
            game.pause();
        } catch (Throwable e) {
            _log.exception(e, "pauseGame");
        }
    }

    /**
     * Chooses one of three paths: a transition from the current game to itself, a transition
     * between two different games that the transition game accepts, or a direct switch.
     * onTransitionFinished is either run here or handed to the transition game.
     */
    public void switchToGameWithTransition(final HostedGame game, final IAppInstance appInstance, final Runnable onTransitionFinished) {
        postOnGraphicsThread(new Runnable() {
            public void run() {
                _log.debug("[Method: switchToGameWithTransition] From %s to %s.",
                        getGameName(_currentGame),
                        getGameName(game));

                if (_currentGame != null && _currentGame == game) {
                    // Current and next game are same. Transition from the current app to itself.
                    final HostedGame currentGame = _currentGame;
                    final IAppInstance currentAppInstance = _currentAppInstance;

                    currentAppInstance.prepareForTransition();

                    if (_settings.getAppTransitionType() == TransitionType.None) {
                        currentGame.getScreen();
                        pauseGame(currentGame, currentAppInstance);
                        currentAppInstance.prepareForResume();
                        game.getScreen();
                        switchToGameInternal(game, appInstance);
                        onTransitionFinished.run();
                    } else {
                        // The transition game becomes current with only the outgoing game. Pausing
                        // that game and supplying the next game are left to a separate posted
                        // runnable, so they run only after the transition game has taken over.
                        _transitionGame.setCurrentGame(currentGame);
                        _transitionGame.setOnTransitionFinished(onTransitionFinished);

                        setAndResume(_transitionGame, null);

                        postOnGraphicsThread(new Runnable() {
                            public void run() {
                                pauseGame(currentGame, currentAppInstance);
                                _transitionGame.setNextGame(game, appInstance);
                            }
                        });
                    }
                } else if (_currentGame != null && game != null && _transitionGame.setGames(_currentGame, game, appInstance)) {
                    // Both apps are set. Starting their transition.
                    _transitionGame.setOnTransitionFinished(onTransitionFinished);
                    switchToGameInternal(_transitionGame, null);
                } else {
                    // Direct switch, used when there is no current game, the target is null, or
                    // setGames returns false.
                    appInstance.prepareForResume();
                    switchToGameInternal(game, appInstance);
                    onTransitionFinished.run();
                }
            }
        });
    }

    /**
     * libGDX runs posted runnables on the rendering thread before the next render() call.
     */
    private static void postOnGraphicsThread(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    private static String getGameName(HostedGame game) {
        return game != null ? game.getClass().getSimpleName() : "null";
    }

    /**
     * setIsCreated(true) is reached only if game.create() returns normally. A failure is logged
     * and reported as an Error state for the app.
     */
    private void create(HostedGame game, IAppInstance appInstance) {
        String methodName = String.format("create(%s)", getGameName(game));
        assertOnGraphicsThread(methodName);

        try {
            game.create();
            game.setIsCreated(true);
        } catch (Throwable e) {
            handleGameException(e, methodName, game, appInstance);
        }
    }

    /**
     * The app instance is resumed before the game. The game is resized to the current screen size,
     * since it may have missed resize calls while it was not current. AppSwitchedEvent is not
     * posted for the transition game, so it goes out only when a real game becomes current.
     */
    private void setAndResume(HostedGame game, IAppInstance appInstance) {
        String gameName = getGameName(game);
        assertOnGraphicsThread(String.format("setAndResume(%s)", gameName));
        _log.debug("[Method: setAndResume] Game: %s.", gameName);

        _currentGame = game;
        _currentAppInstance = appInstance;

        if (_currentAppInstance != null) {
            _currentAppInstance.resume();
        }

        try {
            _currentGame.resume();
            _currentGame.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        } catch (Throwable e) {
            _log.exception(e, "resume or resize");
        }

        if (!(_currentGame instanceof TransitionGame)) {
            _bus.post(new AppSwitchedEvent());
        }
    }

    /**
     * Only logs, never throws, so a call from the wrong thread still proceeds.
     */
    private void assertOnGraphicsThread(String methodName) {
        if (this._graphicsThreadId == 0) {
            _log.error("[Method: %s] Graphics thread id has not been initialized yet. This should never happen.", methodName);
        }

        long currentThreadId = Thread.currentThread().getId();
        if (currentThreadId != this._graphicsThreadId) {
            _log.error("[Method: %s] Not running on the graphics thread. Current thread id: %d, graphics thread id: %d.", methodName, currentThreadId, _graphicsThreadId);
        }
    }

    /**
     * Runs on the graphics thread, and the id recorded here is what the graphics-thread assertions
     * compare against.
     */
    @Override
    public void create() {
        _log.debug("Creating.");
        Thread graphicsThread = Thread.currentThread();
        _graphicsThreadId = graphicsThread.getId();

        _videoRenderer.initialize();
        ScreenTool.update();

        Tween.registerAccessor(Sprite.class, new SpriteTween());
        Tween.registerAccessor(Color.class, new ColorTween());
        Tween.registerAccessor(BitmapFontCache.class, new FontTween());
        Tween.registerAccessor(AlertView.class, new AlertViewTween());
        Tween.registerAccessor(SocialMediaAlertView.class, new SocialAlertViewTween());

        _spriteBatch = new SpriteBatch();

        if (_splashScreen != null) {
            _splashScreen.setup(_fontGenerator.getFileResolver(), _tweenManager, _fontGenerator);
        }
        if (_alertViewController != null) {
            _alertViewController.setup(_fontGenerator.getFileResolver(), _tweenManager, _fontGenerator, _log);
        }

        // The transition type is read once here, and updateSettings() later passes in any change.
        _transitionGame = new TransitionGame(this, _settings.getAppTransitionType(), _log);
        _transitionGame.create();
        _transitionGame.setIsCreated(true);

        // Only continue create on the main thread after main has finished initializing
        try {
            _log.debug("Waiting for main init.");
            // Blocks the graphics thread, so nothing renders until run() or runSetup() is called.
            _runLatch.await();
        } catch (InterruptedException ie) {
            // If run latch unlocks because of interruption we should still execute the rest of the commands
        }

        // Runs after the wait, so the display size is stored once initialization has finished.
        setHD();

        _bus.post(new GameHostReadyEvent());

        startRenderThreadCheckTimer(graphicsThread);

        if (_runSetup) {
            _setupService.start();
        }

        _log.debug("Create finished");
    }


    public void updateSettings() {
        _transitionGame.updateTransition(_settings.getAppTransitionType());
    }

    /**
     * Stores the display size and sets the flag from the long and short sides, so orientation does
     * not matter. For example, 1080x1920 gives a long side of 1920 and a short side of 1080, so
     * the flag is true, while 1280x720 gives false.
     */
    private void setHD() {
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();

        _settings.setDisplayWidth(width);
        _settings.setDisplayHeight(height);

        int screenLong = Math.max(width, height);
        int screenShort = Math.min(width, height);

        _settings.setBoolean("4KEnabled", screenLong >= 1920 && screenShort >= 1080);
    }

    /**
     * The camera is centered at half the width and height, so world coordinates match pixels from
     * the bottom-left corner. For 1920x1080 the center is (960, 540).
     */
    public void resize(int width, int height) {
        ScreenTool.update();

        Camera camera = new OrthographicCamera(width, height);
        camera.position.set(width / 2f, height / 2f, 0);
        camera.update();
        _spriteBatch.setProjectionMatrix(camera.combined);

        if (_alertViewController != null) {
            _alertViewController.resize(width, height);
        }

        if (_currentGame != null) {
            try {
                _currentGame.resize(width, height);
            } catch (Throwable e) {
                handleGameException(e, "resize", _currentGame, _currentAppInstance);
            }
        } else if (_splashScreen != null) {
            _splashScreen.resize(width, height);
        }

        _videoRenderer.resize(width, height);
    }

    /**
     * Draws in a fixed order: tweens are advanced, then the game and its video or else the splash,
     * and finally the alerts in a separate batch pass so they appear on top.
     */
    public void render() {
        _frameTicks.getAndIncrement();

        // The same tween manager was handed to the splash screen and alert controller in create(),
        // so their animations advance here.
        _tweenManager.update(Gdx.graphics.getDeltaTime());

        if (_currentGame != null) {
            try {
                _currentGame.render();
            } catch (Throwable e) {
                // A failing game keeps its place as current and the loop carries on, while the
                // error is reported through the bus.
                handleGameException(e, "render", _currentGame, _currentAppInstance);
            }

            _videoRenderer.renderVideo();
        } else {
            try {
                _spriteBatch.begin();

                if (_splashScreen != null) {
                    _splashScreen.render(_spriteBatch);
                }
            } catch (Exception e) {
                _log.exception(e, "render splash screen");
            } finally {
                // end() sits in finally so the batch never stays in drawing mode when the alert
                // pass calls begin() again.
                _spriteBatch.end();
            }
        }

        try {
            _spriteBatch.begin();

            if (_alertViewController != null) {
                _alertViewController.render(_spriteBatch);
            }
        } catch (Exception e) {
            _log.exception(e, "render bar");
        } finally {
            _spriteBatch.end();
        }
    }

    /**
     * Only forwards to the focus listener; the hosted game itself is not paused here.
     */
    public void pause() {
        _log.debug("[Method: pause].");

        if (_focusListener != null) {
            _focusListener.onPause();
        }
    }

    public void resume() {
        _log.debug("[Method: resume].");

        if (_focusListener != null) {
            _focusListener.onResume();
        }
    }

    public void dispose() {
        // The watchdog is stopped first, so it cannot report a frozen thread while teardown halts
        // rendering.
        if (_renderCheckExecutor != null) {
            _renderCheckExecutor.shutdownNow();
            _renderCheckExecutor = null;
        }
        if (_alertViewController != null) {
            _alertViewController.dispose();
            _alertViewController = null;
        }
        if (_splashScreen != null) {
            _splashScreen.dispose();
        }
        _webCore.dispose();
        _videoRenderer.dispose();
    }

    /**
     * Logs the failure and, when the app is known, posts an Error state change for it on the bus.
     */
    private void handleGameException(Throwable e, String method, HostedGame game, IAppInstance appInstance) {
        _log.exception(e, method);

        if (appInstance != null) {
            _bus.post(new AppStateChangedEvent(appInstance.getAppId(), game, AppState.Error));
        }
    }

    /**
     * The first check runs at once and only records the counter, because _lastFrameTicks starts at
     * -1. For example, if the counter is 500 at 0 s and still 500 at 30 s, a ShutdownEvent is
     * posted. It keeps being posted every 30 s for as long as the counter stays unchanged.
     */
    private void startRenderThreadCheckTimer(final Thread renderThread) {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        _renderCheckExecutor = executor;
        executor.scheduleWithFixedDelay(new Runnable() {
            private long _lastFrameTicks = -1;

            @Override
            public void run() {
                long frameTicks = _frameTicks.get();

                if (frameTicks == _lastFrameTicks) {
                    _log.error("Render thread appears to be frozen or dead. IsAlive = %s (%s). Restarting the player!",
                            renderThread.isAlive(),
                            renderThread.getState());

                    // A stack trace can only be read from a live thread; otherwise just the state
                    // already logged is reported.
                    if (renderThread.isAlive()) {
                        StringBuilder stackPrint = new StringBuilder();
                        StackTraceElement[] stack = renderThread.getStackTrace();

                        for (StackTraceElement element: stack) {
                            stackPrint.append(element.toString());
                            stackPrint.append("\n");
                        }

                        _log.error(stackPrint.toString());
                    }

                    _bus.post(new ShutdownEvent("Frozen render thread"));
                }

                _lastFrameTicks = frameTicks;
            }
        }, 0, MAX_FROZEN_SECONDS, TimeUnit.SECONDS);
    }
}
