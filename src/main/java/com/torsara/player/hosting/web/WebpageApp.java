/*
 * Hosts one web page screen as a libGDX game, and counts initialize and dispose calls so that
 * repeated hosts share one WebpageScreen and Content. initialize builds these only on the first
 * call, and create must follow it to install the screen. pause hides the content and marks the app
 * as resuming. The next resume or getScreen then clears the screenshot, resizes, and shows a fresh
 * ScreenLayout over the current web view. Outside a resume, getScreen instead hands the layout's
 * screenshot to the screen.
 */
package com.torsara.player.hosting.web;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.torsara.player.hosting.web.controller.ShowContext;
import com.torsara.player.hosting.web.model.Content;
import com.torsara.player.hosting.web.model.ScreenLayout;
import com.torsara.player.hosting.web.view.WebpageScreen;
import com.torsara.sdk.hosting.HostedGame;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.interfaces.IServiceProvider;
import com.torsara.sdk.interfaces.IWebView;

public class WebpageApp extends HostedGame {

	private IWebView _view;
	private ILog _log;
	
	private int _width;
	private int _height;
	
	private Content _content;
	private boolean _resuming;
    private int _refCount;
    
    private ShowContext _lastShowContext;
    
    @Override
    public void initialize(IServiceProvider services) {
        // Only the first of nested initialize calls sets up state; later calls just raise the
        // count that dispose unwinds.
        ++_refCount;
        if (_refCount != 1) {
            return;
        }
        _log = services.getLog();
        boolean isDesktop = isDesktop(services);
        _log.info("Initializing app. IsDesktop: %b", isDesktop);

        _content = new Content();
        _screen = new WebpageScreen(_content, isDesktop, _log);
        _resuming = true;

        _log.info("Initialized app.");
    }

    private static boolean isDesktop(IServiceProvider services) {
        // Desktop means the settings report the platform as exactly "Windows"; a missing value
        // counts as not desktop.
        return "Windows".equals(services.getSettingsProvider().getString("platform",  null));
    }

    @Override
    public void create() {
        setScreen(_screen);
    }

    public void setWebView(IWebView view) {
    	_view = view;
    }
    
    @Override
    public void resume() {
    	_log.info("Resuming app.");
        super.resume(); // DO NOT MOVE

        onResume();

        _resuming = false;
    }

	private void onResume() {
    	WebpageScreen screen = (WebpageScreen) _screen;
        screen.setScreenshot(null);

        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        
		// Both getScreen and resume can run onResume in the same cycle, so this guard shows the
		// content only once until pause clears it.
		if (_lastShowContext != ShowContext.Resume) {
        	_content.setCurrentLayout(new ScreenLayout(_view));
        	_content.show();
        	
        	_lastShowContext = ShowContext.Resume; 
        }
    }
    
    @Override
    public void pause() {
    	_log.info("Pausing app.");
        super.pause(); // DO NOT MOVE
        
        _content.hide();
        _resuming = true;
        
        _lastShowContext = null;
    }

    @Override
    public void dispose() {
        // Extra dispose calls after the count reaches zero are ignored, so the count never goes
        // negative.
        if (_refCount == 0) {
            return;
        }

        --_refCount;
        
        if (_refCount != 0) {
            return;
        }
        _log.info("Actually disposing.");

        if (_screen != null) {
            _screen.dispose();
        }
        if (_content != null) {
        	_content.dispose();
        }
    }

    public int getRefCount() {
        return _refCount;
    }

    @Override
    public int getVersion() {
        return 1;
    }
    
    @Override
    public void resize(int width, int height) {
    	// The base resize runs only when the size changes, but the web view is resized on every
    	// call.
    	if (width != _width || height != _height) {
	    	_log.info("Resizing to %d x %d.", width, height);
	    	super.resize(width, height);

        	_width = width;
        	_height = height;
    	}
    	
    	if (_view != null) {
    		_view.resize(width, height);
    	}
    }
    
    @Override
    public Screen getScreen() {
    	_log.info("getScreen(resuming: %b)", _resuming);
    	WebpageScreen screen = (WebpageScreen)_screen;
    	if (_resuming) {
    		onResume();
    	} else {
    		screen.setScreenshot(_content.getCurrentLayout().getScreenshot());
    	}
    	return screen;
    }
    
}
