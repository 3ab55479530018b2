/*
 * Global state that animates a message change: on an UpdateMessage it fades and slides the current
 * text out while resizing the alert to fit the new text, then a callback swaps in the new text and
 * fades it back. It never claims a message, so it only acts on messages the current state returned
 * false for. Animations are queued on the view as timelines.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialAlertViewTween;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.alerts.view.messaging.MessageType;

/**
 * Handles updating the alert once a message update type message comes in.
 */
public class GlobalAlertState implements State<AlertView> {

    /**
     * The width tween runs longer than the 0.15 s fade, so the old text is gone before the resize
     * ends and the callback fires.
     */
    private static final float ALERT_RESIZE_DURATION = 0.25f;
    private static final float MESSAGE_CHANGE_DURATION = 0.15f;

    private static GlobalAlertState _instance;

    public static GlobalAlertState getInstance() {
        if (_instance == null) {
            _instance = new GlobalAlertState();
        }
        return _instance;
    }

    protected GlobalAlertState() {
    }

    @Override
    public void enter(AlertView entity) {
    }

    @Override
    public void exit(AlertView entity) {
    }

    /**
     * Handle the update messages
     *
     * @param view alert view to update
     * @param message message to handle
     * @return always false
     */
    @Override
    public boolean onMessage(AlertView view, Message message) {
        if (message.getType() == MessageType.UpdateMessage) {
            // Extra info must be a String here; any other type fails the cast with a
            // ClassCastException.
            float alertMessageWidth = view.getMessageWidth((String)message.getExtraInfo());
            // Padding is only added when there is text, e.g. icon 64, padding 10, text 200 gives
            // 274, while empty text gives just 64.
            float alertWidthPadding = (alertMessageWidth > 0.0f)? view.getLayout()._iconPadding : 0.0f;
            float newAlertWidth = view.getIconWidth() + alertWidthPadding + alertMessageWidth;

            // A quarter of the alert height in the negative y direction, e.g. -20 for an 80 tall
            // alert; the new text later comes in from +20, the opposite side.
            float fadeYMovement = -1.0f * view.getLayout()._alertHeight / 4.0f;
            // Attached to the width tween, whose completion (after the 1 s delay plus 0.25 s)
            // triggers the swap of the text.
            TweenCallback callback = new ResizeCallback(view, (String)message.getExtraInfo());

            //Fade and slide the message out, resize the alert view and then show the new message
            Timeline timeline = Timeline.createSequence()
                                        .beginParallel()
                                            .push(Tween.to(view, SocialAlertViewTween.WIDTH, ALERT_RESIZE_DURATION)
                                                       .delay(1.0f)
                                                       .ease(TweenEquations.easeInOutQuad)
                                                       .target(newAlertWidth)
                                                       .setCallback(callback))
                                            .push(Tween.to(view, SocialAlertViewTween.MESSAGE_ALPHA, MESSAGE_CHANGE_DURATION)
                                                       .delay(1.0f)
                                                       .target(0))
                                            .push(Tween.to(view, SocialAlertViewTween.MESSAGE_Y, MESSAGE_CHANGE_DURATION)
                                                       .delay(1.0f)
                                                       .target(fadeYMovement))
                                        .end();

            view.addTimeline(timeline);
        }

        // Always false, so the caller treats the message as unclaimed.
        return false;
    }

    /**
     * Callback that handles changing the message to the new message and fading it back in.
     */
    private static class ResizeCallback implements TweenCallback {

        /**
         * The view and text captured at message time; the callback applies this text even if
         * another update has arrived since.
         */
        private final AlertView _view;
        private final String _newMessage;

        private ResizeCallback(AlertView view, String newMessage) {
            _view = view;
            _newMessage = newMessage;
        }

        @Override
        public void onEvent(int type, BaseTween<?> source) {
            _view.setMessage(_newMessage);
            // Placed a quarter height on the other side of the rest position before fading in, so
            // the text slides from +alertHeight/4 back to 0.
            _view.setMessagePosition(_view.getMessagePosition().x, _view.getLayout()._alertHeight/4.0f);

            Timeline timeline = Timeline.createSequence()
                                        .beginParallel()
                                            .push(Tween.to(_view, SocialAlertViewTween.MESSAGE_ALPHA, MESSAGE_CHANGE_DURATION)
                                                       .target(1))
                                            .push(Tween.to(_view, SocialAlertViewTween.MESSAGE_Y, MESSAGE_CHANGE_DURATION)
                                                       .target(0))
                                        .end();
            _view.addTimeline(timeline);
        }
    }
}
