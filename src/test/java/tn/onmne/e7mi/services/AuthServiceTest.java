/*
 * Tests AuthService's token handling against ApiServer. A stale access token is refreshed once and
 * the failed call is rerun. A refresh token the server rejects passes the first UNAUTHENTICATED
 * answer on to the caller and leaves no user. A signed-in user and its tokens come back from
 * default shared preferences until clean removes them. Tokens are planted directly under the
 * ACCESS_TOKEN and REFRESH_TOKEN keys that init reads.
 */
package tn.onmne.e7mi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.apollographql.apollo.api.Response;

import java.util.Map;

import org.junit.Test;

import tn.onmne.e7mi.UserMeQuery;
import tn.onmne.e7mi.WithApiServer;

public class AuthServiceTest extends WithApiServer {
    private static final String PHONE = "+21620000003";

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void storeTokens(String accessToken, String refreshToken) {
        // commit writes synchronously, so the tokens are stored before init reads them.
        preferences().edit().putString("ACCESS_TOKEN", accessToken).putString("REFRESH_TOKEN", refreshToken).commit();
    }

    @Test
    public void staleAccessTokenIsRefreshedOnceAndTheCallRerun() throws Exception {
        String[] tokens = tokensFor(PHONE);
        // The server never issued "stale", so the first UserMe is answered UNAUTHENTICATED, while
        // the real refresh token can still be exchanged.
        storeTokens("stale", tokens[1]);
        CountingListener listener = new CountingListener();
        AuthService authService = AuthService.getSharedInstance();
        authService.addListener(listener);

        authService.init(app);

        // One answer for the rerun call, one for the reload that the new tokens start.
        waitFor(() -> listener.updates.get() == 2);
        assertEquals(server.currentIdentifierOf(PHONE), authService.getUser().currentIdentifier());
        assertEquals(1, server.requestCount("tokenRefresh"));
        // Three in all: the rejected first try plus the two answers the listener counted.
        assertEquals(3, server.requestCount("UserMe"));
        // The server removes a refresh token once it is used and issues a new pair, so the stored
        // refresh token must have changed.
        assertNotEquals(tokens[1], authService.getRefreshToken());
        assertEquals(authService.getAccessToken(), preferences().getString("ACCESS_TOKEN", null));
        assertEquals(authService.getRefreshToken(), preferences().getString("REFRESH_TOKEN", null));
    }

    @Test
    public void deadRefreshTokenHandsOnTheFirstUnauthenticatedAnswer() throws Exception {
        // Neither token was issued by this server, so the refresh attempt is refused as well.
        storeTokens("stale", "dead");
        AuthService.getSharedInstance().init(app);

        Response<UserMeQuery.Data> response = call(ApolloConnector.setupApollo().query(UserMeQuery.builder().build()));

        assertTrue(response.hasErrors());
        // ApiServer puts the error code in each error's extensions map, which Apollo exposes
        // through the custom attributes.
        assertEquals("UNAUTHENTICATED",
                ((Map<?, ?>) response.getErrors().get(0).getCustomAttributes().get("extensions")).get("code"));
        assertFalse(AuthService.getSharedInstance().hasUser());
    }

    @Test
    public void userComesBackFromPreferencesAndCleanClearsIt() throws Exception {
        UserMeQuery.UserMe user = signIn(PHONE).getUser();

        // Dropping the singleton acts like a new process, so the user checked next must come from
        // preferences, not from memory.
        setStatic(AuthService.class, "mSharedInstance", null);
        CountingListener listener = new CountingListener();
        AuthService.getSharedInstance().addListener(listener);
        AuthService authService = AuthService.getSharedInstance().init(app);
        assertEquals(user.currentIdentifier(), authService.getUser().currentIdentifier());
        assertEquals(user.scoreUpdatedAt(), authService.getUser().scoreUpdatedAt());
        assertTrue(authService.isConnected());

        // The reload that init starts ends before the sign-out.
        waitFor(() -> listener.updates.get() == 1);
        authService.clean();

        assertEquals(1, listener.disconnects.get());
        assertFalse(authService.hasUser());
        assertNull(preferences().getString("ACCESS_TOKEN", null));
        // A fresh instance after clean must find neither tokens nor a user in preferences.
        setStatic(AuthService.class, "mSharedInstance", null);
        authService = AuthService.getSharedInstance().init(app);
        assertFalse(authService.isConnected());
        assertFalse(authService.hasUser());
    }
}
