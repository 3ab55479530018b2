/*
 * Carries one alert's message, two icon URLs, priority and the time it became active; alerts are
 * identified and compared only by their string id.
 */
package com.torsara.player.hosting.alerts.model;

import java.util.UUID;

import org.joda.time.DateTime;

public class Alert
{
	/**
	 * Starts as a random UUID string and can be replaced through setId.
	 */
	private String _id = UUID.randomUUID().toString();
	/**
	 * Stays null until set; AlertQueue sets it when showing an alert and expires None alerts by
	 * it.
	 */
	private DateTime _addedTime;
	private String _iconUrl;
	private String _secondaryIconUrl;
	private String _message;
	private final PriorityType _priority;

	public Alert(String iconUrl, String secondaryIconUrl, String message)
	{
		this(iconUrl, secondaryIconUrl, message, PriorityType.None);
	}

	public Alert(String iconUrl, String secondaryIconUrl,
		String message, PriorityType priority)
	{
		_iconUrl = iconUrl;
		_secondaryIconUrl = secondaryIconUrl;
		_message = message;
		// A null priority falls back to None, so getPriority never returns null.
		_priority = (priority == null) ? PriorityType.None : priority;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean result = false;

		if (o instanceof Alert)
		{
			String otherId = ((Alert) o).getId();
			// Ids match ignoring letter case, so "ABC" and "abc" are equal.
			if (_id.compareToIgnoreCase(otherId) == 0)
			{
				result = true;
			}
		}

		return result;
	}

	@Override
	public int hashCode()
	{
		return _id.hashCode();
	}

	@Override
	public String toString()
	{
		return _message;
	}

	public String getId()
	{
		return _id;
	}

	public DateTime getAddedTime()
	{
		return _addedTime;
	}

	public void setAddedTime(DateTime time)
	{
		_addedTime = time;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getIconUrl()
	{
		return _iconUrl;
	}

	public void setIconUrl(String url)
	{
		_iconUrl = url;
	}

	public String getSecondaryIconUrl()
	{
		return _secondaryIconUrl;
	}

	public void setSecondaryIconUrl(String url)
	{
		_secondaryIconUrl = url;
	}

	public String getMessage()
	{
		return _message;
	}

	public void setMessage(String message)
	{
		_message = message;
	}

	public PriorityType getPriority()
	{
		return _priority;
	}
}
