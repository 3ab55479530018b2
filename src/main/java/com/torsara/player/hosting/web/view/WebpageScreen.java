package com.torsara.player.hosting.web.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.player.hosting.web.model.Content;
import com.torsara.player.hosting.web.model.ScreenLayout;
import com.torsara.sdk.interfaces.ILog;

/**
 * Screen of a web page app. On Android the native web view lies beneath the transparent GL
 * surface, so the screen is cleared to transparent and the page shows through. With a screenshot
 * set (for a transition), the screenshot is drawn full-screen instead. On the desktop there is no
 * native view beneath, so the current layout's screenshot is drawn every frame.
 */
public class WebpageScreen implements Screen {

    private final Content _content;
    private final boolean _isDesktop;
    private final ILog _log;

    private SpriteBatch _batch;
    /** Belongs to the web view; never disposed here. */
    private Texture _screenshot;
    private int _width;
    private int _height;

    public WebpageScreen(Content content, boolean isDesktop, ILog log) {
        _content = content;
        _isDesktop = isDesktop;
        _log = log.getSubLog(this);
    }

    public void setScreenshot(Texture screenshot) {
        _screenshot = screenshot;
    }

    @Override
    public void render(float delta) {
        // Alpha 0 lets the native web view beneath show through wherever nothing is drawn.
        Gdx.gl20.glClearColor(0, 0, 0, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // A set screenshot wins over the layout's one, even on the desktop.
        Texture texture = _screenshot;
        if (texture == null && _isDesktop) {
            ScreenLayout layout = _content.getCurrentLayout();
            texture = layout != null ? layout.getScreenshot() : null;
        }

        if (texture != null) {
            // Created lazily on the render thread, so a screen that never draws never allocates a
            // batch.
            if (_batch == null) {
                _batch = new SpriteBatch();
            }
            // The projection is reset each frame from the last resize. Before the first resize,
            // width and height are 0.
            _batch.getProjectionMatrix().setToOrtho2D(0, 0, _width, _height);
            _batch.begin();
            _batch.draw(texture, 0, 0, _width, _height);
            _batch.end();
        }
    }

    @Override
    public void resize(int width, int height) {
        _width = width;
        _height = height;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        _log.info("Disposing.");
        // Only the batch is disposed, because the screenshot belongs to the web view.
        if (_batch != null) {
            _batch.dispose();
            _batch = null;
        }
    }
}
