/*
 * Builds Apollo clients that put the stored access token on each HTTP request, and wraps call
 * execution so that an UNAUTHENTICATED error triggers a token refresh and a replay of the call.
 * execute forwards responses and failures to the caller's callback. When the first error's
 * extensions code is UNAUTHENTICATED, it sends TokenRefreshMutation with AuthService's refresh
 * token, saves the new tokens and enqueues a clone of the original call. If the refresh fails or
 * returns errors, the caller gets the original error response. Both methods read tokens from the
 * AuthService singleton.
 */
package tn.onmne.e7mi.services;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.ApolloClient;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import tn.onmne.e7mi.TokenRefreshMutation;

public class ApolloConnector {

    /**
     * Default endpoint; setupApollo uses the api.url system property instead when that property is
     * set.
     */
    private static final String BASE_URL = "https://api.tracing-app.example/graphql";

    public static <Data> void execute(final ApolloCall<Data> call, final ApolloCall.Callback<Data> callback) {
        call.enqueue(new ApolloCall.Callback<Data>() {
            @Override
            public void onResponse(Response<Data> dataResponse) {
                // isRetrying keeps the caller's callback from firing twice: once a refresh starts,
                // only the refresh handlers deliver a result.
                boolean isRetrying = false;
                if (dataResponse.hasErrors()) {
                    List<com.apollographql.apollo.api.Error> errors = dataResponse.getErrors();
                    // Only the first error is examined, and its code is looked up under
                    // extensions.code in the custom attributes.
                    Map<String, Object> customAttributes = errors.get(0).getCustomAttributes();
                    if (customAttributes.size() > 0) {
                        LinkedHashMap<String, String> extensions = (LinkedHashMap<String, String>) customAttributes.get("extensions");
                        if (extensions != null) {
                            String code = extensions.get("code");
                            if (code != null) {
                                if (code.equals("UNAUTHENTICATED")) {
                                    isRetrying = true;
                                    setupApollo().mutate(TokenRefreshMutation.builder().refreshToken(AuthService.getSharedInstance().getRefreshToken()).build()).enqueue(new ApolloCall.Callback<TokenRefreshMutation.Data>() {

                                        @Override
                                        public void onResponse(final Response<TokenRefreshMutation.Data> response) {
                                            if (response.hasErrors()) {
                                                callback.onResponse(dataResponse);
                                                return;
                                            }
                                            String accessToken = response.getData().tokenRefresh().accessToken();
                                            String refreshToken = response.getData().tokenRefresh().refreshToken();

                                            AuthService.getSharedInstance().updateTokens(accessToken, refreshToken);
                                            // The clone goes straight to the caller's callback
                                            // rather than through execute, so an UNAUTHENTICATED
                                            // error on the replay is delivered as is, without a
                                            // second refresh. Because the interceptor reads the
                                            // token on each request, the replay carries the new
                                            // access token.
                                            call.clone().enqueue(callback);
                                        }

                                        @Override
                                        public void onFailure(final ApolloException e) {
                                            callback.onResponse(dataResponse);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                if (!isRetrying) {
                    callback.onResponse(dataResponse);
                }
            }

            @Override
            public void onFailure(ApolloException e) {
                callback.onFailure(e);
            }
        });
    }

    /**
     * Each call builds a new client and OkHttpClient, and the interceptor reads the access token
     * per request rather than when the client is built.
     */
    public static ApolloClient setupApollo() {
        return ApolloClient.builder()
                .serverUrl(System.getProperty("api.url", BASE_URL))
                .okHttpClient(new OkHttpClient.Builder().addInterceptor(chain -> {
                    String accessToken = AuthService.getSharedInstance().getAccessToken();
                    Request original = chain.request();
                    if (accessToken == null)  {
                        return chain.proceed(original);
                    }
                    Request.Builder builder = original.newBuilder().method(original.method(), original.body());
                    // The token is sent as the raw Authorization value with no scheme prefix; when
                    // there is no token, the request goes out unchanged.
                    builder.header("Authorization", accessToken);

                    return chain.proceed(builder.build());
                }).build())
                .build();
    }
}
