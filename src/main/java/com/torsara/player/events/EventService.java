package com.torsara.player.events;

import com.torsara.sdk.interfaces.IEventListener;
import com.torsara.sdk.interfaces.IEventProvider;
import com.torsara.sdk.interfaces.ILog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps one event provider per hosted app and forwards each received event to all of them. The
 * on/off state of every event is kept, so a listener that connects later hears of the events that
 * are on.
 */
@Singleton
public class EventService {

    /**
     * The lock on _eventProviders also guards _events, so both maps change under one lock.
     */
    private final Map<String, EventProvider> _eventProviders;
    private final Map<String, Boolean> _events;
    private final ILog _log;

    @Inject
    public EventService(ILog log) {
        _log = log.getSubLog(this);
        _eventProviders = new HashMap<>();
        _events = new HashMap<>();
    }

    /**
     * Lazily creates the provider for the app.
     */
    public IEventProvider getEventProvider(String appId) {
        synchronized (_eventProviders) {
            EventProvider eventProvider = _eventProviders.get(appId);
            if (eventProvider == null) {
                eventProvider = new EventProvider(appId);
                _eventProviders.put(appId, eventProvider);
            }
            return eventProvider;
        }
    }

    public void removeEventProvider(String appId) {
        synchronized (_eventProviders) {
            // The next getEventProvider for this app creates a new provider with no listener.
            _eventProviders.remove(appId);
        }
    }

    public void onEvent(String eventId, boolean isOn) {
        List<EventProvider> eventProviders;
        synchronized (_eventProviders) {
            // Recorded even when no provider exists yet, so a later connect still replays it.
            _events.put(eventId, isOn);
            // Providers are copied under the lock and notified outside it, so a listener can call
            // back into this service without deadlock.
            eventProviders = new ArrayList<>(_eventProviders.values());
        }

        _log.info("Event '%s' is %s.", eventId, isOn ? "on" : "off");
        for (EventProvider eventProvider : eventProviders) {
            eventProvider.notify(eventId, isOn);
        }
    }

    /**
     * Inner class, so it shares the service's event map, lock and log.
     */
    private class EventProvider implements IEventProvider {

        private final String _appId;
        private IEventListener _listener;

        private EventProvider(String appId) {
            _appId = appId;
        }

        /**
         * Stores the listener and replays the events that are on.
         */
        @Override
        public void connect(IEventListener listener) {
            // The listener is set before the snapshot is taken, so an on event arriving meanwhile
            // may be heard twice, but not missed.
            setListener(listener);

            List<String> eventsOn = new ArrayList<>();
            synchronized (_eventProviders) {
                for (Map.Entry<String, Boolean> event : _events.entrySet()) {
                    if (event.getValue()) {
                        eventsOn.add(event.getKey());
                    }
                }
            }
            for (String eventId : eventsOn) {
                notify(eventId, true);
            }
        }

        @Override
        public synchronized void setListener(IEventListener listener) {
            _listener = listener;
        }

        private void notify(String eventId, boolean isOn) {
            IEventListener listener;
            // Read under the provider's lock but called outside it, so a slow listener never
            // blocks setListener.
            synchronized (this) {
                listener = _listener;
            }

            // A failing listener is logged, so the other apps still get the event.
            if (listener != null) {
                try {
                    listener.onEvent(eventId, isOn);
                } catch (Exception e) {
                    _log.exception(e, String.format("notify(%s, %s)", _appId, eventId));
                }
            }
        }
    }
}
