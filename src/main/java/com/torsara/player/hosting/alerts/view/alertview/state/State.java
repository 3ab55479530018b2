package com.torsara.player.hosting.alerts.view.alertview.state;

import com.torsara.player.hosting.alerts.view.messaging.Message;

/**
 * Interface for State objects encapsulates message handling and entering/exiting for a state
 *
 * @param <E> type of the generic object this state is associated with.
 */
public interface State<E> {

    /**
     * This method is executed when the state machine transitions to this state.
     * @param entity entity this state is associated with.
     */
    public void enter(E entity);

    /**
     * This method is executed when the state machine transitions out of this state.
     * @param entity entity this state is associated with.
     */
    public void exit(E entity);

    /**
     * An Entity's onMessage() method routes messages to its statemachine which in turn passes the messages to it's
     * current state.
     * This method defines how the entity reacts to a Message and allows entities to communicate.
     * @param entity entity this state is associated with.
     * @param message message to handle
     * @return true if the message was handled, false otherwise
     */
    public boolean onMessage(E entity, Message message);
}
