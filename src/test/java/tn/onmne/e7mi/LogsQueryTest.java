/*
 * Checks that logs the test server adds for the signed-in user come back from LogsQuery in the
 * order they were added.
 */
package tn.onmne.e7mi;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import tn.onmne.e7mi.services.ApolloConnector;

public class LogsQueryTest extends WithApiServer {

    @Test
    public void logsAddedOnTheServerComeBackOldestFirst() throws Exception {
        String me = signIn("+21620000006").getUser().currentIdentifier();
        server.addLog(me, "Team A");
        server.addLog(me, "Team B");

        List<LogsQuery.Log> logs = call(ApolloConnector.setupApollo().query(LogsQuery.builder().build())).getData().logs();

        assertEquals(2, logs.size());
        assertEquals("Team A", logs.get(0).teamName());
        assertEquals("Team B", logs.get(1).teamName());
        // Compares only the lengths of the two timestamps, not their values, so both must use the
        // same format.
        assertEquals(logs.get(0).at().length(), logs.get(1).at().length());
    }
}
