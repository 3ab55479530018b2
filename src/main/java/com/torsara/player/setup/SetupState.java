/*
 * Each constant is one screen of the device setup flow, holding a fixed list of renderable items
 * (logo, text, text with placeholders, images, setup phrase) built once when the enum class
 * initializes. The constructor also gathers the placeholder mappings of every item that implements
 * IVariable, so setVariable can send a key and value to the item that owns that key. The lifecycle
 * methods (load, fadeIn, fadeOut, render, resize, dispose) pass the call on to every item, always
 * walking the list from last to first. load, setVariable and resize derive a scale factor from the
 * screen height, dividing it by 1080 in landscape and by 1920 otherwise. Because enum constants
 * are single shared instances, the same items and variable map are reused each time a state is
 * shown.
 */
package com.torsara.player.setup;

import aurelienribon.tweenengine.Timeline;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.torsara.player.setup.renderable.AbstractRenderable;
import com.torsara.player.setup.renderable.AnimatedLogo;
import com.torsara.player.setup.renderable.IVariable;
import com.torsara.player.setup.renderable.ImageRenderable;
import com.torsara.player.setup.renderable.SetupPhrase;
import com.torsara.player.setup.renderable.TextRenderable;
import com.torsara.player.setup.renderable.VAlign;
import com.torsara.player.setup.renderable.VariableRenderable;
import com.torsara.sdk.interfaces.FontType;
import com.torsara.sdk.interfaces.IFontGenerator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants follow with their item lists; the item types' own constructors decide what each
 * Rectangle, alignment and numeric argument means.
 */
