/*
 * Sends CAP alert messages through an IncomingConnection into a CapAlertConsumer, which passes
 * them to a CapAlertCache backed by a DbCapAlertCache. The test then checks both the stored alerts
 * and the listener callbacks. subscribe rebuilds this chain before each test, and sendAlert wraps
 * the given alert fields in a message body and hands it straight to onMessage. Each callback
 * appends a short string to _heard, so the assertions compare whole event sequences.
 */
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CapAlertFlowTest {

    /**
     * Holds one entry per listener callback in arrival order: "new" or "updated" plus the
     * headline, or "cancelled" plus the CapId.
     */
    private final List<String> _heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept so tests can read back what the cache stored.
     */
    private DbCapAlertCache _db;
    private IncomingConnection _connection;

    @Before
    public void subscribe() {
        Log log = new Log("Test", new AndroidLogWriter(new LogConfig()));
        ObjectMapper mapper = TorsaraObjectMapper.create();
        _db = new DbCapAlertCache(new SqlConnectionFactory(RuntimeEnvironment.getApplication(), null, log), mapper, log);
        CapAlertCache cache = new CapAlertCache(_db);
        cache.registerInternalListener(new IInternalCapAlertListener() {
            @Override public void onNewAlert(CapAlert alert) { _heard.add("new " + alert.getHeadline()); }
            @Override public void onUpdatedAlert(CapAlert alert) { _heard.add("updated " + alert.getHeadline()); }
            @Override public void onCancelledAlert(CapAlert alert) { _heard.add("cancelled " + alert.getCapId()); }
            @Override public void onAlertsLoaded(List<CapAlert> alerts) { _heard.add("loaded"); }
        });
        // Messages are injected by calling onMessage directly, so nothing is received from a real
        // queue.
        _connection = new IncomingConnection(null, log);
        // Must run before any message is sent so the consumer is already attached to the
        // connection.
        new CapAlertConsumer(_connection, cache, mapper, log).subscribeToAlerts();
    }

    @Test
    public void alertUpdateAndCancelMessagesReachTheDatabaseAndTheListener() {
        // All three messages use CapId c1. The Update replaces the stored headline and the Cancel
        // empties the store, and the cancel callback reports the CapId rather than a headline.
        send("Alert", "Storm");
        assertEquals("Storm", _db.getAlerts().get(0).getHeadline());
        send("Update", "Flood");
        assertEquals("Flood", _db.getAlerts().get(0).getHeadline());
        send("Cancel", "Flood");
        assertTrue(_db.getAlerts().isEmpty());

        assertEquals(Arrays.asList("new Storm", "updated Flood", "cancelled c1"), _heard);
    }

    @Test
    public void alertWaitingForItsEffectiveDateIsShownOnceAndNotAfterItsCancel() throws InterruptedException {
        // Sets an effective date 1500 ms in the future in the /Date(millis)/ form, so these alerts
        // are held back instead of being announced at once.
        String soon = String.format(",\"EffectiveDate\":\"/Date(%d)/\"", System.currentTimeMillis() + 1500);
        sendAlert("Alert", "\"CapId\":\"c2\",\"Headline\":\"Wind\"" + soon);
        // The repeated c2 alert must produce no second callback, and c3, cancelled before its
        // effective date, must produce neither a new nor a cancelled entry.
        sendAlert("Alert", "\"CapId\":\"c2\",\"Headline\":\"Wind\"" + soon);
        sendAlert("Alert", "\"CapId\":\"c3\",\"Headline\":\"Fog\"" + soon);
        sendAlert("Cancel", "\"CapId\":\"c3\"");

        // Waits twice the 1500 ms delay so any held alert would have been announced by the time of
        // the assertion.
        Thread.sleep(3000);
        assertEquals(Collections.singletonList("new Wind"), _heard);
    }

    private void send(String type, String headline) {
        sendAlert(type, String.format("\"CapId\":\"c1\",\"Headline\":\"%s\"", headline));
    }

    private void sendAlert(String type, String fields) {
        // Builds the body as a MessageType plus an Alert object, with AssetId a1 fixed and the
        // caller's fields spliced in unquoted.
        String body = String.format("{\"MessageType\":\"%s\",\"Alert\":{\"AssetId\":\"a1\",%s}}", type, fields);
        _connection.onMessage(new SqsMessage("CapAlerts", body, "r", true, false));
    }
}
