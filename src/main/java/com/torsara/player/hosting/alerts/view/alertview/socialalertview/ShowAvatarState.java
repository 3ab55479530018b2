package com.torsara.player.hosting.alerts.view.alertview.socialalertview;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.torsara.player.hosting.alerts.view.alertview.state.State;
import com.torsara.player.hosting.alerts.view.layout.AlertLayout;
import com.torsara.player.hosting.alerts.view.messaging.Message;

/**
 * State that shrinks the secondary icon away and grows the badge in its place after a delay.
 */
public class ShowAvatarState implements State<SocialMediaAlertView> {

    /**
     * Both tweens wait this long after entry, so the badge swap starts 2.5 seconds in and ends at
     * 2.75 seconds.
     */
    private static final float DELAY = 2.5f;
    private static final float DURATION = 0.25f;

    private static ShowAvatarState _instance;

    /**
     * Lazily created and not synchronized; one instance is shared by every social view, so it must
     * hold no per-view data.
     */
    public static ShowAvatarState getInstance() {
        if (_instance == null) {
            _instance = new ShowAvatarState();
        }
        return _instance;
    }

    private ShowAvatarState() {
    }

    /**
     * On enter tween the secondary icon size down to zero and the badge size up to the layout badge size, create the
     * timeline for it and add this to the view.
     *
     * @param view view to apply state to
     */
    @Override
    public void enter(final SocialMediaAlertView view) {
        final AlertLayout layout = view.getLayout();
        final float badgeSize = layout._badgeSize;

        // Without a main icon nothing is scheduled, so the secondary icon keeps its full size and
        // the badge stays at zero.
        if (view.getIcon() != null) {
            // The two tweens run in parallel with equal delay and duration, so the shrink and the
            // grow always finish together.
            final Timeline timeline = Timeline.createSequence()
                    .beginParallel()
                        .push(Tween.to(view, SocialAlertViewTween.SECONDARY_ICON_SIZE, DURATION)
                                .delay(DELAY)
                                .target(0))
                        .push(Tween.to(view, SocialAlertViewTween.BADGE_SIZE, DURATION)
                                .delay(DELAY)
                                .target(badgeSize))
                    .end();

            view.addTimeline(timeline);
        }
    }

    @Override
    public void exit(SocialMediaAlertView view) {
    }

    @Override
    public boolean onMessage(SocialMediaAlertView view, Message message) {
        return false;
    }
}
