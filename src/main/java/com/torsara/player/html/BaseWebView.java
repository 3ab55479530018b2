package com.torsara.player.html;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.torsara.sdk.interfaces.IWebView;
import com.torsara.sdk.interfaces.IWebViewListener;
import com.torsara.sdk.interfaces.InvalidWebpageException;
import com.torsara.sdk.model.html.WebPage;
import com.torsara.sdk.util.DataConverter;

/**
 * Engine-independent part of a web view: the per-page state and the mapping of a WebPage onto the
 * engine hooks. Views are pooled, so every load sets all of the per-page state again.
 */
public abstract class BaseWebView implements IWebView {
    /**
     * Shared with subclasses to guard the engine view between threads.
     */
    protected final Object _lock = new Object();

    /**
     * A new object on each load; compared by reference to drop work scheduled for an older page.
     */
    protected String _pageId;
    protected boolean _reloadOnShow;
    /**
     * Read by the engine's touch listener; false makes the view swallow touches.
     */
    protected boolean _isTouchable;
    /**
     * Screenshot target, made on the GL thread at the view's size.
     */
    protected Texture _texture;

    /**
     * Draw size; may differ from the texture after an empty resize.
     */
    private int _width;
    private int _height;

    protected BaseWebView(int width, int height) {
        _width = width;
        _height = height;
    }

    abstract void setScale(int scale);

    public abstract void setLogin(String user, String pass);

    public abstract void setMobile(boolean mobile);

    public abstract void setJavascript(String javascript);

    public abstract void setToken(String token);

    protected abstract void setListener(IWebViewListener listener);

    public abstract void loadURL(String url, boolean canWorkOffline);

    /**
     * Loads a bare url (the zoning host): no script, no credentials, kept loaded when hidden. A
     * high priority url loads cache-first.
     */
    @Override
    public void load(String url, IWebViewListener listener, boolean highPriority) {
        WebPage page = new WebPage();
        page.setURL(url);
        page.setReloadOnShow(false);
        load(page, listener, highPriority);
    }

    @Override
    public void loadPage(WebPage webPage) throws InvalidWebpageException {
        loadPage(webPage, null);
    }

    @Override
    public void loadPage(WebPage webPage, IWebViewListener listener) throws InvalidWebpageException {
        // Checked before any per-page state changes, so a rejected page leaves the previous one in
        // place.
        if (webPage == null || !webPage.isValid()) {
            throw new InvalidWebpageException();
        }
        load(webPage, listener, false);
    }

    private void load(WebPage page, IWebViewListener listener, boolean canWorkOffline) {
        // Every per-page setter runs before loadURL, so a pooled view never loads with the
        // previous page's settings.
        setListener(listener);
        setScale(page.getScale());
        setLogin(page.getUsername(), page.getPassword());
        setToken(page.getToken());
        setJavascript(page.getJavascriptOnload());
        setMobile(page.useMobileSite());

        _reloadOnShow = page.reloadOnShow();
        _isTouchable = page.isTouchable();
        _pageId = DataConverter.generateId();

        loadURL(page.getURL(), canWorkOffline);
    }

    /**
     * Called on the GL thread; the screenshot texture follows the view's size.
     */
    @Override
    public void resize(int width, int height) {
        _width = width;
        _height = height;

        // An empty size (a surface not laid out yet) keeps the current texture.
        if (width > 0 && height > 0
                && (_texture == null || _texture.getWidth() != width || _texture.getHeight() != height)) {
            if (_texture != null) {
                _texture.dispose();
            }
            _texture = new Texture(width, height, Pixmap.Format.RGBA8888);
        }
    }

    @Override
    public void draw(Batch batch, float x, float y) {
        if (_texture != null) {
            // Drawn at the view's size, not the texture's: after resize(0, 0) a 1920x1080 texture
            // is kept but drawn at 0x0.
            batch.draw(_texture, x, y, _width, _height);
        }
    }

    /**
     * Releases the screenshot texture on the GL thread.
     */
    public void doDispose() {
        final Texture texture = _texture;
        // Cleared first so draw stops using it; the GL thread disposes it later, since the texture
        // belongs to the GL context.
        _texture = null;

        if (texture != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    texture.dispose();
                }
            });
        }
    }
}
