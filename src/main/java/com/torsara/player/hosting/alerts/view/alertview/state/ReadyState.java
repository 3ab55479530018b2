/*
 * Idle state for an alert that is fully shown. A Stop starts sliding it out, and a Move pushes a
 * non-sticky alert upward; anything else falls to the global state.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * Ready state signifies that an alert is ready and waiting for messages. The state handles changing to slideup and
 * slideout states.
 */
public class ReadyState implements State<AlertView> {

    private static ReadyState _instance;

    public static ReadyState getInstance() {
        if (_instance == null) {
            _instance = new ReadyState();
        }
        return _instance;
    }

    protected ReadyState() {
    }

    @Override
    public void enter(AlertView alertView) {
    }

    @Override
    public void exit(AlertView alertView) {
    }

    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        boolean handled = true;
        if (message.getType() == MessageType.Stop) {
            alertView.getStateMachine().setCurrentState(SlideOutState.getInstance());
        } else if (message.getType() == MessageType.Move && !alertView.isSticky()) {
            alertView.getStateMachine().setCurrentState(SlideUpState.getInstance());
        } else {
            handled = false;
        }

        return handled;
    }
}
