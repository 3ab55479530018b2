package com.torsara.player.html;

/**
 * The engine's view as AndroidBaseWebView drives it; all calls are made on the UI thread.
 */
public interface IAndroidView {
    void setUserAgentString(String userAgent);

    void evaluateJavascript(String javascript);

    void setInitialScale(int scaleInPercent);

    void load(String url);

    void reload(String url);

    void setVisibility(int visibility);

    void clearCache();

    void pauseTimers();

    void resumeTimers();

    /**
     * The listener may be called before this returns, with null when nothing could be captured.
     */
    void captureBitmapAsync(ICaptureBitmapListener listener);

    /**
     * Makes the view visible, brings it to the front and resumes the engine.
     */
    void show();

    /**
     * Pauses the engine and makes the view invisible.
     */
    void hide();

    /**
     * Loads a blank page.
     */
    void unload();

    void resize(int width, int height);
}
