/*
 * Carries out text commands sent to this player over its PlayerCommands routing key. initialize
 * binds the key built from the configured id. onMessage reads a PlayerCommand from JSON and
 * matches its text, ignoring case, to reload the schedule, reset wifi and post a shutdown event,
 * show a display identifier, or clear a social feed. Any failure while parsing or running a
 * command is logged and the message is dropped.
 */
package com.torsara.player.messaging.consumer;

import com.torsara.common.messaging.IMessage;
import com.torsara.common.messaging.IMessageConsumer;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.hosting.alerts.DisplayIdentifier;
import com.torsara.player.hosting.launcher.IScheduleLoader;
import com.torsara.player.messaging.connection.IIncomingConnection;
import com.torsara.player.model.command.PlayerCommand;
import com.torsara.player.model.event.system.ShutdownEvent;
import com.torsara.player.setup.IWifiSetup;
import com.torsara.player.social.SocialCache;
import com.torsara.sdk.interfaces.ILog;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collection;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

@Singleton
public class CommandConsumer implements IMessageConsumer
{
    //region Fields

    private final IIncomingConnection _incomingConnection;
    private final IScheduleLoader _scheduleLoader;
    private final SocialCache _socialCache;
    private final DisplayIdentifier _displayIdentifier;
    private final ObjectMapper _mapper;
    private final IWifiSetup _wifiSetup;
    private final Settings _settings;
    private final Bus _bus;
    private final ILog _log;

    //endregion

    //region Constructors

    @Inject
    public CommandConsumer(IIncomingConnection incomingConnection, IScheduleLoader scheduleLoader, SocialCache socialCache, 
            DisplayIdentifier displayIdentifier, ObjectMapper mapper, IWifiSetup wifiSetup, Settings settings, Bus bus, ILog log) {

        _incomingConnection = incomingConnection;
        _scheduleLoader = scheduleLoader;
        _socialCache = socialCache;
        _displayIdentifier = displayIdentifier;
        _mapper = mapper;
        _wifiSetup = wifiSetup;
        _settings = settings;
        _bus = bus;
        _log = log.getSubLog(this);
    }

    //endregion

    //region Initialization

    public void initialize() {
        Collection<String> routingKeys = new ArrayList<String>();
        // For example, an id of 17 gives the key PlayerCommands.17.Server.
        routingKeys.add(String.format("PlayerCommands.%s.Server", _settings.getEduId()));

        _incomingConnection.bind(routingKeys, this, false);
    }

    //endregion

    //region IMessageConsumer

    @Override
    public void onMessage(IMessage message) {
        try {
            PlayerCommand cmd = _mapper.readValue(message.getBody(), PlayerCommand.class);

            if (cmd != null) {
                String cmdText = cmd.getCommand();

                if (!StringUtils.isEmpty(cmdText)) {
                    _log.info("Received command: %s", cmdText);
                    // Whole-text matches are tried first; the last two commands carry arguments,
                    // so they are matched by prefix, and text that matches none of them is ignored
                    // after being logged.
                    if (StringUtils.equalsIgnoreCase("reloadschedule", cmdText)) {
                        _scheduleLoader.load();
                    } else if (StringUtils.equalsIgnoreCase("resetwifi", cmdText)) {
                        // Wifi is reset only when the device setting equals odroidxu3, and the
                        // shutdown event is posted after the reset.
                        if (StringUtils.equalsIgnoreCase("odroidxu3", _settings.getDevice())) {
                            _wifiSetup.resetWifi(true);
                            _bus.post(new ShutdownEvent("Reset wifi"));
                        } else {
                            _log.error("Tried to reset wifi on non-xu3 device. Device: %s.", _settings.getDevice());
                        }

                    } else if (StringUtils.startsWithIgnoreCase(cmdText, "displayidentifier")) {
                        // Names sit between single quotes: displayidentifier 'Lobby' 'Screen 1'
                        // splits into displayidentifier, Lobby, a space and Screen 1, so pieces 1
                        // and 3 are the group and the device; text with fewer than four pieces
                        // throws and lands in the catch.
                        String displayGroupName = StringEscapeUtils.unescapeHtml4(cmdText.split("'")[1]);
                        String deviceName = StringEscapeUtils.unescapeHtml4(cmdText.split("'")[3]);
                        _displayIdentifier.post(displayGroupName, deviceName);
                    } else if (StringUtils.startsWithIgnoreCase(cmdText, "clearitems")) {
                        // Splits on whitespace, so clearitems 42 yields feed id 42; with no
                        // argument the index throws and the catch logs it.
                        String feedId = StringUtils.split(cmdText)[1];
                        _socialCache.removeFeed(feedId);
                    }
                }
            }
        } catch (Exception e) {
            _log.exception(e, "onMessage");
        }
    }

    //endregion
}
