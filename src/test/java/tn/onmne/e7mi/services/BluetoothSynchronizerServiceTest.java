/*
 * Tests BluetoothSynchronizerService, which keeps seen peer identifiers in the
 * MUST_BE_SYNCHRONIZED preference and uploads them to ApiServer's ConnectionAdd. A peer seen again
 * shortly after its upload is not sent twice. The queue survives an unreachable server. An entry
 * is saved before its upload is answered. An old entry is uploaded with its age kept.
 */
package tn.onmne.e7mi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

import api.ApiServer;
import tn.onmne.e7mi.WithApiServer;

public class BluetoothSynchronizerServiceTest extends WithApiServer {

    /** Each upload is its own request, so the server may get them in any order: sorted here. */
    private List<String> uploaded(String identifier) {
        // connectionsOf throws IllegalArgumentException for an identifier the server does not
        // know.
        return server.connectionsOf(identifier).stream().map(c -> c.identifier).sorted().collect(Collectors.toList());
    }

    private String queued() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("MUST_BE_SYNCHRONIZED", null);
    }

    @Test
    public void newConnectionsAreUploadedOnceAnHour() throws Exception {
        String me = signIn("+21620000004").getUser().currentIdentifier();
        BluetoothSynchronizerService synchronizer = new BluetoothSynchronizerService(app);

        synchronizer.newConnection("peer-a");
        synchronizer.newConnection("peer-b");
        waitFor(() -> uploaded(me).size() == 2);
        // peer-a was uploaded moments ago, so this repeat is dropped, while peer-c is new. The
        // final list shows peer-a only once.
        synchronizer.newConnection("peer-a");
        synchronizer.newConnection("peer-c");
        waitFor(() -> uploaded(me).contains("peer-c"));

        assertEquals(List.of("peer-a", "peer-b", "peer-c"), uploaded(me));
        for (ApiServer.Connection connection : server.connectionsOf(me)) {
            // The server sets seenAt to now minus the uploaded since, in seconds, so a fresh
            // connection lies within a few seconds of now.
            assertTrue(Duration.between(connection.seenAt, Instant.now()).getSeconds() < 5);
        }
    }

    @Test
    public void batchStaysQueuedWhileTheServerIsUnreachable() throws Exception {
        String me = signIn("+21620000005").getUser().currentIdentifier();
        String url = System.getProperty("api.url");
        // A loopback address where the test expects no server, so the upload made for the next
        // connection fails.
        System.setProperty("api.url", "http://127.0.0.1:1/graphql");

        BluetoothSynchronizerService synchronizer = new BluetoothSynchronizerService(app);
        synchronizer.newConnection("peer-d");
        // The entry is in the queue right after newConnection, before any answer could arrive.
        assertTrue(queued().contains("peer-d"));

        // The batch is sent again only once the failed attempt has put it back in the queue.
        System.setProperty("api.url", url);
        waitFor(() -> {
            // synchronizeData is called on every round, because the batch is sent again only when
            // it is called.
            synchronizer.synchronizeData();
            return uploaded(me).contains("peer-d");
        });
        assertEquals(List.of("peer-d"), uploaded(me));
        // After a successful upload the queue is an empty JSON object.
        waitFor(() -> "{}".equals(queued()));
    }

    @Test
    public void connectionIsSavedBeforeTheUploadIsAnswered() throws Exception {
        String me = signIn("+21620000008").getUser().currentIdentifier();

        // The server answers no request while the test holds it, as when the app is killed first.
        synchronized (server) {
            new BluetoothSynchronizerService(app).newConnection("peer-e");
            assertTrue(String.valueOf(queued()).contains("peer-e"));
        }
        waitFor(() -> uploaded(me).contains("peer-e"));
    }

    @Test
    public void entryQueuedMonthsAgoIsSentWithItsAge() throws Exception {
        String me = signIn("+21620000009").getUser().currentIdentifier();
        // The queue maps each identifier to the epoch second it was seen, as planted below. 40
        // days back is 3,456,000 seconds. The server turns the uploaded since back into now minus
        // that age, so toDays gives 40.
        long seen = Instant.now().minus(Duration.ofDays(40)).getEpochSecond();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("MUST_BE_SYNCHRONIZED", "{\"peer-f\":" + seen + "}").commit();

        new BluetoothSynchronizerService(app).synchronizeData();

        waitFor(() -> uploaded(me).contains("peer-f"));
        assertEquals(40, Duration.between(server.connectionsOf(me).get(0).seenAt, Instant.now()).toDays());
    }
}
