/*
 * Builds alert views from alert data and owns the GPU resources the views share: one font, a
 * nine-patch background, and a mask shader with its mask texture. The constructor creates the font
 * first, then the background, then the shader, so each resource exists before createView passes it
 * to a view by reference. createView builds a social view when the alert has a non-empty secondary
 * icon URL and a default view otherwise. Both kinds start at a height that depends on whether a
 * sticky alert already holds the bottom slot. resize regenerates the font from the current layout,
 * and dispose releases the font, shader and mask texture.
 */
package com.torsara.player.hosting.alerts.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.player.hosting.alerts.model.Alert;
import com.torsara.player.hosting.alerts.model.PriorityType;
import com.torsara.player.hosting.alerts.view.alertview.AlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialMediaAlertView;
import com.torsara.player.hosting.alerts.view.alertview.socialalertview.SocialMediaInitialState;
import com.torsara.player.hosting.alerts.view.alertview.state.InitialState;
import com.torsara.player.hosting.alerts.view.layout.AlertLayoutFactory;
import com.torsara.player.hosting.view.util.SafeTweenManager;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;
import com.torsara.sdk.interfaces.ILog;

/**
 * Instantiate an {@link AlertView} object from a {@link Alert} object, handles all resource allocation, lookup. Resources
 * are managed by this class, each {@link AlertViewFactory} needs to have the dispose() method called.
 */
public class AlertViewFactory
{
    /**
     * Resolves shader files and asset icon paths; external avatar paths go through
     * Gdx.files.external instead.
     */
    private final FileHandleResolver _assetResolver;
    private final SafeTweenManager _manager;
    private final IFontGenerator _fontGenerator;
    /**
     * Sub-log scoped to this factory, derived from the log passed to the constructor.
     */
    private final ILog _log;

    /**
     * Mask texture bound to texture unit 1 for the mask shader's u_mask sampler; held here so
     * dispose can release it.
     */
    private Texture _roundedSquareMask;
    private ShaderProgram _maskShader;
    private NinePatch _background;
    /**
     * Replaced on every resize; views built earlier keep the font instance they were given at
     * construction.
     */
    private BitmapFont _font;

    public AlertViewFactory(final FileHandleResolver assetResolver, final SafeTweenManager manager, final IFontGenerator fontGenerator, final ILog log)
    {
        _assetResolver = assetResolver;
        _manager = manager;
        _fontGenerator = fontGenerator;
        _log = log.getSubLog(this);
        // resize() also serves as font initialisation: _font is still null here, so nothing is
        // disposed before the first font is generated.
        resize();
        initializeBackgroundTexture();
        initializeMaskShader();
    }

    /**
     * Creates a view object from an alert
     * @return the newly created view
     */
    public AlertView createView(Alert alert, boolean hasSticky)
    {
        final AlertView view;
        // The null check runs first so the URL is only dereferenced when present; an empty string
        // falls through to the default view.
        if ((alert.getSecondaryIconUrl() != null) && (alert.getSecondaryIconUrl().isEmpty() == false))
        {
            // Can be null when the social icon asset can't be loaded, and createView returns that
            // null to its caller.
            view = buildSocialItemView(alert, hasSticky);
        }
        else
        {
            view = buildDefaultView(alert, hasSticky);
        }
        return view;
    }

    /**
     * Destructor function, this class keeps a couple of textures/shaders non managed, destroy them here
     */
    public void dispose()
    {
        // Each resource is null-checked and then nulled, so a second dispose call does nothing.
        if (_font != null)
        {
            _font.dispose();
            _font = null;
        }

        if (_maskShader != null)
        {
            _maskShader.dispose();
            _maskShader = null;
        }

        if (_roundedSquareMask != null)
        {
            _roundedSquareMask.dispose();
            _roundedSquareMask = null;
        }
    }

    /**
     * keeps text non blurry as the screen resizes
     */
    public void resize()
    {
        if (_font != null)
        {
            _font.dispose();
        }

        // The size is read from the current layout, so calling this after the layout changes
        // rasterises text at the new size.
        final int fontSize = AlertLayoutFactory.getLayout()._fontSize;
        _font = _fontGenerator.generateDefaultFont(fontSize, FontType.NORMAL);
        // Black text; AlertView.renderMessage sets the colour again on every draw using its own
        // alpha.
        _font.setColor(0, 0, 0, 1);
    }

    public BitmapFont getFont()
    {
        return _font;
    }

    /**
     * The vanilla default view constructed from alert
     * @param alert to generate the view from
     * @return view generated from the alert
     */
    private AlertView buildDefaultView(final Alert alert, final boolean hasSticky)
    {
        // The icon URL is tried first as an external file, then as an asset path; if both fail,
        // the view is built without an icon.
        Sprite alertIcon = getSpriteFromExternal(alert.getIconUrl());
        if (alertIcon == null)
        {
            alertIcon = getSpriteFromAsset(alert.getIconUrl());
        }

        final AlertView view = new AlertView(alert.getId(), alertIcon, _maskShader, _background, alert.getMessage(), _font, _manager, false);
        final float initialY = getAlertInitialYCoord(hasSticky);
        Rectangle dim = view.getDimensions();
        // A fresh view's rectangle has x = 0, so only y changes here.
        view.setPosition(dim.x, initialY);
        // Any priority other than None makes a default view sticky.
        view.setSticky(alert.getPriority() != PriorityType.None);
        // GlobalAlertState is already installed by the AlertView constructor; this sets only the
        // current state.
        view.getStateMachine().setCurrentState(InitialState.getInstance());
        return view;
    }

