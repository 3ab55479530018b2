/*
 * Shows the display group and device name as a critical, non-localized alert and removes it 30
 * seconds later on a single background thread.
 */
package com.torsara.player.hosting.alerts;

import com.torsara.player.hosting.alerts.model.PriorityType;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class DisplayIdentifier
{
	private static final String IconPath = "alert/display_id.png";
	private final AlertPublisher _alertPublisher;
	private final ScheduledExecutorService _executor;

	@Inject
	public DisplayIdentifier(AlertPublisher alertPublisher)
	{
		_alertPublisher = alertPublisher;
		_executor = Executors.newSingleThreadScheduledExecutor();
	}

	public void post(String displayGroupName, String deviceName)
	{
		String identityMessage = String.format("%s / %s", displayGroupName, deviceName);
		final String alertId = _alertPublisher.post(IconPath, identityMessage, PriorityType.Critical, false);

		// Each post schedules its own removal, so several quick posts each disappear 30 s after
		// their own post.
		_executor.schedule(new Runnable() {
			@Override
			public void run()
			{
				_alertPublisher.postDelete(alertId);
			}
		}, 30, TimeUnit.SECONDS);
	}
}
