/*
 * Routes libGDX key and touch input for the player. Space, or a touch released during setup mode
 * or a network-connection error, opens Android Wi-Fi settings. Alt held with E calls the EDID
 * manager's toggle. Other touches are passed to the touch manager. The _altHeld flag is the only
 * state shared between keyDown and keyUp.
 */
package com.torsara.player.setup;

import android.content.Intent;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.torsara.player.MainActivity;
import com.torsara.player.hosting.alerts.AlertPublisher;
import com.torsara.player.touch.AndroidTouchManager;
import com.torsara.player.util.EdidManager;
import com.torsara.sdk.interfaces.ILog;

public class AndroidInputHandler implements InputProcessor {
    private final MainActivity _activity;
    private final AndroidTouchManager _touchManager;
    private final SplashScreen _splashScreen;

    private final ILog _log;
    private final EdidManager _edidManager;

    /**
     * Set by an Alt press and cleared by an Alt release; it is only read when E goes down.
     */
    private boolean _altHeld;

    public AndroidInputHandler(MainActivity activity, AlertPublisher alertPublisher, AndroidTouchManager touchManager,
                               SplashScreen splashScreen, ILog log) {
        _activity = activity;
        _touchManager = touchManager;
        _log = log.getSubLog(this);
        _edidManager = new EdidManager(activity, alertPublisher, log);
        _splashScreen = splashScreen;
    }

    @Override
    public boolean keyDown(int keycode) {
        switch (keycode) {
            case Keys.ALT_LEFT:
            case Keys.ALT_RIGHT:
                // Either Alt key sets the flag, so Alt+E toggles EDID; keyUp clears it when either
                // Alt is released.
                _altHeld = true;
                break;
            case Keys.SPACE:
                launchWifi();
                break;
            case Keys.E:
                if(_altHeld){
                    _edidManager.toggleEdid();
                }
                break;
            default:
                break;
        }
        // Returning true marks every key-down as handled, including keys the switch ignores, so a
        // libGDX InputMultiplexer would not pass them to later processors.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        switch (keycode) {
            case Keys.ALT_LEFT:
            case Keys.ALT_RIGHT:
                _altHeld = false;
                break;
        }
        // Releases, Alt included, are always reported as unhandled.
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        boolean ret;

        // Outside setup mode and without a connection error, a tap counts as touch activity and
        // stays unhandled. In setup mode, any tap opens Wi-Fi settings and is consumed.
        if (!_activity.isSetupMode() && !SetupInfoState.NETWORK_CONNECTION_ERROR.equals(_splashScreen.getInfoState())) {
            _touchManager.onTouch();
            ret = false;
        } else {
            launchWifi();
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Unlike touchUp, drags count as touch activity even in setup mode.
        _touchManager.onTouch();
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    public void launchWifi() {
        _log.info("Opening wifi settings.");
        // Broadcast a long-delay request before leaving the player.
        Intent delayIntent = new Intent("com.torsara.player.LONG_DELAY");
        delayIntent.setPackage("com.torsara.educommand");
        _activity.sendBroadcast(delayIntent);

        Intent wifiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // The settings screen is started in a new task. finish() then closes this activity, so the
        // player does not stay running beneath the settings screen.
        wifiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        _activity.startActivity(wifiIntent);
        _activity.finish();
    }
}
