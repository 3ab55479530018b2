/*
 * Starting state for social media alerts. It keeps the inherited off-screen placement but routes
 * Move to the social slide-in state so the badge animation gets set up.
 */
package com.torsara.player.hosting.alerts.view.alertview.socialalertview;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.state.InitialState;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * Initial state for social media alerts; a move message switches to the social media slide in state.
 */
public class SocialMediaInitialState extends InitialState {

    private static SocialMediaInitialState _instance;

    public static SocialMediaInitialState getInstance() {
        if (_instance == null) {
            _instance = new SocialMediaInitialState();
        }
        return _instance;
    }

    private SocialMediaInitialState() {
    }

    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        boolean handled = false;
        if (message.getType() == MessageType.Move) {
            alertView.getStateMachine().setCurrentState(SocialMediaSlideInState.getInstance());
            handled = true;
        }

        return handled;
    }
}
