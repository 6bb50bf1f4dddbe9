/*
 * Stand-in for the app's GraphQL API server, which can't be had here. It listens on a loopback
 * port at /graphql, keeps its state in memory and answers the six operations the app sends
 * (userCodeSend, userCodeSignIn, tokenRefresh, UserMe, ConnectionAdd, logs) by their
 * operationName. The SMS service is stood in for by printing each code on standard output.
 */
package api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    /** A contact that a user uploaded, with the time it was seen. */
    public static class Connection {
        public final String identifier;
        public final Instant seenAt;

        Connection(String identifier, Instant seenAt) {
            this.identifier = identifier;
            this.seenAt = seenAt;
        }
    }

    private static class User {
        final String currentIdentifier = UUID.randomUUID().toString();
        final double score = 0;
        final String scoreUpdatedAt = Instant.now().toString();
        final List<Connection> connections = new ArrayList<>();
        final List<Map<String, Object>> logs = new ArrayList<>();
    }

    private static class ClientError extends Exception {
        final String code;

        ClientError(String message, String code) {
            super(message);
            this.code = code;
        }
    }

    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom mRandom = new SecureRandom();
    private final HttpServer mServer;

    /** Verification id to {phone number, code}; an id is removed once used. */
    private final Map<String, String[]> mVerifications = new HashMap<>();
    private final Map<String, String> mLastCodes = new HashMap<>();
    private final Map<String, User> mUsersByPhone = new HashMap<>();
    private final Map<String, User> mUsersByAccessToken = new HashMap<>();
    /** Refresh token to its access token, so that a refresh can end the old pair. */
    private final Map<String, String> mAccessTokensByRefreshToken = new HashMap<>();
    private final Map<String, Integer> mRequestCounts = new HashMap<>();

    public ApiServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/graphql", this::handle);
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/graphql";
    }

    public void stop() {
        mServer.stop(0);
    }

    public synchronized String lastCodeSentTo(String phoneNumber) {
        return mLastCodes.get(phoneNumber);
    }

    public synchronized int requestCount(String operationName) {
        return mRequestCounts.getOrDefault(operationName, 0);
    }

    public synchronized String currentIdentifierOf(String phoneNumber) {
        return mUsersByPhone.get(phoneNumber).currentIdentifier;
    }

    public synchronized List<Connection> connectionsOf(String currentIdentifier) {
        return new ArrayList<>(userWithIdentifier(currentIdentifier).connections);
    }

    /** Records, on the server's side, that a team read the user's data. */
    public synchronized void addLog(String currentIdentifier, String teamName) {
        Map<String, Object> log = new LinkedHashMap<>();
        log.put("__typename", "Log");
        log.put("teamName", teamName);
        log.put("at", Instant.now().toString());
        userWithIdentifier(currentIdentifier).logs.add(log);
    }

    private User userWithIdentifier(String currentIdentifier) {
        for (User user : mUsersByPhone.values()) {
            if (user.currentIdentifier.equals(currentIdentifier)) {
                return user;
            }
        }
        throw new IllegalArgumentException("No user " + currentIdentifier);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String operationName = request.get("operationName").getAsString();
        JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                ? request.getAsJsonObject("variables") : new JsonObject();
        String accessToken = exchange.getRequestHeaders().getFirst("Authorization");

        Map<String, Object> body = new LinkedHashMap<>();
        synchronized (this) {
            mRequestCounts.merge(operationName, 1, Integer::sum);
            try {
                body.put("data", answer(operationName, variables, accessToken));
            } catch (ClientError error) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("message", error.getMessage());
                entry.put("extensions", Map.of("code", error.code));
                body.put("data", null);
                body.put("errors", List.of(entry));
            }
        }
        byte[] bytes = mGson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> answer(String operationName, JsonObject variables, String accessToken)
            throws ClientError {
        Map<String, Object> data = new LinkedHashMap<>();
        switch (operationName) {
            case "userCodeSend":
                data.put("userCodeSend", codeSend(variables.get("mobilePhoneNumber").getAsString()));
                return data;
            case "userCodeSignIn":
                data.put("userCodeSignIn", signIn(variables.get("verificationCodeId").getAsString(),
                        variables.get("verificationCode").getAsString()));
                return data;
            case "tokenRefresh":
                data.put("tokenRefresh", refresh(variables.get("refreshToken").getAsString()));
                return data;
            case "UserMe": {
                User user = authenticated(accessToken);
                Map<String, Object> userMe = new LinkedHashMap<>();
                userMe.put("__typename", "User");
                userMe.put("currentIdentifier", user.currentIdentifier);
                userMe.put("score", user.score);
                userMe.put("scoreUpdatedAt", user.scoreUpdatedAt);
                data.put("userMe", userMe);
                return data;
            }
            case "ConnectionAdd": {
                User user = authenticated(accessToken);
                Instant now = Instant.now();
                for (JsonElement element : variables.getAsJsonArray("connectionInputs")) {
                    JsonObject input = element.getAsJsonObject();
                    long since = Math.round(input.get("since").getAsDouble());
                    user.connections.add(new Connection(input.get("connectedUserIdentifier").getAsString(),
                            now.minusSeconds(since)));
                }
                data.put("connectionAdd", true);
                return data;
            }
            case "logs":
                data.put("logs", new ArrayList<>(authenticated(accessToken).logs));
                return data;
            default:
                throw new ClientError("Unknown operation " + operationName, "BAD_USER_INPUT");
        }
    }

    private String codeSend(String phoneNumber) throws ClientError {
        if (!phoneNumber.matches(".*\\d.*")) {
            throw new ClientError("Invalid phone number", "BAD_USER_INPUT");
        }
        String id = UUID.randomUUID().toString();
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mVerifications.put(id, new String[] {phoneNumber, code});
        mLastCodes.put(phoneNumber, code);
        System.out.println("SMS to " + phoneNumber + ": " + code);
        return id;
    }

    private Map<String, Object> signIn(String verificationCodeId, String verificationCode) throws ClientError {
        String[] verification = mVerifications.get(verificationCodeId);
        if (verification == null || !verification[1].equals(verificationCode)) {
            throw new ClientError("Invalid verification code", "BAD_USER_INPUT");
        }
        mVerifications.remove(verificationCodeId);
        User user = mUsersByPhone.computeIfAbsent(verification[0], phone -> new User());
        return newTokens(user);
    }

    private Map<String, Object> refresh(String refreshToken) throws ClientError {
        String accessToken = mAccessTokensByRefreshToken.remove(refreshToken);
        if (accessToken == null) {
            throw new ClientError("Invalid refresh token", "FORBIDDEN");
        }
        return newTokens(mUsersByAccessToken.remove(accessToken));
    }

    private Map<String, Object> newTokens(User user) {
        String accessToken = UUID.randomUUID().toString();
        String refreshToken = UUID.randomUUID().toString();
        mUsersByAccessToken.put(accessToken, user);
        mAccessTokensByRefreshToken.put(refreshToken, accessToken);
        Map<String, Object> tokens = new LinkedHashMap<>();
        tokens.put("__typename", "Tokens");
        tokens.put("accessToken", accessToken);
        tokens.put("refreshToken", refreshToken);
        return tokens;
    }

    private User authenticated(String accessToken) throws ClientError {
        User user = accessToken == null ? null : mUsersByAccessToken.get(accessToken);
        if (user == null) {
            throw new ClientError("Not authenticated", "UNAUTHENTICATED");
        }
        return user;
    }
}
