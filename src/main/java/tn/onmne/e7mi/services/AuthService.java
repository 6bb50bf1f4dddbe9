/*
 * Process-wide holder of the signed-in session: the access and refresh tokens plus the user cached
 * from UserMeQuery, persisted through DataPersistenceService. init must be given a context before
 * anything is persisted; it loads the saved values once and then fetches the user. updateTokens
 * and clean change the session and save it, updateUser fetches the user again and notifies
 * listeners, and startWatchingUser repeats that fetch every 60 seconds. Listeners get userUpdated
 * after a successful fetch, and userDisconnected when either token is missing or after clean.
 */
package tn.onmne.e7mi.services;

import android.content.Context;
import android.os.CountDownTimer;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import java.util.ArrayList;

import tn.onmne.e7mi.UserMeQuery;

public class AuthService {

    private static final String USER_SCORE_UPDATED_AT_KEY = "USER_SCORE_UPDATED_AT_KEY";
    private static final String USER_SCORE_KEY = "USER_SCORE_KEY";
    private static final String USER_CURRENT_IDENTIFIER_KEY = "USER_CURRENT_IDENTIFIER";
    private static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
    private static final String REFRESH_TOKEN_KEY = "REFRESH_TOKEN";

    private static AuthService mSharedInstance;

    private UserMeQuery.UserMe mUserMe;
    private String mAccessToken;
    private String mRefreshToken;
    /**
     * Kept in a plain list, so a listener added twice is notified twice, and remove drops only its
     * first occurrence.
     */
    private ArrayList<AuthServiceListener> mListeners = new ArrayList<>();
    private CountDownTimer mCountDownTimer;

    private Context mContext;

    private AuthService() {
    }

    /**
     * Only the first context is kept; later calls return at once, so loading and the first fetch
     * happen once per instance.
     */
    public AuthService init(Context context) {
        if (mContext != null) {
            return this;
        }
        this.mContext = context;
        loadPersistentData();
        updateUser();
        return this;
    }

    public boolean isInit() {
        return mContext != null;
    }

    public boolean hasUser() {
        return mUserMe != null;
    }

    public void addListener(AuthServiceListener listener) {
        this.mListeners.add(listener);
    }

    public void removeListener(AuthServiceListener listener) {
        this.mListeners.remove(listener);
    }

    public void startWatchingUser() {
        // A Long.MAX_VALUE total with a 60000 ms interval makes onTick fetch the user every minute
        // with no practical end, and onFinish restarts the timer if it ever ends.
        mCountDownTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateUser();
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();
    }

    public void stopWatchingUser() {
        // The catch absorbs the NullPointerException raised when no timer was ever started.
        try {
            mCountDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void updateTokens(String accessToken, String refreshToken) {
        // The fields are set before updateUser so that its request carries the new access token
        // through ApolloConnector's interceptor.
        this.mAccessToken = accessToken;
        this.mRefreshToken = refreshToken;
        savePersistentData();
        updateUser();
    }

    public void updateUser() {
        // With either token missing, listeners get userDisconnected and nothing is sent. Fetch
        // errors and failures leave the cached user as it is and notify nobody.
        if (!isConnected()) {
            for (int i = 0; i < mListeners.size(); i++) {
                mListeners.get(i).userDisconnected();
            }
            return;
        }
        ApolloConnector.execute(
                ApolloConnector.setupApollo().query(UserMeQuery.builder().build()),
                new ApolloCall.Callback<UserMeQuery.Data>() {

                    @Override
                    public void onResponse(Response<UserMeQuery.Data> response) {
                        if (response.hasErrors()) {
                            return;
                        }
                        // The fetched user replaces the cache and is saved before listeners hear
                        // userUpdated.
                        mUserMe = response.getData().userMe();
                        savePersistentData();
                        for (int i = 0; i < mListeners.size(); i++) {
                            mListeners.get(i).userUpdated();
                        }

                    }

                    @Override
                    public void onFailure(final ApolloException e) {

                    }
                }
        );
    }

    private void savePersistentData() {
        // Tokens are written even when null, as after clean(). With no user, the identifier is
        // removed, so the next load holds no cached user.
        DataPersistenceService.set(ACCESS_TOKEN_KEY, mAccessToken, mContext);
        DataPersistenceService.set(REFRESH_TOKEN_KEY, mRefreshToken, mContext);
        if (mUserMe == null) {
            DataPersistenceService.set(USER_CURRENT_IDENTIFIER_KEY, (String) null, mContext);
            return;
        }
        DataPersistenceService.set(USER_CURRENT_IDENTIFIER_KEY, mUserMe.currentIdentifier(), mContext);
        // The score is narrowed to float for storage and widened back on load, so any precision
        // beyond float is lost.
        DataPersistenceService.set(USER_SCORE_KEY, (float) mUserMe.score(), mContext);
        DataPersistenceService.set(USER_SCORE_UPDATED_AT_KEY, mUserMe.scoreUpdatedAt(), mContext);
    }

    private void loadPersistentData() {
        mAccessToken = DataPersistenceService.getString(ACCESS_TOKEN_KEY, mContext);
        mRefreshToken = DataPersistenceService.getString(REFRESH_TOKEN_KEY, mContext);
        String currentIdentifier = DataPersistenceService.getString(USER_CURRENT_IDENTIFIER_KEY, mContext);
        // Without a saved identifier the user stays null, even if tokens were loaded.
        if (currentIdentifier == null) {
            return;
        }
        Double score = (double) DataPersistenceService.getFloat(USER_SCORE_KEY, mContext);
        String scoreUpdatedAt = DataPersistenceService.getString(USER_SCORE_UPDATED_AT_KEY, mContext);
        // Rebuilds the cached user from the saved identifier, score and timestamp, with the
        // literal "user" as first argument.
        mUserMe = new UserMeQuery.UserMe("user", currentIdentifier, score, scoreUpdatedAt);
    }

    public boolean isConnected() {
        // Connected means both tokens are present; no user needs to be loaded.
        return mAccessToken != null && mRefreshToken != null;
    }

    /**
     * Clears the tokens and user, writes the null tokens and identifier, then notifies listeners.
     */
    public void clean() {
        mAccessToken = null;
        mRefreshToken = null;
        mUserMe = null;
        savePersistentData();
        for (int i = 0; i < mListeners.size(); i++) {
            mListeners.get(i).userDisconnected();
        }
    }

    public UserMeQuery.UserMe getUser() {
        return mUserMe;
    }

    public static AuthService getSharedInstance() {
        // Created lazily on first request and then reused for the life of the process.
        if (mSharedInstance == null) {
            mSharedInstance = new AuthService();
        }
        return mSharedInstance;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
