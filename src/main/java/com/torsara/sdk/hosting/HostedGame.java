package com.torsara.sdk.hosting;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.torsara.sdk.interfaces.IServiceProvider;

/**
 * HostedGame is a libGDX ApplicationListener that forwards its lifecycle calls to the current screen.
 */
public abstract class HostedGame implements ApplicationListener {
    private static final String SDK_VERSION = "1.0";

    /**
     * Only changed through setIsCreated; nothing in this class sets it on its own.
     */
    protected boolean _isCreated;

    /**
     * May be null; every lifecycle forward checks for null before calling it.
     */
    protected Screen _screen;

    @Override
    public void pause() {
        if (_screen != null) _screen.pause();
    }

    @Override
    public void resume() {
        if (_screen != null) _screen.resume();
    }

    @Override
    public void render() {
        // The frame delta comes from libGDX, so screens receive seconds since the last frame.
        if (_screen != null) _screen.render(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void resize(int width, int height) {
        if (_screen != null) _screen.resize(width, height);
    }

    @Override
    public void dispose() {
        // Disposing only hides the current screen; the screen itself is not disposed here and
        // stays referenced.
        if (_screen != null) _screen.hide();
    }

    /**
     * Initializes the app with the given service provider.
     */
    public abstract void initialize(IServiceProvider serviceProvider);

    /**
     * This method must return the app version.
     */
    public abstract int getVersion();

    /**
     * Returns the SDK version the app targets.
     */
    public String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * libGDX boilerplate for managing multiple screens.
     */
    public void setScreen(Screen screen) {
        // The outgoing screen is hidden before the swap, so passing the same screen again hides
        // and then shows it.
        if (_screen != null) _screen.hide();
        _screen = screen;
        // Passing null leaves no current screen, and later lifecycle calls do nothing.
        if (_screen != null) {
            _screen.show();
            // A new screen is sized right away because libGDX will not call resize until the
            // window actually changes.
            _screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        }
    }

    /**
     * libGDX boilerplate for managing multiple screens.
     */
    public Screen getScreen() {
        return _screen;
    }

    /**
     * Returns true if the app has been marked as created.
     */
    public boolean isCreated() {
        return _isCreated;
    }

    /**
     * Sets the created status.
     */
    public void setIsCreated(boolean isCreated) {
        _isCreated = isCreated;
    }
}
