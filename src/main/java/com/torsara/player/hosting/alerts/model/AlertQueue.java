package com.torsara.player.hosting.alerts.model;

import com.badlogic.gdx.Gdx;
import com.torsara.player.hosting.alerts.view.AlertViewController;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

/**
 * AlertQueue class for managing incoming Alert requests.  Manages display and queuing of Alerts
 * and handles priority alerts differently from normal alerts.
 */
public class AlertQueue
{
	/**
	 * Period of the update task in seconds; at most one queued action takes effect per tick.
	 */
	private static final long UPDATE_FREQ = 2;
	/**
	 * A None alert leaves the screen once it has been active longer than this many seconds;
	 * priority alerts never expire by time.
	 */
	private static final int ALERT_EXPIRATION_CUTOFF = 7; // In Seconds
	private final Object _queueLock = new Object();


	private final AlertViewController _viewController;
	private final List<Alert> _activeAlerts;
	/**
	 * Entries pair an alert with the action to perform on it; the priority queue is always drained
	 * before the normal queue.
	 */
	private final Queue<AbstractMap.SimpleEntry<Alert, QueueAction>> _priorityQueue;
	private final Queue<AbstractMap.SimpleEntry<Alert, QueueAction>> _alertQueue;

	private ScheduledExecutorService _scheduler;

	private enum QueueAction
	{
		Enqueue,
		Dequeue,
		Update
	};

	public AlertQueue(AlertViewController viewController)
	{
		_viewController = viewController;
		_activeAlerts = new ArrayList<Alert>();
		_priorityQueue = new LinkedBlockingDeque<AbstractMap.SimpleEntry<Alert, QueueAction>>();
		_alertQueue = new LinkedBlockingDeque<AbstractMap.SimpleEntry<Alert, QueueAction>>();
		_scheduler = Executors.newScheduledThreadPool(1);
	}

	/**
	 * Start the thread pool scheduler for updates.
	 */
	public void setup()
	{
		// The scheduler thread only posts the work, so updateQueue itself runs on the libGDX
		// render thread.
		_scheduler.scheduleAtFixedRate(new Runnable()
		{
			@Override
			public void run()
			{
				Gdx.app.postRunnable(new Runnable()
				{
					@Override
					public void run()
					{
						updateQueue();
					}
				});
			}
		}, 0, UPDATE_FREQ, TimeUnit.SECONDS);
	}

	/**
	 * Destroy the thread pool scheduler for updates.
	 */
	public void dispose()
	{
		if (_scheduler != null)
		{
			_scheduler.shutdownNow();
			_scheduler = null;
		}
	}

