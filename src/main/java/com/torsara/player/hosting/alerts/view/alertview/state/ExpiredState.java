/*
 * Final state that frees the alert view's resources, reached from the slide-out callback.
 */
package com.torsara.player.hosting.alerts.view.alertview.state;

import com.badlogic.gdx.Gdx;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.messaging.Message;

/**
 * This state disposes of the alertview once this state is entered.
 */
public class ExpiredState implements State<AlertView> {

    private static ExpiredState _instance;

    public static ExpiredState getInstance() {
        if (_instance == null) {
            _instance = new ExpiredState();
        }

        return _instance;
    }

    protected ExpiredState() {
    }

    @Override
    public void enter(final AlertView alertView) {
        // Disposal is deferred to the application thread's next frame instead of running inside
        // the tween callback that triggered this state.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                alertView.dispose();
            }
        });
    }

    @Override
    public void exit(AlertView alertView) {
    }

    /**
     * Returns false for all messages, so an expired alert ignores them unless a global state acts.
     */
    @Override
    public boolean onMessage(AlertView alertView, Message message) {
        return false;
    }
}
