/*
 * Holds and draws one alert: an optional masked icon, a message in the shared font, and a
 * nine-patch background behind both. _dimensions is the view's single geometry record. Its x is
 * the right edge and width extends leftward, so every render method subtracts from x. Tweens and
 * the state machine animate the view by changing _dimensions and the message offset and alpha.
 * Width is recomputed from text and icon in the constructor, resize and setMessage. Messages go to
 * a StateMachine that starts with the global alert state, and dispose frees the icon texture and
 * then notifies the controller.
 */
package com.torsara.player.hosting.alerts.view.alertview;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.torsara.player.hosting.alerts.view.AlertViewController;
import com.torsara.player.hosting.alerts.view.alertview.state.GlobalAlertState;
import com.torsara.player.hosting.alerts.view.alertview.state.StateMachine;
import com.torsara.player.hosting.alerts.view.layout.AlertLayout;
import com.torsara.player.hosting.alerts.view.layout.AlertLayoutFactory;
import com.torsara.player.hosting.alerts.view.messaging.Message;
import com.torsara.player.hosting.view.util.SafeTweenManager;

public class AlertView
{
    /**
     * The identity used by equals, compared ignoring case.
     */
    private final String _alertId;

    protected Sprite _icon;
    protected NinePatch _background;
    protected ShaderProgram _maskShader;
    /**
     * x is the right edge the alert is anchored to, y is its bottom, and width grows leftward from
     * x.
     */
    protected Rectangle _dimensions;
    /**
     * Only the y component is read by renderMessage, as an offset added to the vertically centred
     * text position.
     */
    protected Vector2 _messagePosition;
    /**
     * Applied as the font colour's alpha each time the message is drawn.
     */
    protected float _messageAlpha;
    private SafeTweenManager _manager;
    protected BitmapFont _font;
    protected String _message;
    protected GlyphLayout _messageBounds;
    protected AlertLayout _layout;
    private boolean _isSticky;
    private AlertViewController _viewController;
    private StateMachine _stateMachine;
    //Padding available on the x axis between the message and the sides of the background image
    private float _alertSidePadding;

    public AlertView(final String alertId, final Sprite icon, final ShaderProgram maskShader, final NinePatch background, final String message, final BitmapFont font, final SafeTweenManager manager, final boolean isSocialAlert)
    {
        _alertId = alertId;
        _icon = icon;
        _message = message;
        _font = font;
        _manager = manager;
        _maskShader = maskShader;
        _background = background;
        _layout = AlertLayoutFactory.getLayout();
        _messageAlpha = 1;
        _messagePosition = new Vector2(0, 0);
        _alertSidePadding = _layout._alertSidePadding;
        // The condition reduces to isSocialAlert or _icon != null; only icon-less default alerts
        // keep the layout's side padding.
        if (isSocialAlert || ((_icon != null) ? true : false))
        {
            _alertSidePadding = 0;
        }
        if (_icon != null)
        {
            _icon.setSize(_layout._iconSize, _layout._iconSize);
            _icon.setPosition(0, 0);
        }

        _messageBounds = new GlyphLayout(_font, _message);
        // The icon-to-text gap is added only when there is text. Example: iconSize 40, iconPadding
        // 8, text width 120 gives width 168; an empty message with an icon gives 40.
        final float iconPadding = (_messageBounds.width > 0) ? _layout._iconPadding : 0;
        final float iconWidth = (_icon != null) ? _layout._iconSize + iconPadding : 0;
        _dimensions = new Rectangle(0, 0, _messageBounds.width + iconWidth, _layout._alertHeight);

        _stateMachine = new StateMachine<AlertView>(this);
        _stateMachine.setGlobalState(GlobalAlertState.getInstance());
    }

    @Override
    public boolean equals(final Object o)
    {
        final String otherId;
        if (o != null)
        {
            otherId = ((AlertView)o)._alertId;
        }
        else
        {
            otherId = "";
        }
        return otherId != null && _alertId != null && _alertId.compareToIgnoreCase(otherId) == 0;
    }

    public void render(final SpriteBatch batch)
    {
        // Draw order sets layering: background first, then icon and text on top.
        renderBackground(batch);
        renderIcon(batch);
        renderMessage(batch);
    }

    public void resize(final BitmapFont font)
    {
        _layout = AlertLayoutFactory.getLayout();
        _font = font;
        if (_icon != null)
        {
            _icon.setSize(_layout._iconSize, _layout._iconSize);
        }
        _messageBounds = new GlyphLayout(_font, _message);
        final float iconPadding = (_messageBounds.width > 0) ? _layout._iconPadding : 0;
        _dimensions.setSize(_messageBounds.width + ((_icon != null) ? _layout._iconSize + iconPadding : 0), _layout._alertHeight);
        // Re-anchors the right edge at screen width minus right padding; y is kept.
        _dimensions.setX(_layout._screenWidth - _layout._rightPadding);
    }

