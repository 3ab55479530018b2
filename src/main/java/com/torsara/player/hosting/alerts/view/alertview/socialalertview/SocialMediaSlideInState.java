/*
 * Slide-in state whose exit installs ShowAvatarState as the global state, starting the
 * icon-to-badge animation.
 */
package com.torsara.player.hosting.alerts.view.alertview.socialalertview;

import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.state.SlideInState;

/**
 * Subclass of slidein state with different global transitions.
 */
public class SocialMediaSlideInState extends SlideInState {

    private static SocialMediaSlideInState _instance;

    public static SocialMediaSlideInState getInstance() {
        if (_instance == null) {
            _instance = new SocialMediaSlideInState();
        }
        return _instance;
    }

    private SocialMediaSlideInState() {
    }

    @Override
    public void exit(final AlertView view) {
        // Replaces any prior global state after calling its exit; since the slide-in enter
        // switches to the ready state at once, this runs right after the slide tween is added, and
        // the avatar delay counts from then.
        view.getStateMachine().setGlobalState(ShowAvatarState.getInstance());
    }
}
