/*
 * Turns alert requests into Alert objects on the queue owned by the alert view controller, and
 * updates or removes them by id. App and social posts are allowed or blocked by settings read once
 * at construction, while priority posts, including system alerts, are not gated by settings. A
 * post returns the new alert id, or null for app alerts and an empty string for the others when
 * nothing is queued.
 */
package com.torsara.player.hosting.alerts;

import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.model.Alert;
import com.torsara.player.hosting.alerts.model.AlertQueue;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.alerts.view.AlertViewController;
import com.torsara.sdk.interfaces.ILocalizer;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertPublisher
{
	private static final String SYSTEM_ALERT_ICON = "alert/torsara.png";
	/**
	 * Messages longer than 25 chars are cut to 22 plus three dots, so the result is exactly 25;
	 * e.g. a 30-char message keeps its first 22 chars. Only app alerts are shortened.
	 */
	private static final int MAX_MESSAGE_SIZE = 25;
	private static final int CAPPED_MESSAGE_SIZE = 22;

	private final AlertQueue _queue;
	private final ILocalizer _localizer;
	private final boolean _allowAppAlerts;
	private final boolean _allowSocialAlerts;

	@Inject
	public AlertPublisher(AlertViewController alertViewController,
						  ILocalizer localizer,
						  Settings settings)
	{
		_queue = alertViewController.getAlertQueue();
		_localizer = localizer;

		// Read once here; later changes to these settings do not affect this instance.
		_allowAppAlerts = settings.getAllowAppAlerts();
		_allowSocialAlerts = settings.getAllowSocialAlerts();
	}

	public String post(String iconPath, String message)
	{
		String alertId = null;
		if(_allowAppAlerts && validateString(message))
		{
			alertId = enqueueAppAlert(message, iconPath);
		}

		return alertId;
	}

	private String enqueueAppAlert(String message, String iconPath)
	{
		String displayMessage = message.length() > MAX_MESSAGE_SIZE ? message.substring(0, CAPPED_MESSAGE_SIZE) + "..." : message;
		Alert alert = new Alert(iconPath, "", displayMessage);

		_queue.enqueue(alert);

		return alert.getId();
	}

	public void postUpdate(String id, String message)
	{
		// The message itself goes into the update unchecked, with blank icon fields.
		if (validateString(id))
		{
			Alert alert = new Alert("", "", message);
			alert.setId(id);
			_queue.updateAlert(alert);
		}
	}

	public void postDelete(String id)
	{
		if(id != null)
		{
			_queue.dequeue(id);
		}
	}

	public String post(String iconPath, String secondaryPath, String message, boolean localize)
	{
		String id = "";

		if (_allowSocialAlerts && validateString(message))
		{
			// When localizing, the message is used as a localizer key.
			String displayMessage = localize ? _localizer.get(message) : message;

			Alert alert = new Alert(iconPath, secondaryPath, displayMessage);
			_queue.enqueue(alert);
			id = alert.getId();
		}

		return id;
	}

	public String post(String iconPath, String message, PriorityType priority, boolean localize)
	{
		String id = "";
		if(validateString(message)) // if an alert has no message than there's no point posting it to the queue
		{
			String displayMessage = localize ? _localizer.get(message) : message;

			Alert alert = new Alert(iconPath, "", displayMessage, priority);
			_queue.enqueue(alert);
			id = alert.getId();
		}

		return id;
	}

	public String postSystemAlert(String message)
	{
		return post(SYSTEM_ALERT_ICON, message, PriorityType.Critical, true);
	}

	public void postUpdate(String id, String iconPath, String message, PriorityType priority, boolean localize)
	{
		if (validateString(id))
		{
			// Only a non-empty message is localized; a null or empty one is passed through as it
			// is.
			String displayMessage = localize && validateString(message) ? _localizer.get(message) : message;

			Alert alert = new Alert(iconPath, "", displayMessage, priority);
			alert.setId(id);
			_queue.updateAlert(alert);
		}
	}

	public void postUpdate(String id, String iconPath, PriorityType priority)
	{
		if (validateString(id))
		{
			Alert alert = new Alert(iconPath, "", "", priority);
			alert.setId(id);
			_queue.updateAlert(alert);
		}
	}

	private static boolean validateString(String string)
	{
		return string != null && !string.isEmpty();
	}
}
