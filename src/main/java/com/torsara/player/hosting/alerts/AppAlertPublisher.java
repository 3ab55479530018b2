/*
 * Posts alerts on behalf of one app with its icon from the download cache, and forwards updates
 * and deletes to AlertPublisher unchanged.
 */
package com.torsara.player.hosting.alerts;

import com.torsara.player.service.download.IDownloadService;
import com.torsara.sdk.interfaces.IAlertPublisher;
import com.torsara.sdk.model.resource.Resource;

public class AppAlertPublisher implements IAlertPublisher
{
	private final AlertPublisher _alertPublisher;
	private final IDownloadService _downloadService;
	private final String _appName;
	private final String _appIconResourceUrl;

	public AppAlertPublisher(AlertPublisher alertPublisher,
							 IDownloadService downloadService,
							 String appName,
							 String appIconResourceUrl)
	{
		_alertPublisher = alertPublisher;
		_downloadService = downloadService;
		_appName = appName;
		_appIconResourceUrl = appIconResourceUrl;
	}

	@Override
	public String post(String message)
	{
		String iconPath = null;
		Resource iconResource = _downloadService.getFromCache(_appIconResourceUrl);
		// With no cached icon, the download is started and the app name is put before the text so
		// the alert still shows its source; once the icon is cached, later posts use it instead.
		// The prefix counts toward the 25-char cap.
		if (iconResource == null)
		{
			_downloadService.start(_appIconResourceUrl);
			message = String.format("%s: %s", _appName, message);
		}
		else
		{
			iconPath = iconResource.getFilePath();
		}

		return _alertPublisher.post(iconPath, message);
	}

	@Override
	public void postUpdate(String id, String message)
	{
		_alertPublisher.postUpdate(id, message);
	}

	@Override
	public void postDelete(String id)
	{
		_alertPublisher.postDelete(id);
	}
}
