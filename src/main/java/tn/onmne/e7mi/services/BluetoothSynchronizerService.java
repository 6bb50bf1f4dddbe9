/*
 * Queues the identifiers that the Bluetooth service reads from nearby users and uploads them
 * through ConnectionAddMutation. newConnection stamps an identifier in epoch seconds, at most once
 * an hour per identifier, adds it to the pending map, persists that map and calls synchronizeData.
 * synchronizeData swaps the pending map for an empty one, sends every entry with its age, and puts
 * the batch back on error so a later call retries it. Only the pending map survives a restart, as
 * JSON saved through DataPersistenceService. The hourly de-duplication map lives in memory only.
 */
package tn.onmne.e7mi.services;

import android.content.Context;

import com.apollographql.apollo.ApolloCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import tn.onmne.e7mi.ConnectionAddMutation;

import type.ConnectionInput;

public class BluetoothSynchronizerService {
    private static final String MUST_BE_SYNCHRONIZED_KEY = "MUST_BE_SYNCHRONIZED";
    private static final int SECONDS_BETWEEN_SYNCHRONIZATIONS = 3600;

    private Context mContext;
    /**
     * Identifier mapped to the epoch seconds of a contact that is still waiting for upload.
     */
    private Map<String, Long> mMustBeSynchronized;
    /**
     * Identifier mapped to the last accepted contact time. It is kept in memory only, so the
     * hourly limit starts over after a restart.
     */
    private Map<String, Long> mAlreadySynchronized;

    BluetoothSynchronizerService(Context context) {
        mContext = context;
        mMustBeSynchronized = new HashMap<>();
        mAlreadySynchronized = new HashMap<>();
        loadPersistedData();
    }

    public void newConnection(String userId) {
        DateTime datetime = DateTime.now();

        // Example: a contact at 1000 s is accepted. Another at 3000 s gives 2000 < 3600 and is
        // dropped. One at 4700 s gives 3700, is accepted and replaces the stored time.
        if (mAlreadySynchronized.containsKey(userId)) {
            Long alreadySynchronized = mAlreadySynchronized.get(userId);
            DateTime alreadySynchronizedDate = new DateTime(alreadySynchronized * 1000);
            Period period = new Period(alreadySynchronizedDate, datetime, PeriodType.seconds());
            if (period.toStandardSeconds().getSeconds() < SECONDS_BETWEEN_SYNCHRONIZATIONS) {
                return;
            }
        }

        mAlreadySynchronized.put(userId, datetime.getMillis() / 1000);
        mMustBeSynchronized.put(userId, datetime.getMillis() / 1000);
        persistData();

        synchronizeData();
    }

    public void synchronizeData() {
        if (mMustBeSynchronized.size() == 0) {
            return;
        }

        final DateTime now = DateTime.now();
        // The swap happens before the asynchronous call, so newConnection can fill a fresh map
        // while the batch is in flight. On error, putAll merges the batch back, and for a key
        // present in both maps the batch's value replaces the newer one.
        final Map<String, Long> goingToSynchronize = mMustBeSynchronized;
        mMustBeSynchronized = new HashMap<>();

        ArrayList<ConnectionInput> connectionInputs = new ArrayList<>();
        Iterator<Map.Entry<String, Long>> iterator = goingToSynchronize.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> pair = iterator.next();
            Long dateSeconds = pair.getValue();
            DateTime dateTime = new DateTime(dateSeconds * 1000);
            // since is each contact's age in seconds at send time. For example, stored 1000 with
            // now 1300 gives 300.
            Period period = new Period(dateTime, now, PeriodType.seconds());
            ConnectionInput connectionInput = ConnectionInput.builder()
                    .connectedUserIdentifier(pair.getKey())
                    .since(period.toStandardSeconds().getSeconds())
                    .build();
            connectionInputs.add(connectionInput);
        }

        ApolloConnector.execute(ApolloConnector.setupApollo()
                        .mutate(ConnectionAddMutation.builder()
                                .connectionInputs(connectionInputs).build()),
                new ApolloCall.Callback<ConnectionAddMutation.Data>() {
                    @Override
                    public void onResponse(Response<ConnectionAddMutation.Data> response) {
                        if (response.hasErrors()) {
                            mMustBeSynchronized.putAll(goingToSynchronize);
                            persistData();
                            return;
                        }

                        // The sent batch is no longer in the pending map, so persisting after
                        // success writes the map without it.
                        persistData();
                    }

                    @Override
                    public void onFailure(ApolloException exception) {
                        mMustBeSynchronized.putAll(goingToSynchronize);
                        persistData();
                    }
                });
    }

    private void loadPersistedData() {
        String savedMapJSON = DataPersistenceService.getString(MUST_BE_SYNCHRONIZED_KEY, mContext);
        if (savedMapJSON == null) {
            return;
        }

        Gson gson = new Gson();
        mMustBeSynchronized = gson.fromJson(savedMapJSON, new TypeToken<Map<String, Long>>(){}.getType());
    }

    private void persistData() {
        Gson gson = new Gson();
        String mustBeSynchronizedJSON = gson.toJson(mMustBeSynchronized);
        DataPersistenceService.set(MUST_BE_SYNCHRONIZED_KEY, mustBeSynchronizedJSON, mContext);
    }
}
