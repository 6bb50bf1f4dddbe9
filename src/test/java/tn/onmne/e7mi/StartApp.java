/*
 * Launches the app's launcher activity under Robolectric against a local ApiServer and prints the
 * screen it settles on. Each activity that finishes during setup hands over the next activity it
 * started, until one stays open. The screen's title and every text view in its content tree are
 * then printed. The server address reaches the app through the api.url system property, which is
 * set before any activity is built.
 */
package tn.onmne.e7mi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

/**
 * Starts the app in its host, Robolectric, against the API stand-in, and prints what the screen
 * shows. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = new ApiServer();
        System.setProperty("api.url", server.url());
        Application app = RuntimeEnvironment.getApplication();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        // Each round builds and sets up the activity named by the intent. If it finished during
        // setup, for instance a launcher that passes on to another screen, the activity it started
        // becomes the next round's intent. The loop stops when an activity stays open, or when it
        // finished without starting another.
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }

        System.out.println("Screen: " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.findViewById(android.R.id.content));
        server.stop();
    }

    /**
     * Walks the view tree depth first. Any TextView, which includes subclasses such as buttons and
     * edit fields, prints its text and, if set, its hint in brackets. Other leaf views print
     * nothing. The TextView test comes first, so a view that is both is printed as text and its
     * children are not visited.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText()
                    + (text.getHint() != null ? "[" + text.getHint() + "]" : ""));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
