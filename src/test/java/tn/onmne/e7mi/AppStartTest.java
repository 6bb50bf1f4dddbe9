/*
 * Robolectric tests of MainActivity for a signed-in user, run against the API server that
 * WithApiServer provides. One test checks that the layout shows the app_works text and that
 * BluetoothForegroundService is started. The other checks that UserMe is requested only while the
 * activity is resumed.
 */
package tn.onmne.e7mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tn.onmne.e7mi.activities.MainActivity;
import tn.onmne.e7mi.services.BluetoothForegroundService;

public class AppStartTest extends WithApiServer {

    @Test
    public void signedInLaunchShowsTracingAndStartsTheService() throws Exception {
        assertTrue(app instanceof App);
        signIn("+21620000001");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the first child of the layout root, so this test depends on that TextView staying
        // first in the layout.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(app.getString(R.string.app_works), text.getText().toString());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothForegroundService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void watchesTheUserOnlyWhileShown() throws Exception {
        signIn("+21620000008");
        int loads = server.requestCount("UserMe");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> server.requestCount("UserMe") == loads + 1);
        // Advancing the main looper by 60 seconds must cause exactly one more UserMe request,
        // which the next wait checks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> server.requestCount("UserMe") == loads + 2);

        controller.pause();
        // After pause, twice that span plus a short real-time sleep for any in-flight call must
        // pass with no new UserMe request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(300);
        assertEquals(loads + 2, server.requestCount("UserMe"));
    }
}