    public void dispose()
    {
        if (_icon != null)
        {
            // The icon texture belongs to this view; the shared font, background and shader are
            // not freed here.
            _icon.getTexture().dispose();
            _icon = null;
        }

        if (_viewController != null)
        {
            // The controller is told after the icon is released.
            _viewController.onViewExpired(this);
        }
    }

    public String getId()
    {
        return _alertId;
    }

    public void setSticky(final boolean isSticky)
    {
        _isSticky = isSticky;
    }

    public boolean isSticky()
    {
        return _isSticky;
    }

    public Rectangle getDimensions()
    {
        // Returns the live rectangle, so a caller's changes move or resize the view directly.
        return _dimensions;
    }

    public AlertLayout getLayout()
    {
        return _layout;
    }

    public Sprite getIcon()
    {
        return _icon;
    }

    public float getIconWidth()
    {
        return (_icon != null) ? _layout._iconSize: 0;
    }

    public float getMessageWidth(final String message)
    {
        // Measures with the current font without changing this view's stored layout.
        final GlyphLayout glyphLayout = new GlyphLayout(_font, message);
        return glyphLayout.width;
    }

    public void setController(final AlertViewController viewController)
    {
        _viewController = viewController;
    }

    public void setPosition(final float x, final float y)
    {
        _dimensions.x = x;
        _dimensions.y = y;
    }

    public void setAlertWidth(final float width)
    {
        // A width set here stays until resize or setMessage recomputes it from text and icon.
        _dimensions.width = width;
    }

    public void setMessage(final String message)
    {
        _message = message;
        // Reuses the existing GlyphLayout and recomputes the size, while x and y stay the same.
        _messageBounds.setText(_font, _message);
        final float iconPadding = (_messageBounds.width > 0) ? _layout._iconPadding : 0;
        _dimensions.setSize(_messageBounds.width + ((_icon != null) ? _layout._iconSize + iconPadding : 0), _layout._alertHeight);
    }

    public void addTween(final Tween tween)
    {
        _manager.add(tween);
    }

    public void addTimeline(final Timeline timeline)
    {
        _manager.add(timeline);
    }

    public Vector2 getMessagePosition()
    {
        return _messagePosition;
    }

    public void setMessagePosition(final float x, final float y)
    {
        _messagePosition.x = x;
        _messagePosition.y = y;
    }

    public float getMessageAlpha()
    {
        return _messageAlpha;
    }

    public void setMessageAlpha(final float alpha)
    {
        _messageAlpha = alpha;
    }

    public void handleMessage(final Message message)
    {
        _stateMachine.handleMessage(message);
    }

    public StateMachine getStateMachine()
    {
        return _stateMachine;
    }

    /**
     * Draws the background that the text is positioned on
     * @param batch the batch to draw with
     */
    protected void renderBackground(final Batch batch)
    {
        if (_background != null)
        {
            // Extends left from the right edge. Example: x 500, width 168, padLeft 12, side
            // padding 20 gives a left edge at 500 − 168 − 12 − 20 = 300.
            final float x = _dimensions.x - _dimensions.width - _background.getPadLeft() - _alertSidePadding;
            final float y = _dimensions.y - (_background.getPadBottom() / 2.0f);
            final float width = _dimensions.width + _background.getPadLeft() + _background.getPadRight() + _alertSidePadding;
            final float height = _dimensions.height + _background.getPadTop();
            _background.draw(batch, x, y, width, height);
        }
    }

    /**
     * Draws the icon that will be prepended to the message text
     * @param batch the batch to draw with
     */
    protected void renderIcon(final Batch batch)
    {
        if ((_icon != null) && (_maskShader != null))
        {
            // The mask shader applies only to the icon; resetting to null lets background and text
            // draw with the batch's default shader.
            batch.setShader(_maskShader);
            final float x = _dimensions.x - _dimensions.width;
            // Centres the icon vertically within the alert's height.
            final float y = _dimensions.y + (_dimensions.height / 2) - (_icon.getHeight() / 2);
            batch.draw(_icon, x, y, _icon.getWidth(), _icon.getHeight());
            batch.setShader(null);
        }
    }

    /**
     * Draws the message
     * @param batch the batch to draw with
     */
    protected void renderMessage(final Batch batch)
    {
        if (_font != null)
        {
            _font.setColor(0, 0, 0, _messageAlpha);
            // Right-aligns the text against x, inset by half the side padding: with side padding
            // 20, the text ends 10 left of the edge.
            final float x = _dimensions.x - _messageBounds.width - (_alertSidePadding / 2.0f);
            // BitmapFont.draw takes y as the top of the text, so adding half the text height
            // centres it; messagePosition.y then shifts it.
            final float y = _dimensions.y + (_dimensions.height / 2) + (_messageBounds.height / 2) + _messagePosition.y;
            _font.draw(batch, _message, x, y);
        }
    }

}