public enum SetupState {
    /**
     * Has no items, so every lifecycle method does nothing and setVariable ignores every key.
     */
    BLANK,
    /**
     * A single animated logo built with its no-argument constructor; compare RESTARTING and
     * MAC_HTML, which pass -50.
     */
    LOGO(
            new AnimatedLogo()
    ),
    /**
     * Logo plus one large white title; none of these items implements IVariable unless its own
     * class does.
     */
    RESTARTING(
            new AnimatedLogo(-50),
            new TextRenderable("Restarting...", new Rectangle(-1, 250, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.LARGE_TITLE))
    ),
    /**
     * Shown in place of web content on platforms without a page renderer; same layout as
     * RESTARTING but with medium-sized text.
     */
    MAC_HTML(
            new AnimatedLogo(-50),
            new TextRenderable("Webpage rendering is not available on this OS", new Rectangle(-1, 250, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM))
    ),
    /**
     * Wi-Fi setup screen driven from a USB keyboard, with the space-key icon placed beside the
     * word "Press" and the ethernet icon next to the MAC address paragraph. The
     * VariableRenderable's trailing strings repeat tokens found in its text, and whatever keys its
     * getMappings reports are the only keys setVariable can reach on this state. The step-1 image
     * turns off both fades, using the chaining return value of setFadeIn and setFadeOut, so it
     * stays on screen while the other items animate.
     */
    SIMPLE_WIFI_SETUP(
            new TextRenderable("Connect me to the Internet", new Rectangle(640, 950, 0, 0), new Rectangle(540, 1300, 0, 0), VAlign.Center, TextRenderable.MEDIUM_TITLE_FONT),
            new TextRenderable("Press", new Rectangle(720, 700, 0, 0), new Rectangle(250, 750, 0, 0), VAlign.Center, TextRenderable.LARGE_DEFAULT_FONT),
            new TextRenderable("on your USB keyboard and connect me to a Wi-Fi network", new Rectangle(-1, 475, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM)),
            new VariableRenderable("Want to use Ethernet instead? No problem. Just connect the cord and restart me. I will skip this step if I detect internet via ethernet.\nMy MAC addresses for DHCP reservations are\nWIFI_MAC_ADDRESS (Wifi) and ETHERNET_MAC_ADDRESS (Ethernet)",
                                   new Rectangle(990, 300, 800, 0),
                                   new Rectangle(590, 350, 800, 0),
                                   VAlign.Center,
                                   1,
                                   TextRenderable.DEFAULT_FONT,
                                   "WIFI_MAC_ADDRESS",
                                   "ETHERNET_MAC_ADDRESS"),

            new ImageRenderable("activate/icon-press-space.png", new Rectangle(870, 550, 0, 0), new Rectangle(420, 600, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-ethernet.png", new Rectangle(510, 220, 0, 0), new Rectangle(110, 270, 0, 0), VAlign.Center),
            new ImageRenderable("activate/step-1.png", new Rectangle(20, 980, 0, 0), VAlign.Top).setFadeIn(false).setFadeOut(false)

    ),
    /**
     * Same layout and variable keys as SIMPLE_WIFI_SETUP, but the button hint refers to a remote
     * and the play icon sits further right (970 rather than 870) to fit the longer prompt.
     */
    NVIDIA_WIFI_STATE(
            new TextRenderable("Connect me to the Internet", new Rectangle(640, 950, 0, 0), new Rectangle(540, 1300, 0, 0), VAlign.Center, TextRenderable.MEDIUM_TITLE_FONT),
            new TextRenderable("Press", new Rectangle(800, 690, 0, 0), new Rectangle(250, 750, 0, 0), VAlign.Center, TextRenderable.LARGE_DEFAULT_FONT),
            new TextRenderable("on your NVIDIA remote and connect me to a Wi-Fi network", new Rectangle(-1, 475, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM)),
            new VariableRenderable("Want to use Ethernet instead? No problem. Just connect the cord and restart me. I will skip this step if I detect internet via ethernet.\nMy MAC addresses for DHCP reservations are\nWIFI_MAC_ADDRESS (Wifi) and ETHERNET_MAC_ADDRESS (Ethernet)",
                                   new Rectangle(990, 300, 800, 0),
                                   new Rectangle(590, 350, 800, 0),
                                   VAlign.Center,
                                   1,
                                   TextRenderable.DEFAULT_FONT,
                                   "WIFI_MAC_ADDRESS",
                                   "ETHERNET_MAC_ADDRESS"),

            new ImageRenderable("activate/Nvidia-IconPlay.png", new Rectangle(970, 550, 0, 0), new Rectangle(420, 600, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-ethernet.png", new Rectangle(510, 220, 0, 0), new Rectangle(110, 270, 0, 0), VAlign.Center),
            new ImageRenderable("activate/step-1.png", new Rectangle(20, 980, 0, 0), VAlign.Top).setFadeIn(false).setFadeOut(false)

    ),
    /**
     * Holds a single plain text item; it has no variables and no step image.
     */
    DEMO(
            new TextRenderable("Intro video goes here...", new Rectangle(-1, 540, 0, 0), VAlign.Center)
    ),
    /**
     * Phrase screen for linking the device to an account, with two variable paragraphs: one naming
     * the activation URL as its token and one whose token is IP_ADDRESS. The breadcrumb disables
     * only fade-out, so it fades in with the screen but is not faded away when the screen is left.
     */
    PHRASE(
            new TextRenderable("Setup phrase", new Rectangle(460, 900, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new SetupPhrase(new Rectangle(-1, 600, 1620, 300), VAlign.Center, 80, 20),
            new VariableRenderable("Use this setup phrase to link me to your account. Use your computer to login at torsara.com/activate, and add this display by entering the phrase above.", new Rectangle(-1, 340, 1420, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM), "torsara.com/activate"),
            new VariableRenderable("In case you need it, my IP address is IP_ADDRESS", new Rectangle(-1, 200, 800, 0), VAlign.Center, 1, TextRenderable.DEFAULT_FONT, "IP_ADDRESS"),

            new ImageRenderable("activate/breadcrumb-D3.png", new Rectangle(0, 980, 0, 0), VAlign.Top).setFadeOut(false)
    ),
    /**
     * A version of the phrase state used on Android.
     */
    ANDROID_PHRASE(
            new TextRenderable("Connected! Now link me to your account", new Rectangle(690, 950, 0, 0), new Rectangle(540, 1300, 0, 0), VAlign.Center, TextRenderable.SMALL_TITLE_FONT),
            new SetupPhrase(new Rectangle(-1, 600, 1620, 300), new Rectangle(-1, 675, 1620, 300), VAlign.Center, 80, 20),
            new VariableRenderable("Use this phrase to link me to your account. Use your computer to login at torsara.com/activate, and add this display by entering the phrase above.", new Rectangle(-1, 340, 1500, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM), "torsara.com/activate"),
            new VariableRenderable("In case you need it, my IP address is IP_ADDRESS", new Rectangle(-1, 200, 800, 0), VAlign.Center, 1, TextRenderable.DEFAULT_FONT, "IP_ADDRESS"),

            new ImageRenderable("activate/step-2.png", new Rectangle(20, 981, 0, 0), VAlign.Top).setFadeIn(false).setFadeOut(false)
    ),
    /**
     * Final success screen; the breadcrumb disables fade-in rather than fade-out, so it appears at
     * once and fades out with the rest.
     */
    READY(
            new TextRenderable("Ready to play", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("I'm all set. Go to your account, enable some apps and they will automatically start playing here.", new Rectangle(-1, 440, 800, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/icon-success.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-D4.png", new Rectangle(0, 980, 0, 0), VAlign.Top).setFadeIn(false)
    ),
    /**
     * Identical to READY except for the step image used as the progress marker.
     */
    ANDROID_READY(
            new TextRenderable("Ready to play", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("I'm all set. Go to your account, enable some apps and they will automatically start playing here.", new Rectangle(-1, 440, 800, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/icon-success.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/step-3.png", new Rectangle(20, 980, 0, 0), VAlign.Top).setFadeIn(false)
    ),
    /**
     * First screen of the phone-driven Wi-Fi flow: three illustrations with numbered icons and
     * captions, then hotspot credentials. The only variable token here is SSID_VALUE; the second
     * line of that text is fixed, so only the network name can be filled in.
     */
    WIFI_START(
            new TextRenderable("Set me up", new Rectangle(460, 890, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("I need internet access. Let's get started!", new Rectangle(460, 760, 0, 0), VAlign.Center, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/P1-1.png", new Rectangle(240, 350, 0, 0), VAlign.Center),
            new ImageRenderable("activate/P1-2.png", new Rectangle(820, 340, 0, 0), VAlign.Center),
            new ImageRenderable("activate/P1-3.png", new Rectangle(1370, 340, 0, 0), VAlign.Center),

            new ImageRenderable("activate/icon-step1.png", new Rectangle(160, 280, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-step2.png", new Rectangle(700, 280, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-step3.png", new Rectangle(1250, 280, 0, 0), VAlign.Center),

            new TextRenderable("Using your smartphone,\nvisit signage.example/setup to\ndownload the Signwise\nHub app", new Rectangle(400, 330, 0, 0), VAlign.Center),
            new TextRenderable("Create an account or sign in", new Rectangle(950, 330, 0, 0), VAlign.Center),
            new TextRenderable("Follow the instructions on your\nsmartphone to connect me!\nI've created this hotspot:", new Rectangle(1520, 330, 0, 0), VAlign.Center),
            new TextRenderable("SSID\nPassword", new Rectangle(1480, 210, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.NORMAL)),
            new VariableRenderable("SSID_VALUE\nenpluggo", new Rectangle(1630, 210, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.NORMAL, FontType.BOLD), "SSID_VALUE"),
            new ImageRenderable("activate/icon-wifi-credentials.png", new Rectangle(1320, 120, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-P1.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeOut(false)
    ),
    /**
     * Phone-detected screen; its breadcrumb keeps both fades off, like the other P2 screens, so
     * the marker does not flicker as the flow moves between them.
     */
    WIFI_PHONE(
            new ImageRenderable("activate/P2-phone.png", new Rectangle(-1, 300, 0, 0), VAlign.Center),
            new TextRenderable("I see your phone!", new Rectangle(-1, 900, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Now on your mobile device, go back to the Signwise Hub app to connect me to your internet", new Rectangle(-1, 250, 800, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),

            new ImageRenderable("activate/breadcrumb-P2.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeOut(false).setFadeIn(false)
    ),
    /**
     * Progress screen made of the animated logo and the P2 breadcrumb only, with no text.
     */
    WIFI_CONNECTING(
            new AnimatedLogo(),

            new ImageRenderable("activate/breadcrumb-P2.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeOut(false).setFadeIn(false)
    ),
    /**
     * Connected-but-not-yet-activated screen, sharing the success icon and layout slots (600, 440,
     * 650) with the ready screens.
     */
    WIFI_ACTIVATING(
            new TextRenderable("I'm connected", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Please confirm on your smartphone, and wait a few moments while I attempt to activate...", new Rectangle(-1, 440, 700, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/icon-success.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-P2.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeOut(false).setFadeIn(false)
    ),
    /**
     * End of the phone-driven flow; the P3 breadcrumb fades out with the screen but appears
     * without fading in.
     */
    WIFI_READY(
            new TextRenderable("Ready to play", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Using your computer, head to signage.example and sign in. Once apps are enabled, make sure there is content to show!", new Rectangle(-1, 440, 800, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/icon-success.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-P3.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeIn(false)
    ),
    /**
     * Reuses the activation layout with a waiting image; its breadcrumb keeps fade-out, unlike the
     * other P2 screens.
     */
    WIFI_STILL_TRYING(
            new TextRenderable("Still trying...", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Activation is taking a bit longer than expected", new Rectangle(-1, 440, 800, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/wifi_still_trying.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-P2.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeIn(false)
    ),
    /**
     * Connection error screen that shows the hotspot credentials again so the user can retry.
     * SSID_VALUE is the only token it registers.
     */
    WIFI_NO_CONNECTION(
            new TextRenderable("I couldn't connect", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Please double check the Wi-Fi name and password you sent and try again.", new Rectangle(-1, 440, 0, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new TextRenderable("On your mobile app, connect me again:", new Rectangle(-1, 330, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM, FontType.BOLD)),
            new TextRenderable("SSID\nPassword", new Rectangle(960, 230, 0, 0), new Rectangle(450, 230, 0, 0), VAlign.Center, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new VariableRenderable("SSID_VALUE\nenpluggo", new Rectangle(1210, 230, 0, 0), new Rectangle(700, 230, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM, FontType.BOLD), "SSID_VALUE"),
            new ImageRenderable("activate/icon-wifi-credentials-large.png", new Rectangle(610, 70, 0, 0), new Rectangle(100, 70, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-error.png", new Rectangle(-1, 650, 0, 0), VAlign.Center),

            new ImageRenderable("activate/breadcrumb-P2.png", new Rectangle(65, 980, 0, 0), VAlign.Top).setFadeOut(false).setFadeIn(false)
    ),
    /**
     * Hotspot credentials screen with no breadcrumb; it uses the same credential layout and
     * SSID_VALUE token as WIFI_NO_CONNECTION.
     */
    WIFI_RESET(
            new TextRenderable("Connect to hotspot", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Connect your mobile phone to this hotspot", new Rectangle(-1, 440, 0, 0), VAlign.Center, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new TextRenderable("SSID\nPassword", new Rectangle(960, 230, 0, 0), new Rectangle(450, 230, 0, 0), VAlign.Center, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new VariableRenderable("SSID_VALUE\nenpluggo", new Rectangle(1210, 230, 0, 0), new Rectangle(700, 230, 0, 0), VAlign.Center, new TextRenderable.FontDetails(new Color(1.0f, 1.0f, 1.0f, 1.0f), TextRenderable.FontSize.MEDIUM, FontType.BOLD), "SSID_VALUE"),
            new ImageRenderable("activate/icon-wifi-credentials-large.png", new Rectangle(610, 70, 0, 0), new Rectangle(100, 70, 0, 0), VAlign.Center),
            new ImageRenderable("activate/icon-hotspot.png", new Rectangle(-1, 650, 0, 0), VAlign.Center)
    ),
    /**
     * Hotspot failure screen with fixed text and error icon; it registers no variables unless a
     * listed item class implements IVariable.
     */
    WIFI_FAILED(
            new TextRenderable("I'm unable to start the hotspot", new Rectangle(-1, 600, 0, 0), VAlign.Center, TextRenderable.TITLE_FONT),
            new TextRenderable("Please ensure all cables are plugged in and restart me. If this problem persists, please contact support at 1-555-010-0199.\n\n10am-6pm PST Monday - Friday", new Rectangle(-1, 440, 1420, 0), VAlign.Center, 1, new TextRenderable.FontDetails(TextRenderable.FontSize.MEDIUM)),
            new ImageRenderable("activate/icon-error.png", new Rectangle(-1, 650, 0, 0), VAlign.Center)
    );

    /**
     * Items in constructor-argument order; every loop walks it backwards, so the first-listed item
     * is loaded, faded, drawn and disposed last.
     */
    private final List<AbstractRenderable> _renderables;
    /**
     * Placeholder key to the item that fills it. It is filled once in the constructor and not
     * changed afterwards, so only keys known at construction can be set later.
     */
    private final Map<String, IVariable> _variables = new HashMap<>();

    /**
     * Runs once per constant during enum class initialization; a constant listed with no
     * arguments, like BLANK, gets an empty list and map.
     */
    SetupState(AbstractRenderable... renderables) {
        _renderables = new ArrayList<>(renderables.length);
        Collections.addAll(_renderables, renderables);

        // If two items report the same key, putAll lets the later item in the list overwrite the
        // earlier one, so setVariable reaches only that later item.
        for (AbstractRenderable renderable : _renderables) {
            if (renderable instanceof IVariable) {
                IVariable variable = (IVariable) renderable;
                _variables.putAll(variable.getMappings());
            }
        }
    }

    /**
     * The new value is handed to the owning item together with the current scale, so that item can
     * lay out its new text at the size matching the screen. Keys this state does not own are
     * ignored without error, so the same key can be sent to every state and only the states that
     * show it respond.
     */
    public void setVariable(String key, String value) {
        final float height = Gdx.graphics.getHeight();
        final float scale;

        // A wider-than-tall screen is scaled against 1080, otherwise against 1920. For example,
        // 1920x1080 gives 1080/1080 = 1.0, 1280x720 gives 720/1080 ≈ 0.67, and 1080x1920 gives
        // 1920/1920 = 1.0. A square 1000x1000 screen takes the else branch and gets 1000/1920 ≈
        // 0.52.
        if (Gdx.graphics.getWidth() > height) {
            scale = height / 1080f;
        } else {
            scale = height / 1920f;
        }

        IVariable variable = _variables.get(key);
        if (variable != null) {
            variable.setData(key, value, scale);
        }
    }

    /**
     * Loads every item with the file resolver, font generator and current scale; the same scale
     * rule is used in setVariable and resize.
     */
    public void load(FileHandleResolver finalResolver, IFontGenerator fontGenerator) {
        final float height = Gdx.graphics.getHeight();
        final float scale;

        if (Gdx.graphics.getWidth() > height) {
            scale = height / 1080f;
        } else {
            scale = height / 1920f;
        }

        // A zero screen height gives a scale of 0, and then no item is loaded at all during this
        // call.
        if (scale > 0) {
            // Loads in reverse list order, matching the order used by the other lifecycle methods.
            for (int i = _renderables.size() - 1; i >= 0; i--) {
                _renderables.get(i).load(finalResolver, fontGenerator, scale);
            }
        }
    }

    /**
     * Each item adds its own fade-in to the shared timeline; items built with setFadeIn(false) are
     * still called here, so handling that flag is up to the item.
     */
    public void fadeIn(Timeline timeline) {
        for (int i = _renderables.size() - 1; i >= 0; i--) {
            _renderables.get(i).fadeIn(timeline);
        }
    }

    /**
     * Like fadeIn, this calls every item; items created with setFadeOut(false) decide for
     * themselves what to add to the timeline.
     */
    public void fadeOut(Timeline timeline) {
        for (int i = _renderables.size() - 1; i >= 0; i--) {
            _renderables.get(i).fadeOut(timeline);
        }
    }

    /**
     * With a Batch, later draws cover earlier ones, so drawing from the back of the list makes the
     * first-listed item appear on top. For example, in SIMPLE_WIFI_SETUP the step-1 image is drawn
     * first and the title text is drawn last.
     */
    public void render(Batch batch) {
        for (int i = _renderables.size() - 1; i >= 0; i--) {
            _renderables.get(i).render(batch);
        }
    }

    /**
     * Disposes every item of this constant. Because the constant is shared, any later use of this
     * state would be working with items that have already been disposed.
     */
    public void dispose() {
        for (int i = _renderables.size() - 1; i >= 0; i--) {
            _renderables.get(i).dispose();
        }
    }

    /**
     * Rescales every item using the same width/height rule as load. Unlike load, there is no check
     * for a zero scale here, so a zero height passes a scale of 0 to each item's resize.
     */
    public void resize() {
        final float height = Gdx.graphics.getHeight();
        final float scale;

        if (Gdx.graphics.getWidth() > height) {
            scale = height / 1080f;
        } else {
            scale = height / 1920f;
        }

        // Same reverse walk as the other lifecycle methods, so items are resized in the order they
        // were loaded.
        for (int i = _renderables.size() - 1; i >= 0; i--) {
            _renderables.get(i).resize(scale);
        }
    }
}
