package com.torsara.player.hosting.alerts.view;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.torsara.player.hosting.alerts.model.Alert;
import com.torsara.player.hosting.alerts.model.AlertQueue;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.state.SlideOutState;
import com.torsara.player.hosting.alerts.view.alertview.state.State;
import com.torsara.player.hosting.alerts.view.layout.AlertLayout;
import com.torsara.player.hosting.alerts.view.layout.AlertLayoutFactory;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AlertViewController
{
	private static final float DISPATCH_DELAY_DELTA = 0.025F;

	/**
	 * Constructed here and not injected, so each controller owns exactly one queue that calls back
	 * into it.
	 */
	private final AlertQueue _alertQueue = new AlertQueue(this);
	/**
	 * Copy-on-write lets views be added and removed during iteration, for example by
	 * onViewExpired, without a ConcurrentModificationException.
	 */
	private final List<AlertView> _views = new CopyOnWriteArrayList<AlertView>();

	private ILog _log;
	private SafeTweenManager _tweenManager;
	private AlertViewFactory _viewFactory;
	private AlertLayout _layout;
	private ScheduledExecutorService _scheduler = Executors.newScheduledThreadPool(1);

	@Inject
	public AlertViewController() { }

	public AlertQueue getAlertQueue()
	{
		return _alertQueue;
	}

	public void setup(FileHandleResolver assetResolver, SafeTweenManager tweenManager,
		IFontGenerator fontGenerator, ILog log)
	{
		// Must run before any alert is shown; showAlert, terminateAlert and others use _log and
		// _viewFactory without null checks.
		_log = log.getSubLog(this);
		_layout = AlertLayoutFactory.buildLayout();

		_tweenManager = tweenManager;
		_viewFactory = new AlertViewFactory(assetResolver, tweenManager, fontGenerator, _log);

		_alertQueue.setup();
	}

	public void render(SpriteBatch batch)
	{
		batch.enableBlending();

		for (AlertView view : _views)
		{
			if (view != null)
			{
				view.render(batch);
			}
		}
	}

	public void resize(float width, float height)
	{
		// Layouts are rebuilt only when the size actually changes.
		if(width != _layout._screenWidth
			|| height != _layout._screenHeight)
		{
			_layout = AlertLayoutFactory.buildLayout();
			_viewFactory.resize();
			for(AlertView view : _views)
			{
				view.resize(_viewFactory.getFont());
			}
		}
	}

	public void dispose()
	{
		if (_scheduler != null)
		{
			_scheduler.shutdownNow();
			_scheduler = null;
		}

		_alertQueue.dispose();
		if (_viewFactory != null)
		{
			_viewFactory.dispose();
			_viewFactory = null;
		}

		for (AlertView view : _views)
		{
			view.dispose();
		}
	}

	/**
	 * Adds an Alert to the View.  Insertion of the new Alert will occur on a OpenGL thread.
	 * @param newAlert : Alert to display.
	 */
	public void showAlert(final Alert newAlert)
	{
		final AlertViewController controller = this;
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				_log.info("Inserting alert: " + newAlert.getId() + " " + newAlert);

				// Existing views must be moved or stopped before the new view is created, because
				// its placement depends on the sticky result.
				boolean hasSticky = insertView(newAlert.getPriority());
				AlertView view = _viewFactory.createView(newAlert, hasSticky);

				if (view != null)
				{
					_views.add(view);
					view.handleMessage(new Message(MessageType.Move));
					view.setController(controller);
				}
			}
		});
	}

	/**
	 * Update an existing Alert.  Will find the view by ID and send it the new message.
	 * @param alert
	 */
	public void updateAlert(Alert alert)
	{
		// Find a matching view.
		AlertView updateView = null;
		for (AlertView view : _views)
		{
			if (view.getId().equalsIgnoreCase(alert.getId()))
			{
				updateView = view;
			}
		}

		if (updateView != null)
		{
			_log.debug("Updating existing alert view");
			updateView.handleMessage(new Message<String>(MessageType.UpdateMessage, alert.getMessage()));
		}
		else
		{
			_log.warn("Received update request for alert id without corresponding view.");
		}
	}

	/**
	 * Terminate an alert view.
	 * @param alert : Alert to be terminated.
	 */
	public void terminateAlert(final Alert alert)
	{
		Gdx.app.postRunnable(new Runnable()
		{
			@Override
			public void run()
			{
				_log.info("Received terminate alert request");

				// Find a matching view.
				AlertView terminateView = null;
				for (AlertView view : _views)
				{
					// When several views share an id, the last one in the list is the one stopped.
					if (view.getId().equalsIgnoreCase(alert.getId()))
					{
						terminateView = view;
					}
				}

				if (terminateView != null)
				{
					terminateView.handleMessage(new Message(MessageType.Stop));
				}
				else
				{
					_log.warn("Could not find a matching view to terminate! id: " + alert.getId());
				}
			}
		});
	}

	/**
	 * Callback for when a view expires.  Allows the view to notify
	 * the controller the bound alert is no longer needed and can be removed.
	 * @param expiredView
	 */
	public void onViewExpired(AlertView expiredView)
	{
		_log.verbose("View expired - attempting to unbind.");
		if (_views.contains(expiredView))
		{
			_log.verbose("Found match, unbinding view id: %s", expiredView.getId());
			_views.remove(expiredView);
		}
		else
		{
			_log.warn("Unable to unbind expired view from alert.");
		}
	}

	/**
	 * Prepares the existing views for an incoming alert.  Critical alerts stop all existing views;
	 * other alerts move the existing views up.
	 * @param alertPriority : Priority of the incoming alert.
	 * @return True if a sticky view exists (only checked for alerts without priority).
	 */
	private boolean insertView(PriorityType alertPriority)
	{
		// Determine placement of incoming alert.
		boolean hasSticky;
		// Null is handled like None, although Alert itself never stores a null priority.
		if (alertPriority == null || alertPriority == PriorityType.None)
		{
			hasSticky = hasStickyView();
			staggeredMessageDispatch(MessageType.Move);
		}
		else
		{
			hasSticky = false;
			// A critical alert stops every view immediately and does not move existing ones, so it
			// never reports a sticky view.
			if (alertPriority == PriorityType.Critical)
			{
				// Stop any existing alerts
				for (AlertView otherView : _views)
				{
					otherView.handleMessage(new Message(MessageType.Stop));
				}
			}
			else
			{
				staggeredMessageDispatch(MessageType.Move);
			}
		}

		return hasSticky;
	}

	/**
	 * Serially fires a message event to all views with a slight change in delay between
	 * each view message event.
	 * @param message
	 */
	private void staggeredMessageDispatch(MessageType message)
	{
		// Views are moved up only when the lowest slot is occupied; when it is free, the existing
		// views stay where they are.
		if (checkForGaps() == false)
		{
			float delay = 0.0F;
			final int size = _views.size();
			_log.info("Other Alert Count: " + size);

			for (AlertView otherView : _views)
			{
				_log.info("Delayed Callback for id: %s", otherView.getId());
				TweenCallback callback = new DelayedMessageCallback(otherView, message);
				// Each view gets its message 0.025 s after the previous one, e.g. the third view
				// gets it at 0.05 s.
				Tween messageTween = Tween.call(callback).delay(delay);
				_tweenManager.add(messageTween);

				delay += DISPATCH_DELAY_DELTA; // Stagger animation
			}
		}
	}

	private class DelayedMessageCallback implements TweenCallback
	{
		private AlertView _view;
		private MessageType _type;

		private DelayedMessageCallback(AlertView view, MessageType type)
		{
			_view = view;
			_type = type;
		}

		@Override
		public void onEvent(int type, BaseTween<?> source)
		{
			_view.handleMessage(new Message(_type));
		}
	}

	/**
	 * Verify if a view considered sticky exists that is not sliding out.
	 * @return True if such a sticky view exists.
	 */
	private boolean hasStickyView()
	{
		boolean hasSticky = false;

		for (AlertView view : _views)
		{
			State currentState = view.getStateMachine().getCurrentState();
			// A sticky view that is already sliding out does not count.
			if (view.isSticky() && SlideOutState.getInstance().equals(currentState) == false)
			{
				_log.verbose("Sticky view exists");

				hasSticky = true;
				break;
			}
		}

		return hasSticky;
	}

	/**
	 * Checks whether the lowest alert slot is free.  Views that have begun the slide out
	 * sequence are excluded.
	 * @return True if no view sits below the alert height.
	 */
	private boolean checkForGaps()
	{
		boolean hasGaps = true;

		for (AlertView existingView : _views)
		{
			float viewY = existingView.getDimensions().y;
			State currentState = existingView.getStateMachine().getCurrentState();

			// A view counts as occupying the lowest slot when it is not sliding out and its y is
			// below the alert height.
			if (viewY >= _layout._alertHeight || SlideOutState.getInstance().equals(currentState))
			{
				// View is above the lowest slot or is sliding out.
			}
			else
			{
				// View occupies the lowest slot.
				hasGaps = false;
			}
		}

		return hasGaps;
	}
}
