/*
 * Checks that a message on the edu-scoped events topic flows from an IncomingConnection through
 * EventConsumer into EventService, and reaches a listener connected to one app's event provider.
 */
package com.torsara.player.events;

import com.torsara.common.aws.SqsMessage;
import com.torsara.common.configuration.Environment;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.util.TorsaraObjectMapper;
import com.torsara.common.util.settings.ISettingsProvider;
import com.torsara.common.util.settings.SettingData;
import com.torsara.common.util.settings.Settings;
import com.torsara.player.messaging.IncomingConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EventConsumerTest {

    @Test
    public void anEventMessageReachesTheHostedAppsEventProvider() {
        Log log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        // A settings provider that stores nothing, so every lookup returns null.
        ISettingsProvider provider = new ISettingsProvider() {
            @Override public List<SettingData> get() { return Collections.emptyList(); }
            @Override public String get(String key) { return null; }
            @Override public void set(String key, String value) { }
            @Override public void delete(String key) { }
        };
        Settings settings = new Settings(Environment.Development, "device", "platform", "os", provider, log);
        // The topic of the message below carries this same id, edu1.
        settings.setEduId("edu1");
        IncomingConnection connection = new IncomingConnection(null, log);
        EventService service = new EventService(log);
        // initialize must run before the message arrives so the consumer is already attached to
        // the connection.
        new EventConsumer(connection, service, TorsaraObjectMapper.create(), settings, log).initialize();

        final List<String> heard = new ArrayList<>();
        // Records each event as eventId=isOn; the body below should produce exactly one entry,
        // Fire=true.
        service.getEventProvider("app1").connect((eventId, isOn) -> heard.add(eventId + "=" + isOn));
        // The body gives EventId Fire and IsOn true.
        connection.onMessage(new SqsMessage("PlayerEvents.edu1.Server", "{\"EventId\":\"Fire\",\"IsOn\":true}", "r", true, false));

        assertEquals(Collections.singletonList("Fire=true"), heard);
    }
}
