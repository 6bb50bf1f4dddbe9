/*
 * Keeps BluetoothForegroundService running. registerPeriodService starts it once and schedules a
 * persisted GCM Network Manager task, and each run of that task starts the service again. Starting
 * a service that is already running only delivers another onStartCommand, which reposts the
 * foreground notification, tries a sync and reruns updateStatus.
 */
package tn.onmne.e7mi.services;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.TaskParams;

public class PeriodicService extends GcmTaskService {

    private static final String PERIODIC_SERVICE_TAG = "PERIODIC_SERVICE_TAG";
    private static final int PERIODIC_SECONDS = 300;
    /**
     * The guard holds per process only. A new process registers again, and setUpdateCurrent
     * replaces the task that has the same tag.
     */
    private static boolean isRegistered = false;

    public static void registerPeriodService(Context context, Context applicationContext) {
        if (isRegistered) {
            return;
        }
        isRegistered = true;

        if (applicationContext != null) {
            startBluetoothService(applicationContext);
        }

        // A 300-second period with 5 seconds of flex, kept across reboots, run only while a
        // network is connected.
        PeriodicTask.Builder builder = new PeriodicTask.Builder()
                .setService(PeriodicService.class)
                .setPeriod(PERIODIC_SECONDS)
                .setFlex(5)
                .setPersisted(true)
                .setTag(PERIODIC_SERVICE_TAG)
                .setUpdateCurrent(true)
                .setRequiredNetwork(PeriodicTask.NETWORK_STATE_CONNECTED);

        PeriodicTask task = builder.build();
        GcmNetworkManager.getInstance(context).schedule(task);
    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        startBluetoothService(this);

        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private static void startBluetoothService(Context context) {
        Intent intent = new Intent(context, BluetoothForegroundService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On O and later, the started service must call startForeground, which
            // createNotification does in onStartCommand.
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
