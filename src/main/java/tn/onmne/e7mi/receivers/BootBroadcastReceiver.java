/*
 * Every broadcast delivered here re-registers the periodic work through PeriodicService, passing a
 * null second argument.
 */
package tn.onmne.e7mi.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tn.onmne.e7mi.services.PeriodicService;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PeriodicService.registerPeriodService(context, null);
    }
}
