/*
 * Brings an alert onto the screen with an elastic tween after a short delay: sticky alerts rise to
 * the bottom padding, others move in to the right padding. The state hands over to a ready state
 * as soon as the tween is queued, so the alert takes messages while it is still moving.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenEquations;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialAlertViewTween;
import com.torsara.player.hosting.alerts.view.layout.AlertLayout;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * State for positioning the alert on the screen. Sticky alerts slide up from the bottom, other alerts slide in from
 * the right.
 */
public class SlideInState implements State<AlertView> {

    private static final float DURATION = 1.5f;
    private static final float DELAY = 0.25f;
    private static SlideInState _instance;

    public static SlideInState getInstance() {
        if (_instance == null) {
            _instance = new SlideInState();
        }

        return _instance;
    }

    protected SlideInState() {
    }

    @Override
    public void enter(AlertView alertView) {
        Tween tween;
        final AlertLayout layout = alertView.getLayout();

        // Sticky alerts start below the screen, so only y changes; non-sticky ones start off the
        // right edge, so only x changes.
        if (alertView.isSticky()) {
            tween = Tween.to(alertView, SocialAlertViewTween.POS_Y, DURATION)
                         .delay(DELAY)
                         .ease(TweenEquations.easeInOutElastic)
                         .target(layout._bottomPadding);
        } else {
            // The alert's x is its right edge, so this lines that edge up with the right padding,
            // e.g. 1920 - 20 = 1900.
            final float target_x = layout._screenWidth - layout._rightPadding;

            tween = Tween.to(alertView, SocialAlertViewTween.POS_X, DURATION)
                         .delay(DELAY)
                         .ease(TweenEquations.easeInOutElastic)
                         .target(target_x);
        }

        alertView.addTween(tween);
        // Switching here calls this state's exit first, which subclasses use to run follow-up
        // setup.
        alertView.getStateMachine().setCurrentState(new ReadyState());
    }

    @Override
    public void exit(AlertView alertView) {
    }

    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        boolean handled = false;

        // Only Stop is handled; other types return false for the global state.
        if (message.getType() == MessageType.Stop) {
            alertView.getStateMachine().setCurrentState(SlideOutState.getInstance());
            handled = true;
        }

        return handled;
    }
}
