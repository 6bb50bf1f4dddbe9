/*
 * Base for Robolectric tests that each talk to a new ApiServer, with the app's process-wide state
 * reset. Before each test, the app is pointed at the server through the api.url property, and the
 * AuthService singleton and the PeriodicService registration flag are cleared by reflection. After
 * each test, the server stops and the property is cleared. On top of this, call blocks on an
 * Apollo call made through ApolloConnector. codeSend and tokensFor drive the sign-in mutations,
 * reading the code straight from the server. signIn hands the tokens to AuthService and waits for
 * its first user update.
 */
package tn.onmne.e7mi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;
import tn.onmne.e7mi.services.ApolloConnector;
import tn.onmne.e7mi.services.AuthService;
import tn.onmne.e7mi.services.AuthServiceListener;
import tn.onmne.e7mi.services.PeriodicService;

/**
 * Runs each test against a fresh API stand-in, with the app's process-wide state reset.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithApiServer {
    protected ApiServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer();
        System.setProperty("api.url", server.url());
        // These static fields outlive a single test. Without clearing them, a test would start
        // with the previous test's signed-in user, or with registration already marked done. The
        // names must match the declared fields, or getDeclaredField throws NoSuchFieldException.
        setStatic(AuthService.class, "mSharedInstance", null);
        setStatic(PeriodicService.class, "isRegistered", false);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("api.url");
    }

    /**
     * getDeclaredField finds only fields declared on the type itself, not inherited ones.
     * setAccessible lets private fields be written, and the null receiver means the field must be
     * static.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for answers that come on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round first runs everything queued on Robolectric's main looper, so callbacks
        // posted there have happened, and then tests the condition. The test fails with "timed
        // out" once about 10 seconds have passed, polling every 10 ms. Because the condition is
        // checked before the deadline, a condition that first holds on the last round still
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The answer that ApolloConnector.execute hands its callback, or its failure. */
    protected static <D> Response<D> call(ApolloCall<D> call) throws Exception {
        // The future turns the callback into a blocking result. get waits at most 10 seconds and
        // then throws TimeoutException. An onFailure reaches the caller as an ExecutionException
        // that wraps the ApolloException.
        CompletableFuture<Response<D>> result = new CompletableFuture<>();
        ApolloConnector.execute(call, new ApolloCall.Callback<D>() {
            @Override
            public void onResponse(Response<D> response) {
                result.complete(response);
            }

            @Override
            public void onFailure(ApolloException e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** Asks the server for a code sent to the number, through the app's mutation; returns its id. */
    protected static String codeSend(String phoneNumber) throws Exception {
        // Returns the verification id that the server issued, not the code; the server keeps the
        // code.
        return call(ApolloConnector.setupApollo().mutate(UserCodeSendMutation.builder()
                .mobilePhoneNumber(phoneNumber).build())).getData().userCodeSend();
    }

    protected String[] tokensFor(String phoneNumber) throws Exception {
        String id = codeSend(phoneNumber);
        // The code is read from the server's record, in place of an SMS. Each call yields a new
        // token pair. The server creates the user on the first sign-in for a number and reuses it
        // afterwards, so the same number keeps the same currentIdentifier.
        UserCodeSignInMutation.UserCodeSignIn tokens = call(ApolloConnector.setupApollo().mutate(
                UserCodeSignInMutation.builder().verificationCodeId(id)
                        .verificationCode(server.lastCodeSentTo(phoneNumber)).build())).getData().userCodeSignIn();
        return new String[] {tokens.accessToken(), tokens.refreshToken()};
    }

    /** Signs the number in through the app's AuthService and waits until its user is stored. */
    protected AuthService signIn(String phoneNumber) throws Exception {
        String[] tokens = tokensFor(phoneNumber);
        AuthService authService = AuthService.getSharedInstance().init(app);
        CountingListener listener = new CountingListener();
        // The listener is added before updateTokens so that the first update it triggers is not
        // missed.
        authService.addListener(listener);
        authService.updateTokens(tokens[0], tokens[1]);
        waitFor(() -> listener.updates.get() > 0);
        return authService;
    }

    /** Counts what AuthService tells its listeners. */
    public static class CountingListener implements AuthServiceListener {
        /**
         * Atomic counters, because AuthService may call listeners on a thread other than the one
         * that reads them in waitFor.
         */
        public final AtomicInteger updates = new AtomicInteger();
        public final AtomicInteger disconnects = new AtomicInteger();

        @Override
        public void userUpdated() {
            updates.incrementAndGet();
        }

        @Override
        public void userDisconnected() {
            disconnects.incrementAndGet();
        }
    }
}
