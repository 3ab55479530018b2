/*
 * Hosts the animated hand-off between two hosted games. create builds the transition screen for
 * the chosen type and installs it. setGames, or setCurrentGame and setNextGame, render the
 * outgoing and incoming games' screens into that transition screen as snapshots. When the screen's
 * tween completes, the host is asked to switch to the stored next game, and afterwards the
 * one-shot finished runnable runs and is cleared. updateTransition disposes the screen and
 * rebuilds it for a new type.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.torsara.player.hosting.IHost;
import com.torsara.player.hosting.launcher.IAppInstance;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.TransitionType;

public class TransitionGame extends HostedGame {
    private final IHost _host;
    private final ILog _log;
    private TransitionType _transitionType;
    private TransitionScreen _transitionScreen;
    /**
     * One-shot: it is cleared after it runs, so it has to be registered again before each
     * transition.
     */
    private Runnable _onTransitionFinished;
    /**
     * Saved by setGames or setNextGame and read only when the animation completes, so the switch
     * goes to whatever was stored last.
     */
    private HostedGame _nextGame;
    private IAppInstance _nextAppInstance;

    public TransitionGame(IHost host, TransitionType transitionType, ILog log) {
        _host = host;
        _transitionType = transitionType;
        _log = log.getSubLog(this);
    }

    /**
     * Needs no services; the host, type and log all arrive through the constructor.
     */
    @Override
    public void initialize(IServiceProvider serviceProvider) {
    }

    @Override
    public void create() {
        try {
            // The screens register this callback for COMPLETE only, and it forwards to
            // onTransitionFinished without looking at the event type.
            TweenCallback animationCompleteCallback = new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    onTransitionFinished();
                }
            };

            _transitionScreen = TransitionScreenFactory.createTransitionScreen(_transitionType, animationCompleteCallback, _log);
            setScreen(_transitionScreen);
            // Reached only if the factory and setScreen both succeed; otherwise the exception is
            // logged and this call does not mark the game as created.
            _isCreated = true;
        } catch (Exception e) {
            _log.exception(e, "create");
        }
    }

    /**
     * Requires create to have run earlier, because the existing screen is disposed before a new
     * one is built.
     */
    public void updateTransition(TransitionType transitionType) {
        _transitionType = transitionType;

        // Assign a new transition type and reload after cleaning up frame buffers
        _transitionScreen.dispose();
        create();
    }

    public void setOnTransitionFinished(Runnable onTransitionFinished) {
        this._onTransitionFinished = onTransitionFinished;
    }

    /**
     * Stores the next game and instance even when it returns false, so a later completion still
     * switches to them. Snapshots are taken only when the next game is created and this game
     * already has a screen, and prepareForResume runs before either one. Because &&
     * short-circuits, a failed current snapshot skips the next snapshot.
     */
    public boolean setGames(HostedGame currentGame, HostedGame nextGame, IAppInstance nextAppInstance) {
        boolean isSet = false;
        _nextGame = nextGame;
        _nextAppInstance = nextAppInstance;

        if (nextGame.isCreated() && _screen != null) {
            nextAppInstance.prepareForResume();

            if (setCurrentScreen(currentGame) && setNextScreen(nextGame)) {
                isSet =  true;
            }
        }

        return isSet;
    }

    /**
     * Renders the game's screen into the transition screen's current buffer. Returns false if the
     * game has no screen, or if rendering throws GdxRuntimeException, which is logged rather than
     * passed on.
     */
    private boolean setCurrentScreen(HostedGame game) {
        boolean isSet = false;
        Screen screen = game.getScreen();
        if (screen != null) {
            try {
                _transitionScreen.setCurrentScreen(screen);
                isSet = true;
            } catch (GdxRuntimeException e) {
                _log.exception(e, "setCurrentScreen");
            }
        }

        return isSet;
    }

    /**
     * Same as setCurrentScreen, but it fills the next buffer and logs under its own name.
     */
    private boolean setNextScreen(HostedGame game) {
        boolean isSet = false;
        Screen screen = game.getScreen();
        if (screen != null) {
            try {
                _transitionScreen.setNextScreen(screen);
                isSet = true;
            } catch (GdxRuntimeException e) {
                _log.exception(e, "setNextScreen");
            }
        }

        return isSet;
    }

    /**
     * Snapshots only the outgoing side; returns false until create has installed a screen.
     */
    public boolean setCurrentGame(HostedGame currentGame) {
        return _screen != null && setCurrentScreen(currentGame);
    }

    /**
     * The incoming-side counterpart of setGames: the next game and instance are recorded even when
     * false is returned.
     */
    public boolean setNextGame(HostedGame nextGame, IAppInstance nextAppInstance) {
        boolean isSet;
        _nextGame = nextGame;
        _nextAppInstance = nextAppInstance;

        if (nextGame.isCreated() && _screen != null) {
            nextAppInstance.prepareForResume();
            isSet = setNextScreen(nextGame);
        } else {
            isSet = false;
        }

        return isSet;
    }

    /**
     * Runs from the tween callback and hands the stored next game to the host. When the host runs
     * the supplied runnable, it runs the registered finished action once and then clears it.
     */
    private void onTransitionFinished() {
        _host.switchToGame(_nextGame, _nextAppInstance, new Runnable() {
            @Override
            public void run() {
                if (_onTransitionFinished != null) {
                    _onTransitionFinished.run();
                    _onTransitionFinished = null;
                }
            }
        });
    }

    @Override
    public int getVersion() {
        return 1;
    }
}
