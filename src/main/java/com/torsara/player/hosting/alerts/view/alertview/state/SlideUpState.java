/*
 * Moves a non-sticky alert up by its height plus the bottom padding, making room below it. It
 * hands over to the ready state at once, so repeated Move messages each trigger a new upward step
 * from wherever the alert is.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialAlertViewTween;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * Handles moving the alertview up by its height plus the bottom padding.
 */
public class SlideUpState implements State<AlertView> {

    public static final float DURATION = 1.5f;
    private static SlideUpState _instance;

    public static SlideUpState getInstance() {
        if (_instance == null) {
            _instance = new SlideUpState();
        }

        return _instance;
    }

    protected SlideUpState() {
    }

    @Override
    public void enter(AlertView alertView) {
        // Switched first, so ReadyState's handler receives the next messages while the tween below
        // runs.
        alertView.getStateMachine().setCurrentState(ReadyState.getInstance());

        float verticalPadding = alertView.getLayout()._bottomPadding;
        // The target comes from the position at entry, e.g. y 20, height 80, padding 20 gives 120;
        // a step started mid-tween builds on the partial position.
        Tween tween = Tween.to(alertView, SocialAlertViewTween.POS_Y, DURATION)
                .target(alertView.getDimensions().y + alertView.getDimensions().height + verticalPadding)
                .ease(TweenEquations.easeInOutElastic);

        alertView.addTween(tween);
    }

    @Override
    public void exit(AlertView alertView) {
    }

    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        boolean handled = true;

        // Stop slides out, Move re-enters this state for another step for non-sticky alerts, and
        // anything else goes to the global state.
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