    /**
     * Builds a social media alert view
     * @param alert to generate the view from
     * @return a alert view populated with the properties of the alert
     */
    private AlertView buildSocialItemView(final Alert alert, final boolean hasSticky)
    {
        // The avatar may be null when the external file is missing, and the view is still built;
        // only the social icon is required.
        final Sprite avatarSprite = getSpriteFromExternal(alert.getIconUrl());
        final Sprite socialIcon = getSpriteFromAsset(alert.getSecondaryIconUrl());

        AlertView view = null;
        if (socialIcon != null)
        {
            view = new SocialMediaAlertView(alert.getId(), avatarSprite, _maskShader, _background, socialIcon, alert.getMessage(), _font, _manager);
            final float initialY = getAlertInitialYCoord(hasSticky);
            Rectangle dim = view.getDimensions();
            view.setPosition(dim.x, initialY);
            view.getStateMachine().setCurrentState(SocialMediaInitialState.getInstance());
            // Social views are never sticky, whatever the alert's priority.
            view.setSticky(false);
        }
        else
        {
            _log.warn("Unable to create badge/social icon for social alert view");
        }
        return view;
    }

    private void initializeBackgroundTexture()
    {
        try
        {
            // Loaded from internal files, not through _assetResolver. On failure the error is
            // logged and _background stays null, and renderBackground then draws nothing.
            final TextureAtlas textureAtlas = new TextureAtlas(Gdx.files.internal("alert/alertBackground.atlas"));
            _background = textureAtlas.createPatch("alertBackground");
        }
        catch (final RuntimeException e)
        {
            _log.exception(e, "initializeBackgroundTexture()");
        }
    }

    /**
     * Rounds the corners the of the avatars.
     */
    private void initializeMaskShader()
    {
        // Created outside the try, so an exception thrown here propagates out of the constructor.
        _maskShader = new ShaderProgram(_assetResolver.resolve("data/mask.vert"), _assetResolver.resolve("data/mask.frag"));
        try
        {
            _roundedSquareMask = new Texture(Gdx.files.internal("alert/darkmask.png"));
            // u_mask is pointed at texture unit 1 and the mask is bound there once. The active
            // unit is then reset to 0 so later texture binds by the sprite batch land on unit 0.
            if (_maskShader.isCompiled())
            {
                _maskShader.begin();
                _maskShader.setUniformi("u_mask", 1);
                _maskShader.end();

                _roundedSquareMask.bind(1);
                Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            }
            else
            {
                _log.error("Mask shader compilation failed: " + _maskShader.getLog());
            }
        }
        catch (final RuntimeException e)
        {
            _log.exception(e, "initializeMaskShader");
        }
    }

    private float getAlertInitialYCoord(final boolean stickyExists)
    {
        // Example: with bottomPadding 10 and alertHeight 60, a new alert starts at y = 10 with no
        // sticky, or at 60 + 2 × 10 = 80 above a sticky alert.
        float initialY = AlertLayoutFactory.getLayout()._bottomPadding;
        if (stickyExists)
        {
            initialY = AlertLayoutFactory.getLayout()._alertHeight + (AlertLayoutFactory.getLayout()._bottomPadding * 2);
        }
        return initialY;
    }

    private Sprite getSpriteFromAsset(final String filename)
    {
        final Sprite sprite;
        try
        {
            final FileHandle handle = _assetResolver.resolve(filename);
            sprite = getSprite(handle);
        }
        catch (RuntimeException e)
        {
            // Any runtime failure returns null instead of propagating; a null filename is not
            // logged.
            if (filename != null)
            {
                _log.debug("No icon found at: %s", filename);
            }
            return null;
        }

        return sprite;
    }

    private Sprite getSpriteFromExternal(final String filename)
    {
        final Sprite sprite;
        try
        {
            // Resolved against the platform's external storage root, not through the asset
            // resolver.
            final FileHandle avatarHandle = Gdx.files.external(filename);
            sprite = getSprite(avatarHandle);
        }
        catch (RuntimeException e)
        {
            if (filename != null)
            {
                _log.debug("No icon found at: %s", filename);
            }
            return null;
        }

        return sprite;
    }

    private Sprite getSprite(final FileHandle handle)
    {
        final Sprite sprite;
        if (handle.exists())
        {
            // true requests mipmaps, which the MipMapLinearLinear filter needs. The texture goes
            // into the sprite, and AlertView.dispose releases it.
            final Texture icon = new Texture(handle, true);
            icon.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.MipMapLinearLinear);
            sprite = new Sprite(icon);
        }
        else
        {
            sprite = null;
        }
        return sprite;
    }
}
