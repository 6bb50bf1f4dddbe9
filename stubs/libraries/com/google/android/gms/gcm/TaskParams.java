package com.google.android.gms.gcm;

/**
 * Stand-in for TaskParams of play-services-gcm: the tag of the task being run.
 */
public class TaskParams {
    private final String mTag;

    public TaskParams(String tag) {
        mTag = tag;
    }

    public String getTag() {
        return mTag;
    }
}