	/**
	 * Enqueue a view request with the scheduler. Alert will not be processed on the calling thread.
	 * @param alert : Alert object to display.
	 */
	public void enqueue(Alert alert)
	{
		synchronized (_queueLock)
		{
			if (alert.getPriority() == PriorityType.None)
			{
				_alertQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(alert, QueueAction.Enqueue));
			}
			else
			{
				// A critical alert discards every pending normal request, including queued
				// dequeues and updates.
				if (alert.getPriority() == PriorityType.Critical)
				{
					_alertQueue.clear();
				}

				_priorityQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(alert, QueueAction.Enqueue));
			}
		}
	}

	/**
	 * Dequeue a view request with the scheduler. Alert will not be processed on the calling thread.
	 * @param dequeueAlert
	 */
	public void dequeue(Alert dequeueAlert)
	{
		// This overload does not take the queue lock; the add relies on the queue's own thread
		// safety.
		if (dequeueAlert != null && dequeueAlert.getId().isEmpty() == false)
		{
			if (dequeueAlert.getPriority() == PriorityType.None)
			{
				_alertQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(dequeueAlert, QueueAction.Dequeue));
			}
			else
			{
				_priorityQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(dequeueAlert, QueueAction.Dequeue));
			}
		}
	}

	/**
	 * Dequeue an Alert by Id.  Will search the active alerts and the queues for a matching Alert with identical id
	 * and add a dequeue request.
	 * If no Alert is found, the request will be ignored.
	 * @param id
	 */
	public void dequeue(String id)
	{
		synchronized (_queueLock)
		{
			// An active match returns at once, so queued enqueues with the same id are left in
			// place.
			for (Alert alert : _activeAlerts)
			{
				if (alert.getId().equalsIgnoreCase(id))
				{
					dequeue(alert);
					return;
				}
			}

			// Only pending enqueues get a dequeue request; the new entry is appended behind the
			// enqueue, so the alert shows first and is then removed.
			for (AbstractMap.SimpleEntry<Alert, QueueAction> priorityEntry : _priorityQueue)
			{
				Alert alert = priorityEntry.getKey();
				if (alert.getId().equalsIgnoreCase(id) && priorityEntry.getValue() == QueueAction.Enqueue)
				{
					dequeue(alert);
				}
			}

			for (AbstractMap.SimpleEntry<Alert, QueueAction> entry : _alertQueue)
			{
				Alert alert = entry.getKey();
				if (alert.getId().equalsIgnoreCase(id) && entry.getValue() == QueueAction.Enqueue)
				{
					dequeue(alert);
				}
			}
		}
	}

	/**
	 * Update an existing Alert.  Will replace content of existing alert with new content through the view controller.
	 * @param updateAlert
	 */
	public void updateAlert(Alert updateAlert)
	{
		synchronized (_queueLock)
		{
			if (updateAlert.getPriority() == PriorityType.None)
			{
				_alertQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(updateAlert, QueueAction.Update));
			}
			else
			{
				_priorityQueue.add(new AbstractMap.SimpleEntry<Alert, QueueAction>(updateAlert, QueueAction.Update));
			}
		}
	}

	/**
	 * Removes expired alerts and executes the next queued action, preferring the priority queue.
	 * Called on the OpenGL render thread by the scheduler.
	 */
	public void updateQueue()
	{
		synchronized (_queueLock)
		{
			try
			{
				removeTimeExpiredAlerts();

				// The normal queue runs only when no priority action succeeded this tick.
				if (executeNextQueuedAlertAction(_priorityQueue) == false)
				{
					executeNextQueuedAlertAction(_alertQueue);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes entries from the provided alert queue and executes their actions until one succeeds
	 * or the queue is empty.
	 * @param queue
	 * @return : true if an operation succeeded.
	 */
	private boolean executeNextQueuedAlertAction(Queue<AbstractMap.SimpleEntry<Alert, QueueAction>> queue)
	{
		boolean operationSuccess = false;
		// Failed actions are dropped, not retried, and the loop keeps taking entries until one
		// succeeds or the queue is empty.
		while (queue.isEmpty() == false && operationSuccess == false)
		{
			AbstractMap.SimpleEntry<Alert, QueueAction> eldestEntry = queue.remove();
			Alert eldestAlert = eldestEntry.getKey();
			switch (eldestEntry.getValue())
			{
				case Enqueue:
					operationSuccess = addActiveAlert(eldestAlert);
					break;
				case Dequeue:
					operationSuccess = removeActiveAlert(eldestAlert);
					break;
				case Update:
					operationSuccess = updateActiveAlert(eldestAlert);
					break;
				default:
					//noop
			}
		}
		return operationSuccess;
	}

	/**
	 * Clear out old alerts from the active Alert List.
	 */
	private void removeTimeExpiredAlerts()
	{
		Collection<Alert> oldAlerts = new ArrayList<Alert>();
		DateTime expirationCutOff = DateTime.now().minusSeconds(ALERT_EXPIRATION_CUTOFF);

		for (Alert alert : _activeAlerts)
		{
			DateTime addedTime = alert.getAddedTime();
			// getAddedTime must be non-null here; every path that adds to the active list sets it
			// first.
			if (alert.getPriority() == PriorityType.None && addedTime.isBefore(expirationCutOff))
			{
				oldAlerts.add(alert);
			}
		}

		// Removal happens in a second pass to avoid changing the list while iterating it.
		for (Alert alert : oldAlerts)
		{
			_activeAlerts.remove(alert);
			_viewController.terminateAlert(alert);
		}
	}

	/**
	 * Add a new alert to the screen through the view controller.  Will keep track of alerts
	 * that have been added.
	 * @param alert
	 * @return : true if the alert was shown.
	 */
	private boolean addActiveAlert(Alert alert)
	{
		boolean added;

		if (alert.getPriority() == PriorityType.None)
		{
			alert.setAddedTime(DateTime.now());
			_activeAlerts.add(alert);
			_viewController.showAlert(alert);
			added = true;
		}
		else
		{
			added = addActivePriorityAlert(alert);
		}

		return added;
	}

	/**
	 * Add an active 'Priority' alert to the screen
	 * @param alert
	 * @return : true if successful.
	 */
	private boolean addActivePriorityAlert(Alert alert)
	{
		boolean added = true;

		// Only the first active priority alert is compared; the method returns from inside the
		// loop.
		for (Alert otherAlert : _activeAlerts)
		{
			if (otherAlert.getPriority() == PriorityType.None)
			{
				continue;
			}

			// Equal or higher priority replaces the current one, e.g. High replaces High or Low,
			// while Medium is refused against High and discarded.
			if (alert.getPriority().compareTo(otherAlert.getPriority()) >= 0)
			{
				alert.setAddedTime(DateTime.now());
				_activeAlerts.remove(otherAlert);
				_viewController.terminateAlert(otherAlert);
				_activeAlerts.add(alert);
				_viewController.showAlert(alert);
			}
			else
			{
				added = false;
			}

			return added;
		}

		// Add if there are no other Priority alerts.
		alert.setAddedTime(DateTime.now());
		_activeAlerts.add(alert);
		_viewController.showAlert(alert);

		return added;
	}

	/**
	 * Remove an Active alert from the screen.  Will remove it from the active alerts
	 * list and request a termination of the alert view.
	 * @param alert
	 * @return : always false.
	 */
	private boolean removeActiveAlert(Alert alert)
	{
		if (_activeAlerts.contains(alert))
		{
			_activeAlerts.remove(alert);
			_viewController.terminateAlert(alert);
		}
		// Returns false even after a removal, so the queue goes on to the next entry in the same
		// tick.
		return false;
	}

	/**
	 * Update an active alerts notification text.
	 * @param updateAlert
	 * @return : true if a matching active alert was updated.
	 */
	private boolean updateActiveAlert(Alert updateAlert)
	{
		boolean updated = false;

		for (Alert alert : _activeAlerts)
		{
			// The flag is reset on each mismatch, so it ends true only when an id matched.
			updated = true;
			if (alert.getId().equalsIgnoreCase(updateAlert.getId()))
			{
				alert.setIconUrl(updateAlert.getIconUrl());
				alert.setSecondaryIconUrl(updateAlert.getSecondaryIconUrl());
				alert.setMessage(updateAlert.getMessage());
				_viewController.updateAlert(alert);
				return updated;
			}
			else
			{
				updated = false;
			}
		}

		// No ID match and no update action.
		return updated;
	}
}
