/*
 * Alert view that adds a secondary social icon and a badge sprite made from it. Both start hidden
 * or full size here and are then resized by tweens through the accessor's size ids: the icon
 * starts at the layout icon size and the badge at zero. When there is no main icon but a social
 * icon exists, the alert width is recomputed after construction, resize and message changes so the
 * social icon gets its own slot. Both sprites are drawn after the base view, only while a mask
 * shader is set.
 */
package com.torsara.player.hosting.alerts.view.alertview.socialalertview;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.view.util.SafeTweenManager;

/**
 * View for social media alerts. A secondary icon exists in which to display an alerts social icon. i.e. twitter.
 */
public class SocialMediaAlertView extends AlertView {

    private Sprite _socialIcon;
    private Sprite _badge;

    public SocialMediaAlertView(String id,
                                Sprite icon,
                                ShaderProgram maskShader,
                                NinePatch bgRegion,
                                Sprite socialIcon,
                                String message,
                                BitmapFont font,
                                SafeTweenManager tweenManager) {
        super(id, icon, maskShader, bgRegion, message, font, tweenManager, true);

        _socialIcon = socialIcon;
        // The badge starts as a copy of the social icon sprite, so it shows the same image; with
        // no social icon both stay null and every size and position helper becomes a no-op.
        _badge = (socialIcon != null)? new Sprite(socialIcon) : null;
        // A zero-size badge is invisible until ShowAvatarState tweens it up to the layout badge
        // size.
        setBadgeSize(0.0f);
        setBadgePosition(0.0f, 0.0f);
        setSecondaryIconSize(_layout._iconSize);
        setSecondaryIconPosition(0.0f, 0.0f);

        //Add padding to the width if we dont have an icon
        if (_icon == null && _socialIcon != null) {
            // Room for the icon slot plus padding plus the message, e.g. 64 + 10 + 200 = 274 wide;
            // applied after super so it overrides the size set there.
            _dimensions.setSize(_layout._iconSize + _layout._iconPadding + _messageBounds.width, _layout._alertHeight);
        }
    }

    @Override
    public void render(SpriteBatch batch) {
        super.render(batch);

        // Without a mask shader neither the social icon nor the badge is drawn.
        if (_maskShader != null) {
            batch.setShader(_maskShader);

            renderSocialIcon(batch);
            renderBadge(batch);

            // Passing null returns the batch to its default shader for whatever is drawn next.
            batch.setShader(null);
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        if (_socialIcon != null) {
            _socialIcon.getTexture().dispose();
            _socialIcon = null;
        }
        if (_badge != null) {
            _badge.getTexture().dispose();
            _badge = null;
        }
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    public void resize(BitmapFont font) {
        super.resize(font);

        //Add padding to the width if we dont have an icon
        if (_icon == null && _socialIcon != null) {
            // Re-applied after super.resize for the same reason as in the constructor, since the
            // message width may have changed with the font.
            _dimensions.setSize(_layout._iconSize + _layout._iconPadding + _messageBounds.width, _layout._alertHeight);
        }
    }

    @Override
    public void setMessage(String message) {
        super.setMessage(message);

        if (_icon == null && _socialIcon != null) {
            // The message bounds change with the text, so the icon-slot width must be recomputed
            // after each new message.
            _dimensions.setSize(_layout._iconSize + _layout._iconPadding + _messageBounds.width, _layout._alertHeight);
        }
    }

    /**
     * Returns zero when there is no badge, so a size tween from the view starts at zero.
     */
    public float getBadgeSize() {
        float size = 0.0f;
        if (_badge != null) {
            size = _badge.getWidth();
        }

        return size;
    }

    public void setBadgeSize(float size) {
        if (_badge != null) {
            _badge.setSize(size, size);
        }
    }

    public void setBadgePosition(float x, float y) {
        if (_badge != null) {
            _badge.setPosition(x, y);
        }
    }

    public float getSecondaryIconSize() {
        float size = 0.0f;
        if (_socialIcon != null) {
            size = _socialIcon.getWidth();
        }

        return size;
    }

    public void setSecondaryIconSize(float size) {
        if (_socialIcon != null) {
            _socialIcon.setSize(size, size);
        }
    }

    public void setSecondaryIconPosition(float x, float y) {
        if (_socialIcon != null) {
            _socialIcon.setPosition(x, y);
        }
    }

    /**
     * Render the social icon centered on the icon position.
     *
     * @param batch batch to render with
     */
    private void renderSocialIcon(Batch batch) {
        if (_socialIcon != null) {
            // The alert's x is used as its right edge, so dimensions.x minus width is the left
            // edge; the icon is centred in the first iconSize-wide slot, e.g. 1000 - 274 + 32 - 32
            // = 726 for a 64 sprite, and stays centred on 758 as it shrinks.
            final float x = _dimensions.x - _dimensions.width + _layout._iconSize / 2.0f - _socialIcon.getWidth() / 2.0f;
            final float y = _dimensions.y + _dimensions.height / 2.0f - _socialIcon.getHeight() / 2.0f;

            batch.draw(_socialIcon, x, y, _socialIcon.getWidth(), _socialIcon.getHeight());
        }
    }

    /**
     * Renders the social icon badge on TOP of the secondary icon.
     *
     * @param batch batch to render with
     */
    private void renderBadge(Batch batch) {
        if (_badge != null) {
            // Centred on a badgeSize-wide slot at the left edge, so as the badge grows from zero
            // it expands around a fixed point.
            final float x = _dimensions.x - _dimensions.width + _layout._badgeSize / 2.0f - _badge.getWidth()/2.0f;
            // Vertically the badge is centred half a badge size above the bottom of the icon slot,
            // e.g. y = 100, height 80, icon 64, badge 24: 100 + 40 - 32 + 12 - 12 = 108 at full
            // size.
            final float y = _dimensions.y + _dimensions.height/2.0f - _layout._iconSize/2.0f
                    + _layout._badgeSize/2.0f - _badge.getHeight()/2.0f;
            batch.draw(_badge, x, y, _badge.getWidth(), _badge.getHeight());
        }
    }
}
