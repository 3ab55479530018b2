/*
 * Animates a switch between two app screens. Each screen is rendered into its own off-screen frame
 * buffer and wrapped as a sprite, then the outgoing sprite is tweened over the incoming one. show
 * must run before any snapshot or render, because it creates the batch, the tween manager and both
 * buffers. resume starts the animation, which in this base class is a slide to the left. render
 * advances the tweens every frame and draws the next sprite below the current one.
 */
package com.torsara.player.hosting.transition;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.torsara.sdk.interfaces.ILog;

public class TransitionScreen implements Screen {
    /**
     * Seconds every transition waits before it starts moving; it is passed to each tween's delay.
     */
    protected static final float AppTransitionDelay = .85f;
    /**
     * Read once when the class loads, so Gdx.graphics must already exist by then, and a later
     * resize does not change the buffer size or the slide targets.
     */
    public static final float screenWidth = Gdx.graphics.getWidth();
    public static final float screenHeight = Gdx.graphics.getHeight();
    protected final TweenCallback _backgroundAnimationTweenComplete;
    protected final ILog _log;
    protected final TweenEquation _easeInOutSlowExpo;
    protected TweenManager _manager;
    protected SpriteBatch _spriteBatch;
    /**
     * Created in show and reused by every snapshot, so taking a new snapshot overwrites the
     * previous image in place.
     */
    private FrameBuffer _currentBuffer, _nextBuffer;
    protected Sprite _nextSprite;
    protected Sprite _currentSprite;

    public TransitionScreen(TweenCallback onAnimationComplete, ILog log) {
        _backgroundAnimationTweenComplete = onAnimationComplete;
        _log = log.getSubLog(this);
        _easeInOutSlowExpo = new EaseInOutSlowExpo();
    }

    public void setCurrentScreen(Screen currentScreen) {
        // The sprite shares the buffer's texture, so it displays whatever was last rendered into
        // _currentBuffer.
        _currentSprite = createSprite(_currentBuffer, currentScreen);
    }

    public void setNextScreen(Screen nextScreen) {
        _nextSprite = createSprite(_nextBuffer, nextScreen);
    }

    private static Sprite createSprite(FrameBuffer buffer, Screen screen) {
        safeRenderToBuffer(buffer, screen);

        Sprite sprite = new Sprite(buffer.getColorBufferTexture());
        sprite.setPosition(0, 0);
        // Frame buffer textures are stored upside down relative to sprite coordinates, so flipping
        // vertically makes the snapshot upright.
        sprite.flip(false, true);

        return sprite;
    }

    @Override
    public void render(float delta) {
        // The clear colour is transparent black, so any area the sprites do not cover is blank
        // while they move.
        Gdx.gl20.glClearColor(0, 0, 0, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Tweens advance by the frame delta in seconds: with the 0.85 s delay and 1 s duration,
        // completion fires about 1.85 s after resume.
        _manager.update(Gdx.graphics.getDeltaTime());

        _spriteBatch.enableBlending();
        _spriteBatch.begin();
        try {
            // The next sprite is drawn first, so the current sprite lies on top and reveals it as
            // it slides or fades away.
            drawSpriteToBatch(_nextSprite, _spriteBatch);
            drawSpriteToBatch(_currentSprite, _spriteBatch);
        } finally {
            // end runs in finally, so a failed draw cannot leave the batch open for the next
            // frame.
            _spriteBatch.end();
        }
    }

    private static void drawSpriteToBatch(Sprite sprite, SpriteBatch spriteBatch) {
        if (sprite != null) {
            sprite.draw(spriteBatch);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {
        _spriteBatch = new SpriteBatch();
        _manager = new TweenManager();
        _nextBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) screenWidth, (int) screenHeight, false);
        _currentBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, (int) screenWidth, (int) screenHeight, false);
    }

    @Override
    public void resume() {
        // Default slide-left: the current sprite ends at x = -screenWidth, for example -1920 on a
        // 1920-pixel-wide screen, fully past the left edge.
        Tween.to(_currentSprite, SpriteTween.POS_XY, 1)
                .delay(AppTransitionDelay)
                .ease(_easeInOutSlowExpo)
                .target(-screenWidth, 0)
                .setCallback(_backgroundAnimationTweenComplete)
                .setCallbackTriggers(TweenCallback.COMPLETE)
                .start(_manager);
    }

    private static void safeRenderToBuffer(FrameBuffer buffer, Screen screen) {
        try {
            buffer.begin();
            screen.render(Gdx.graphics.getDeltaTime());
        } finally {
            // The buffer is always unbound, even when the screen's render throws; the exception
            // still reaches the caller.
            buffer.end();
        }
    }

    @Override
    public void pause() {
        // With both sprites cleared, render draws nothing until new snapshots are taken.
        _currentSprite = null;
        _nextSprite = null;
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        safeDispose(_spriteBatch);
        safeDispose(_nextBuffer);
        safeDispose(_currentBuffer);
    }

    /**
     * Accepts null and swallows exceptions, so dispose can run before show and one failing
     * resource does not stop the others from being released.
     */
    private void safeDispose(Disposable disposable) {
        if (disposable != null) {
            try {
                disposable.dispose();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Expo-style easing over t from 0 to 1, with both ends pinned exactly. For t = 0.25, t becomes
     * 0.5, giving 0.5 × 5^-1 = 0.1. For t = 0.75, t becomes 1.5, giving 0.5 × (2.02 − 1.2^-10) ≈
     * 0.929. Just above the midpoint the result is about 0.51.
     */
    private static class EaseInOutSlowExpo extends TweenEquation {
        @Override
        public float compute(float t) {
            float r;

            if (t == 0) {
                r = 0;
            } else if (t == 1) {
                r = 1;
            } else if ((t *= 2) < 1) {
                r = 0.5f * (float) Math.pow(5, 2 * (t - 1));
            } else {
                r = 0.5f * (-(float) Math.pow(1.2f, -20 * (t - 1)) + 2.02f);
            }

            return r;
        }
    }
}
