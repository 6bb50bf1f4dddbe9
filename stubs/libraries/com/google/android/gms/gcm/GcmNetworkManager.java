/*
 * Stand-in for GcmNetworkManager of play-services-gcm, which no registry here serves. It keeps one
 * task per tag and starts the task's service every period on the main looper. Flex, persistence
 * and the required network are not applied.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    static final String EXTRA_TAG = "tag";

    private static GcmNetworkManager sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Runnable> mTasks = new HashMap<>();

    private GcmNetworkManager(Context context) {
        mContext = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != applicationContext) {
            sInstance = new GcmNetworkManager(applicationContext);
        }
        return sInstance;
    }

    /**
     * A task whose tag is already scheduled replaces it only with setUpdateCurrent(true).
     */
    public synchronized void schedule(final PeriodicTask task) {
        Runnable current = mTasks.get(task.mTag);
        if (current != null) {
            if (!task.mUpdateCurrent) {
                return;
            }
            mHandler.removeCallbacks(current);
        }
        Runnable run = new Runnable() {
            @Override
            public void run() {
                mContext.startService(new Intent(mContext, task.mService).putExtra(EXTRA_TAG, task.mTag));
                mHandler.postDelayed(this, task.mPeriod * 1000);
            }
        };
        mTasks.put(task.mTag, run);
        mHandler.postDelayed(run, task.mPeriod * 1000);
    }
}
