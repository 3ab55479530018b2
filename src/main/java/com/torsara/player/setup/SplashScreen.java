/*
 * Drives the setup splash screen: a current SetupState drawn full screen, plus a line of info text
 * at the bottom whose wording comes from SetupInfoState. State changes arrive from
 * IWifiSetupListener callbacks and from Otto events for schedule loading and connection changes.
 * setState posts each change to the libGDX render thread, where the old state fades out, is
 * disposed, and the new state is loaded and faded in through the shared tween manager. Fades need
 * setup to have run first; until then, state changes swap at once and info-text changes are only
 * recorded. _failedConnections counts onNoConnection calls and, once non-zero, stops onAPEnabled
 * from showing the hotspot screen.
 */
package com.torsara.player.setup;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.launcher.ConnectionChangedEvent;
import com.torsara.player.hosting.launcher.ScheduleLoadedEvent;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.sdk.view.Tween.FontTween;
import com.torsara.player.setup.renderable.TextRenderable;
import com.torsara.sdk.interfaces.FontName;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILog;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SplashScreen implements IWifiSetupListener {

	private IFontGenerator _fontGenerator;
	private SafeTweenManager _tweenManager;
	private FileHandleResolver _assetResolver;

	private SetupText _infoText;

	/**
	 * Target of the latest faded transition. It stays set after the fade ends, so asking again for
	 * that state does nothing.
	 */
	private SetupState _state;
	private SetupState _nextState;
	private SetupInfoState _infoState;

	private final ILog _log;
	private final Settings _settings;

    /**
     * Incremented on each onNoConnection and never reset here.
     */
    private int _failedConnections = 0;

	@Inject
	public SplashScreen(ILog log, Settings settings) {
		_log = log.getSubLog(this);
		_settings = settings;
		// Starts on LOGO with LOADING text until a callback or event requests something else.
		_state = SetupState.LOGO;
		_infoState = SetupInfoState.LOADING;
	}

	public synchronized void setup(FileHandleResolver assetResolver, SafeTweenManager tweenManager, IFontGenerator generator) {
		_fontGenerator = generator;
		_tweenManager = tweenManager;
		_assetResolver = assetResolver;

		// The initial state's assets are loaded here, because setState only loads the states it
		// fades to.
		_state.load(assetResolver, generator);

        _infoText = new SetupText(generator, FontType.LIGHT, TextRenderable.FontSize.SMALL.getValue(), true, BOTTOM_TEXT_HEIGHT);
        // The new SetupText has empty text and no cache, so the fade-out has no tweens. Its
        // callback then sets the LOADING text and fades it up into place.
        changeText(_infoText, _infoState.getText());
	}

	public void render(Batch sb) {
		// Clears to a fixed background colour before drawing the state and then the info text on
		// top.
		Gdx.gl.glClearColor(0.114f, 0.141f, 0.173f, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		_state.render(sb);

		if (_infoText != null) {
			_infoText.draw(sb);
		}
	}

	public void resize(float width, float height) {
		_state.resize();
		// Setting the same text again regenerates the font and lays it out against the new screen
		// width, then fades it back to full opacity at its position.
		_infoText.setText(_infoText.getText());
		fadeTo(_infoText, 1, BOTTOM_TEXT_HEIGHT, null);
	}

	/**
	 * Static, so code that holds no SplashScreen reference, such as the Wi-Fi setup start, can
	 * push values like MAC addresses into every state's text.
	 */
	public static void setVariable(String tag, String value) {
		for (SetupState state : SetupState.values()) {
			state.setVariable(tag, value);
		}
	}

	public void dispose() {
		_state.dispose();
	}

	public SetupState getState() {
		return _state;
	}

    public SetupInfoState getInfoState() {
        return _infoState;
    }

	public void setState(SetupState setupState, SetupInfoState infoState) {
		setState(setupState);
		setInfoState(infoState);
	}

	/**
	 * synchronized only guards the posting. The change itself runs later on the render thread, so
	 * requests are applied there in the order they were posted.
	 */
	public synchronized void setState(final SetupState setupState) {
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				_log.verbose("Changing state from: " + _state.name() + " to " + setupState.name());

				// A repeat request for the state already fading in is left to the pending fade;
				// with no tween manager yet, state swaps at once with no fade.
				if (setupState == _nextState) {
					return;
				}
				else if (_tweenManager == null) {
					_state = setupState;
				}
				else {
					_nextState = setupState;

					Timeline fadeOut = Timeline.createSequence().beginParallel();

					// Each state adds its own tweens inside the parallel block, so all of its
					// elements fade out together.
					_state.fadeOut(fadeOut);

					fadeOut.end();
					fadeOut.setCallback(new TweenCallback() {
						public void onEvent(int type, BaseTween<?> source) {
							// Runs once the fade-out finishes, so the old state stays visible and
							// loaded until its tweens are done.
							_state.dispose();
							_state = setupState;
							_state.load(_assetResolver, _fontGenerator);

							Timeline fadeIn = Timeline.createSequence().beginParallel();

							_state.fadeIn(fadeIn);

							fadeIn.end();

							_log.verbose("Fading in " + _state.name());

							_tweenManager.add(fadeIn);
						}
					});

					_log.verbose("Fading out " + _state.name() + " for " + setupState.name());

					_tweenManager.add(fadeOut);
				}
			}
		});
	}

	/**
	 * Without a tween manager the new info state is only stored; setup shows it later through
	 * changeText.
	 */
	public synchronized void setInfoState(SetupInfoState infoState) {
		if (_infoState != infoState) {
			_infoState = infoState;
			if (_tweenManager != null) {
				changeText(_infoText, _infoState.getText());
			}
		}
	}

	/**
	 * Tweens the alpha and y of the text's font cache over 0.8 s with cubic ease-out. With empty
	 * text there is no cache, and an empty timeline is still added.
	 */
	private void fadeTo(SetupText setupText, float opacity, float y, TweenCallback callback) {
		if (setupText != null && _tweenManager != null) {
			Timeline timeline = Timeline.createSequence().beginParallel();
			BitmapFontCache cache = setupText.getCache();
			if (cache != null) {
				timeline.push(Tween.to(cache, FontTween.ALPHA, 0.8f).ease(TweenEquations.easeOutCubic).target(opacity));
				timeline.push(Tween.to(cache, FontTween.POS_Y, 0.8f).ease(TweenEquations.easeOutCubic).target(y));
			}
			timeline.end();

			if (callback != null) {
				timeline.setCallback(callback);
			}

			_tweenManager.add(timeline);
		} else if (setupText == null) {
			_log.error("Unable to fade text because text was null.");
		} else {
			_log.error("Unable to fade text because tween manager was null.");
		}
	}

	private void changeText(final SetupText setupText, final String text) {
		// Slides the text down to y -40 while fading it out, swaps the text in the callback, then
		// fades the new text up to y 40.
		fadeTo(setupText, 0, -BOTTOM_TEXT_HEIGHT, new TweenCallback() {
			@Override
			public void onEvent(int type, BaseTween<?> source) {
				setupText.setText(text);
				fadeTo(setupText, 1, BOTTOM_TEXT_HEIGHT, null);
			}
		});
	}

	// IWifiSetupListener methods
	@Override
	public void onWifiSetup() {
		// Device names containing "darcy" get NVIDIA_WIFI_STATE. All others, and the case with no
		// settings, get SIMPLE_WIFI_SETUP.
		if (_settings != null && _settings.getDevice().contains("darcy")) {
			setState(SetupState.NVIDIA_WIFI_STATE, SetupInfoState.VIDEO_GUIDES);
		} else {
			setState(SetupState.SIMPLE_WIFI_SETUP, SetupInfoState.VIDEO_GUIDES);
		}
	}

	@Override
	public void onAPEnabled(String ssid) {
		setVariable("SSID_VALUE", ssid);
        if ( _failedConnections == 0 ) {
            // we won't show hotspot AP if WiFi connection was failed
            setState(SetupState.WIFI_START, SetupInfoState.NEED_HELP);
        }
	}

	@Override
	public void onAPFailed() {
		setState(SetupState.WIFI_FAILED, SetupInfoState.NEED_HELP);
	}

	@Override
	public void onPhoneDetected() {
		setState(SetupState.WIFI_PHONE, SetupInfoState.NEED_HELP);
	}

	@Override
	public void onPhoneFailure() {
		setState(SetupState.WIFI_START, SetupInfoState.NEED_HELP);
	}

	@Override
	public void onConnecting() {
		setState(SetupState.WIFI_CONNECTING, SetupInfoState.CONNECTING);
	}

	@Override
	public void onConnected() {
		setState(SetupState.WIFI_ACTIVATING, SetupInfoState.NEED_HELP);
	}

	@Override
	public void onNoConnection(String reason) {
		setState(SetupState.WIFI_NO_CONNECTION, SetupInfoState.NEED_HELP);

        // Counted after the state change, so any later onAPEnabled skips WIFI_START.
        _failedConnections++;
	}

	@Subscribe
	public void onScheduleLoaded(ScheduleLoadedEvent scheduleLoaded) {
		boolean isScheduleEmpty = scheduleLoaded.getSchedule().getApps().isEmpty();

        // With an empty schedule, only LOGO or BLANK moves to READY. With a non-empty schedule,
        // any other state returns to LOGO. For example, WIFI_CONNECTING with
        // NETWORK_CONNECTION_ERROR text becomes LOGO and keeps the error text.
        if (isScheduleEmpty && (_state == SetupState.LOGO || _state == SetupState.BLANK)) {
			setState(SetupState.READY, SetupInfoState.NEED_HELP);
		} else if (!isScheduleEmpty && _state != SetupState.LOGO) {
            if (_infoState != SetupInfoState.NETWORK_CONNECTION_ERROR) {
                setState(SetupState.LOGO, SetupInfoState.LOADING);
            } else {
                setState(SetupState.LOGO);
            }
		}
	}

	@Subscribe
	public void onConnectionChanged(ConnectionChangedEvent event) {
		// Going offline replaces any info state with the error text. Coming online restores
		// LOADING only when the error text is showing.
		if (!event.isOnline() && _infoState != SetupInfoState.NETWORK_CONNECTION_ERROR) {
			setInfoState(SetupInfoState.NETWORK_CONNECTION_ERROR);
		} else if (event.isOnline() && _infoState == SetupInfoState.NETWORK_CONNECTION_ERROR) {
			setInfoState(SetupInfoState.LOADING);
		}
	}

	/**
	 * A single block of text drawn from a font generated for just its characters. Every setText
	 * builds a new font and cache and disposes the previous font.
	 */
	private static final class SetupText {
		private BitmapFontCache _cache;
		private BitmapFont _font;

		private final IFontGenerator _fontGenerator;
		private final FontType _fontType;
		private final int _size;
		private final float x, y;
		private final boolean _multiLine;

		private String _text;

		private GlyphLayout _glyphLayout;

		private SetupText(IFontGenerator fontGenerator, FontType fontType, int size, boolean multiLine, float y) {
			// An x of -1 means the text is centred horizontally.
			this(fontGenerator, fontType, size, multiLine, y, -1);
		}

		private SetupText(IFontGenerator fontGenerator, FontType fontType, int size, boolean multiLine, float y, float x) {
			_size = size;
			this.x = x;
			this.y = y;
			_multiLine = multiLine;
			_fontGenerator = fontGenerator;
			_fontType = fontType;

			// Starting with "" leaves the font and cache null until real text arrives, so draw
			// renders nothing.
			setText("");
		}

		public void setText(final String text) {
			_text = text;
			// The cache is cleared together with the font, so draw never uses a cache tied to a
			// disposed font.
			_cache = null;

			if (_font != null) {
				_font.dispose();
				_font = null;
			}

			if (_text != null && !_text.isEmpty()) {
				// The font is generated for exactly this text, so each change needs a new font.
				_font = _fontGenerator.generateFont(_size, FontName.LATO, _fontType, _text);

				if (_font != null) {
					_cache = new BitmapFontCache(_font);
					_cache.setColor(1, 1, 1, 1);

					if (_multiLine) {
						// Multi-line text wraps across the full screen width and is centred.
						_cache.setText(text, 0, y, Gdx.graphics.getWidth(), Align.center, true);
					} else {
						_glyphLayout.setText(_cache.getFont(), text);
						// A negative x centres the text: with a screen 1920 wide and a layout 400
						// wide, x becomes 760.
						float xPosition = x < 0 ? Gdx.graphics.getWidth() / 2f - _glyphLayout.width / 2 : x;
						_cache.setText(text, xPosition, y);
					}
				}
			}
		}

		public String getText() {
			return _text;
		}

		public BitmapFontCache getCache() {
			return _cache;
		}

		public void dispose() {
			if (_font != null) {
				_font.dispose();
				_font = null;
			}
		}

		public void draw(Batch batch) {
			if (_cache != null) {
				_cache.draw(batch);
			}
		}

		public int size() {
			return _size;
		}
	}

    /**
     * Pixel height of the info text's baseline when shown. Negated, it is also the slide-out
     * target.
     */
    private static final float BOTTOM_TEXT_HEIGHT = 40f;
}
