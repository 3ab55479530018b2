package com.torsara.sdk.interfaces;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.model.html.WebPage;

/**
 * This interface defines a class that wraps a web view, for use in LibGDX activities.
 */
public interface IWebView {
    /**
     * Get a screenshot texture from the web view.
     * @return a texture screenshot
     */
    Texture getScreenshot();

    /**
     * Render the web view into the given texture.
     */
    void render(Texture texture);

    /**
     * Draw the web view with the given batch.
     */
    void draw(Batch batch, float x, float y);

    /**
     * Load a url in the webview. The listener is notified when the page has finished loading or has failed.
     * @param filePath    The url to load
     * @param listener    The listener to notify when the loading has completed
     * @param highPriority Whether or not the URL has high priority.
     */
    void load(String filePath, IWebViewListener listener, boolean highPriority);

    /**
     * Reload the currently loaded page.
     */
    void reload();

    /**
     * Load a WebPage. WebPages without url or html throw an InvalidWebpageException.
     */
    void loadPage(WebPage webPage, IWebViewListener listener) throws InvalidWebpageException;
    /**
     * Both overloads throw when the page has neither url nor html; this overload takes no
     * listener.
     */
    void loadPage(WebPage webPage) throws InvalidWebpageException;

    /**
     * Attach a javascript bridge to the web view. Bridges are container objects that expose methods that can be
     * called from javascript running on a loaded website.
     * @param bridge The bridge to attach
     * @param bridgeName The name of the bridge
     */
    void attachBridge(IJavaScriptBridge bridge, String bridgeName);

    /**
     * Remove a previously attached javascript bridge.
     * @param bridgeName The name of the bridge to remove
     */
    void removeBridge(String bridgeName);

    /**
     * Show the web view.
     */
    void show();

    /**
     * Show the web view, optionally animated.
     * @see IWebViewFactory#createView(int, int)
     */
    void show(boolean animate);
    /**
     * immediate chooses whether the view is torn down at once instead of after any pending work.
     */
    void dispose(boolean immediate);

    void hide();

    /**
     * Called with the new width and height of the view.
     */
    void resize(int width, int height);

    /**
     * Execute the given string as JavaScript on the loaded page.
     * @param js JavaScript to execute on the current webpage.
     */
    void evaluateJavaScript(String js);

}
