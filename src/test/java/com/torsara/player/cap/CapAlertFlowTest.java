package com.torsara.player.cap;

import com.torsara.common.aws.SqsMessage;
import com.torsara.common.database.SqlConnectionFactory;
import com.torsara.common.logging.AndroidLogWriter;
import com.torsara.common.logging.Log;
import com.torsara.common.logging.LogConfig;
import com.torsara.common.util.TorsaraObjectMapper;
import com.torsara.player.messaging.IncomingConnection;
import com.torsara.player.messaging.consumer.CapAlertConsumer;
import com.torsara.player.model.cap.CapAlert;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CapAlertFlowTest {

    private final List<String> _heard = new ArrayList<>();

    @Test
    public void alertUpdateAndCancelMessagesReachTheDatabaseAndTheListener() {
        Log log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        ObjectMapper mapper = TorsaraObjectMapper.create();
        DbCapAlertCache db = new DbCapAlertCache(new SqlConnectionFactory(RuntimeEnvironment.getApplication(), null, log), mapper, log);
        CapAlertCache cache = new CapAlertCache(db);
        cache.registerInternalListener(new IInternalCapAlertListener() {
            @Override public void onNewAlert(CapAlert alert) { _heard.add("new " + alert.getHeadline()); }
            @Override public void onUpdatedAlert(CapAlert alert) { _heard.add("updated " + alert.getHeadline()); }
            @Override public void onCancelledAlert(CapAlert alert) { _heard.add("cancelled " + alert.getCapId()); }
            @Override public void onAlertsLoaded(List<CapAlert> alerts) { _heard.add("loaded"); }
        });
        IncomingConnection connection = new IncomingConnection(null, log);
        new CapAlertConsumer(connection, cache, mapper, log).subscribeToAlerts();

        send(connection, "Alert", "Storm");
        assertEquals("Storm", db.getAlerts().get(0).getHeadline());
        send(connection, "Update", "Flood");
        assertEquals("Flood", db.getAlerts().get(0).getHeadline());
        send(connection, "Cancel", "Flood");
        assertTrue(db.getAlerts().isEmpty());

        assertEquals(Arrays.asList("new Storm", "updated Flood", "cancelled c1"), _heard);
    }

    private static void send(IncomingConnection connection, String type, String headline) {
        String body = String.format("{\"MessageType\":\"%s\",\"Alert\":{\"CapId\":\"c1\",\"AssetId\":\"a1\",\"Headline\":\"%s\"}}", type, headline);
        connection.onMessage(new SqsMessage("CapAlerts", body, "r", true, false));
    }
}
