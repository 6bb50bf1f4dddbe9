/*
 * Tests PeriodicService.registerPeriodService. The first registration starts
 * BluetoothForegroundService at once and schedules PeriodicService for later, while a second
 * registration starts and schedules nothing. Running the scheduled service starts the foreground
 * service again. Boot and package-replaced broadcasts must only schedule the task, without
 * starting anything at once.
 */
package tn.onmne.e7mi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import tn.onmne.e7mi.WithApiServer;

public class PeriodicServiceTest extends WithApiServer {

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedService();
    }

    private Intent afterAPeriod() {
        // Advances the paused main looper's clock by 300 seconds, running the delayed tasks that
        // fall due in that time. The scheduled start must therefore fall within 300 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        return nextStarted();
    }

    @Test
    public void registeredOnceTheTaskRestartsTheTracingService() {
        PeriodicService.registerPeriodService(app, app);
        PeriodicService.registerPeriodService(app, app);

        assertEquals(BluetoothForegroundService.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        Intent task = afterAPeriod();
        assertEquals(PeriodicService.class.getName(), task.getComponent().getClassName());
        assertNull(nextStarted());

        Robolectric.buildService(PeriodicService.class, task).create().startCommand(0, 1);
        assertEquals(BluetoothForegroundService.class.getName(), nextStarted().getComponent().getClassName());
    }

    private void assertRegisters(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is started at once by the broadcast; only the scheduled task follows.
        assertNull(nextStarted());
        assertEquals(PeriodicService.class.getName(), afterAPeriod().getComponent().getClassName());
    }

    @Test
    public void bootRegistersTheTask() {
        assertRegisters(Intent.ACTION_BOOT_COMPLETED);
    }

    @Test
    public void upgradeRegistersTheTask() {
        assertRegisters(Intent.ACTION_MY_PACKAGE_REPLACED);
    }
}
