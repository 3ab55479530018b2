/*
 * Moves an alert off the right of the screen and expires it when the tween completes. The target
 * is derived from the current screen width, and the alert ignores messages while leaving.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialAlertViewTween;
import com.torsara.player.hosting.alerts.view.messaging.Message;

/**
 * State to handle sliding the alert off screen to the right
 */
public class SlideOutState implements State<AlertView> {

    private static final float DURATION = 1.0f;
    private static SlideOutState _instance;

    public static SlideOutState getInstance() {
        if (_instance == null) {
            _instance = new SlideOutState();
        }
        return _instance;
    }

    protected SlideOutState() {
    }

    @Override
    public void enter(AlertView alertView) {
        final float width = Gdx.graphics.getWidth();
        // Three times the alert's width past the screen edge, e.g. 1920 + 3 × 274 = 2742, well
        // beyond the visible area.
        final float offScreenX = width + alertView.getDimensions().width * 3.0f;
        final TweenCallback slideOutCallback = new SlideOutCallback(alertView);
        final Tween tween = Tween.to(alertView, SocialAlertViewTween.POS_X, DURATION)
                           .target(offScreenX)
                           .setCallback(slideOutCallback);

        alertView.addTween(tween);
    }

    @Override
    public void exit(AlertView entity) {
    }

    @Override
    public boolean onMessage(AlertView entity, Message message) {
        return false;
    }

    /**
     * once slideout is done callback changes the alert state to Expired.
     */
    private static class SlideOutCallback implements TweenCallback {

        private final AlertView _view;

        private SlideOutCallback(final AlertView view) {
            _view = view;
        }

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            // Runs on tween completion; entering ExpiredState schedules disposal of the view.
            _view.getStateMachine().setCurrentState(ExpiredState.getInstance());
        }
    }
}
