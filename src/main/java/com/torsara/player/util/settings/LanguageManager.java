/*
 * Switches the application language by updating the localizer and choosing a default font.
 * Non-Japanese languages get DROIDSANS. Japanese gets NOTOSANS, but only when both the regular and
 * bold font files are already cached. If a file is missing, the missing fonts are downloaded one
 * after another, and the chain ends by posting a ShutdownEvent on the bus, whether it succeeds or
 * fails. The font is not switched during that call.
 */
package com.torsara.player.util.settings;

import com.badlogic.gdx.files.FileHandle;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.service.download.DownloadService;
import com.torsara.player.service.download.IDownloadService;
import com.torsara.player.service.download.IResourceReadyListener;
import com.torsara.player.util.font.FontGenerator;
import com.torsara.player.util.localization.Localizer;
import com.torsara.sdk.interfaces.DownloadFailReason;
import com.torsara.sdk.interfaces.FontName;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.ILog;
import com.torsara.sdk.model.resource.Request;
import com.torsara.sdk.model.resource.Resource;
import com.squareup.otto.Bus;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages application language changes.
 */
public class LanguageManager {

	/**
	 * These URLs serve both as cache lookup keys and as download request values.
	 */
	private static final String JapaneseFontUrlReg = "https://cdn.example/Fonts/NotoSans.ttf";
	private static final String JapaneseFontUrlBold = "https://cdn.example/Fonts/NotoSans_Bold.ttf";

	/**
	 * Null until setLanguage is first called with a non-null value.
	 */
	private String _language;

	private final FontGenerator _fontGenerator;
	private final Localizer _localizer;
	private final IDownloadService _downloadService;
	private final Bus _bus;
	private final ILog _log;

	public LanguageManager(Localizer localizer, FontGenerator fontGenerator, DownloadService downloadService,
						   Bus bus, ILog log) {

		_localizer = localizer;
		_fontGenerator = fontGenerator;
		_downloadService = downloadService;
		_bus = bus;
		_log = log.getSubLog(this);
	}

	/**
	 * Gets the currently set language.
	 */
	public String getLanguage() {
		return _language;
	}

	/**
	 * Sets the application language, automatically downloading the necessary font file.
	 *
	 * @param language The language to set.
	 */
	public void setLanguage(String language) {

		// StringUtils.equals handles null, so setting the current language again, or null while
		// none is set, does nothing.
		if (!StringUtils.equals(_language, language)) {
			_log.info("Setting language to '%s'.", language);
			_language = language;
			_localizer.setLanguage(language);
			if ("Japanese".equals(language)) {
				// Check for file existence
				Resource resourceReg = _downloadService.getFromCache(JapaneseFontUrlReg);
				// Bold is not checked on this branch, so a missing regular font starts a download
				// of both files.
				if (resourceReg == null) {
					// Download regular font, then bold
					downloadFont(JapaneseFontUrlReg, JapaneseFontUrlBold);
				} else {
					Resource resourceBold = _downloadService.getFromCache(JapaneseFontUrlBold);
					if (resourceBold == null) {
						// Only bold is missing here, so the chain downloads just that file.
						downloadFont(JapaneseFontUrlBold, null);
					} else {
						// Both files are in the cache, so each one is wrapped in a FileHandle from
						// its full path and registered under NOTOSANS.
						_fontGenerator.addFont(FontName.NOTOSANS, FontType.NORMAL, new FileHandle(resourceReg.getFullFilePath()));
						_fontGenerator.addFont(FontName.NOTOSANS, FontType.BOLD, new FileHandle(resourceBold.getFullFilePath()));
						// Set as default only after both styles are registered.
						_fontGenerator.setDefaultFont(FontName.NOTOSANS);
					}
				}
			} else {
				// Reached for every language other than Japanese, including null.
				_fontGenerator.setDefaultFont(FontName.DROIDSANS);
			}
		}
	}

	/**
	 * Downloads a font from the specified URL, optionally downloading a second font afterwards.
	 */
	private void downloadFont(final String url, final String nextUrl) {

		_log.debug("Downloading font from '%s'.", url);

		// The url is passed as both Request arguments, and the third start argument is null.
		_downloadService.start(new Request(url, url), new IResourceReadyListener() {
			@Override
			public void onResourceReady(String resourceID, Object extras) {
				// Chains the second download so the files are fetched one at a time, regular
				// before bold.
				if (nextUrl != null) {
					downloadFont(nextUrl, null);
				} else {
					// Shut down once the last font is downloaded.
					_bus.post(new ShutdownEvent("Downloaded font."));
				}
			}

			@Override
			public void onResourceFailed(String resourceID, DownloadFailReason response, Object extras) {
				_log.error("Could not download font file from '%s'. Reason: %s.", url, response.name());
				// A failure ends the chain at once, so the next font is never tried.
				_bus.post(new ShutdownEvent("Could not download font."));
			}
		}, null);
	}
}
