/*
 * Stand-in for PeriodicTask of play-services-gcm: the service to start, its tag and its period in
 * seconds, as GcmNetworkManager uses them. Flex, persistence and the required network are taken
 * and not applied.
 */
package com.google.android.gms.gcm;

public class PeriodicTask {
    public static final int NETWORK_STATE_CONNECTED = 0;

    final Class<? extends GcmTaskService> mService;
    final String mTag;
    final long mPeriod;
    final boolean mUpdateCurrent;

    private PeriodicTask(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
        mPeriod = builder.mPeriod;
        mUpdateCurrent = builder.mUpdateCurrent;
    }

    public static class Builder {
        private Class<? extends GcmTaskService> mService;
        private String mTag;
        private long mPeriod;
        private boolean mUpdateCurrent;

        public Builder setService(Class<? extends GcmTaskService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Builder setPeriod(long seconds) {
            mPeriod = seconds;
            return this;
        }

        /**
         * The library applies flex, persistence and the required network, so a task it schedules
         * can run at other times or under other conditions than this stub's.
         */
        public Builder setFlex(long seconds) {
            return this;
        }

        public Builder setPersisted(boolean persisted) {
            return this;
        }

        public Builder setUpdateCurrent(boolean updateCurrent) {
            mUpdateCurrent = updateCurrent;
            return this;
        }

        public Builder setRequiredNetwork(int requiredNetwork) {
            return this;
        }

        /**
         * Unlike play-services-gcm, whose build rejects a task with no service or tag, this build
         * checks nothing.
         */
        public PeriodicTask build() {
            return new PeriodicTask(this);
        }
    }
}
