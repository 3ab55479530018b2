package com.torsara.player.hosting.alerts.view.alertview.state;

import com.badlogic.gdx.math.Rectangle;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.layout.AlertLayout;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * Initial state for an alert view. Sets the initial position and handles changes to slidein and slideout.
 */
public class InitialState implements State<AlertView> {

     private static InitialState _instance;

    public static InitialState getInstance() {
        if (_instance == null) {
            _instance = new InitialState();
        }

        return _instance;
    }

    protected InitialState() {
    }

    /**
     * Enter the initial state. If our view is sticky we start off the bottom of the screen, otherwise off to the
     * right.
     *
     * @param alertView alert viw to put in this state
     */
    @Override
    public void enter(AlertView alertView) {
        final Rectangle dimensions = alertView.getDimensions();
        final AlertLayout layout = alertView.getLayout();

        if (alertView.isSticky()) {
            // Sticky alerts start below the screen by their height plus bottom padding, at their
            // final x.
            final float x = layout._screenWidth - layout._rightPadding;
            final float y = -1.0f * (layout._alertHeight + layout._bottomPadding);

            alertView.setPosition(x, y);
        } else {
            // Other alerts start right of the screen by their width plus padding, keeping their
            // current y.
            final float x = layout._screenWidth + dimensions.width + layout._rightPadding;

            alertView.setPosition(x, dimensions.y);
        }
    }

    @Override
    public void exit(AlertView alertView) {
    }

    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        // Stop goes straight to slide out even before the alert has come in.
        boolean handled = true;
        if (message.getType() == MessageType.Stop) {
            alertView.getStateMachine().setCurrentState(SlideOutState.getInstance());
        } else if (message.getType() == MessageType.Move) {
            alertView.getStateMachine().setCurrentState(SlideInState.getInstance());
        } else {
            handled = false;
        }

        return handled;
    }
}
