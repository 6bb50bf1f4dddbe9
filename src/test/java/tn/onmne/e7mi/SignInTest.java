/*
 * Robolectric tests of the sign-in flow against the test server: entering the phone number,
 * verifying the code, sending it again, going back to correct the number, and the location
 * permission screen. The helpers wait for asynchronous Apollo replies to appear as a started
 * activity or an alert. The alert helper resets ShadowAlertDialog so that a later wait sees only a
 * new dialog.
 */
package tn.onmne.e7mi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import tn.onmne.e7mi.activities.BluetoothPermission;
import tn.onmne.e7mi.activities.MainActivity;
import tn.onmne.e7mi.activities.PhoneNumberActivity;
import tn.onmne.e7mi.activities.VerifyCodeActivity;
import tn.onmne.e7mi.services.AuthService;

public class SignInTest extends WithApiServer {
    private static final String PHONE = "+21620000002";

    /**
     * Peeks first so the wait does not consume the intent, then takes it so the next call sees
     * only later starts.
     */
    private static Intent waitForStarted(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String waitForAlert() throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clears the latest dialog so a second call in the same test waits for a new alert instead
        // of returning this one.
        ShadowAlertDialog.reset();
        return shadowOf(dialog).getMessage().toString();
    }

    private PhoneNumberActivity enterPhoneNumber(String phoneNumber) {
        PhoneNumberActivity activity = Robolectric.buildActivity(PhoneNumberActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phoneNumberView)).setText(phoneNumber);
        // The click runs sendButtonClicked, which calls the server asynchronously, so callers must
        // wait for the outcome.
        activity.findViewById(R.id.sendButton).performClick();
        return activity;
    }

    private VerifyCodeActivity openVerify(Intent intent) {
        return Robolectric.buildActivity(VerifyCodeActivity.class, intent).setup().get();
    }

    private VerifyCodeActivity openVerify() throws Exception {
        // Builds the intent that PhoneNumberActivity would send, with an id taken straight from
        // codeSend, so these tests skip the phone screen.
        return openVerify(new Intent(app, VerifyCodeActivity.class)
                .putExtra("verificationCodeId", codeSend(PHONE)).putExtra("phoneNumber", PHONE));
    }

    private static void verify(VerifyCodeActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.codeView)).setText(code);
        // Fails the test if typing the code did not enable the verify button.
        assertTrue(activity.findViewById(R.id.verifyButtonView).isEnabled());
        activity.findViewById(R.id.verifyButtonView).performClick();
    }

    private static String wrong(String code) {
        // Changes only the first digit, so the result always differs from the input: 123456
        // becomes 023456, and 012345 becomes 112345.
        return (code.charAt(0) == '0' ? "1" : "0") + code.substring(1);
    }

    @Test
    public void freshLaunchOpensThePhoneNumberScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no stored sign-in, MainActivity finishes at once, opens the phone screen and starts
        // no service.
        assertTrue(activity.isFinishing());
        assertEquals(PhoneNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void phoneNumberOpensVerifyAndTheSentCodeSignsIn() throws Exception {
        PhoneNumberActivity phoneActivity = enterPhoneNumber(PHONE);
        Intent intent = waitForStarted(phoneActivity);

        assertEquals(VerifyCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PHONE, intent.getStringExtra("phoneNumber"));
        // The phone screen stays open under the verify screen.
        assertFalse(phoneActivity.isFinishing());

        VerifyCodeActivity activity = openVerify(intent);
        verify(activity, server.lastCodeSentTo(PHONE));

        assertEquals(BluetoothPermission.class.getName(), waitForStarted(activity).getComponent().getClassName());
        AuthService authService = AuthService.getSharedInstance();
        // The user loads asynchronously after the permission screen starts, hence the wait.
        waitFor(authService::hasUser);
        assertEquals(server.currentIdentifierOf(PHONE), authService.getUser().currentIdentifier());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // The tokens held by AuthService must equal the values stored under ACCESS_TOKEN and
        // REFRESH_TOKEN in the default shared preferences.
        assertEquals(authService.getAccessToken(), preferences.getString("ACCESS_TOKEN", null));
        assertEquals(authService.getRefreshToken(), preferences.getString("REFRESH_TOKEN", null));
        assertTrue(authService.isConnected());
    }

    @Test
    public void emptyPhoneNumberShowsTheServerMessage() throws Exception {
        PhoneNumberActivity activity = enterPhoneNumber("");

        // An empty number passes the client's null check, and the server's rejection message is
        // shown word for word.
        assertEquals("Invalid phone number", waitForAlert());
        assertTrue(activity.findViewById(R.id.sendButton).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndUnlocks() throws Exception {
        VerifyCodeActivity activity = openVerify();

        verify(activity, wrong(server.lastCodeSentTo(PHONE)));

        assertEquals("Invalid verification code", waitForAlert());
        // A failed check must unlock every control on the verify screen.
        for (int id : new int[] {R.id.verifyButtonView, R.id.sendAgainButton, R.id.correctPhoneNumberButton, R.id.codeView}) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertFalse(AuthService.getSharedInstance().isConnected());
    }

    @Test
    public void sendAgainReplacesTheVerification() throws Exception {
        VerifyCodeActivity activity = openVerify();
        String oldCode = server.lastCodeSentTo(PHONE);

        activity.findViewById(R.id.sendAgainButton).performClick();

        assertEquals(app.getString(R.string.code_sent), waitForAlert());
        String newCode = server.lastCodeSentTo(PHONE);
        assertNotEquals(oldCode, newCode);
        // The verify button stays disabled after a resend until a code is typed again.
        assertFalse(activity.findViewById(R.id.verifyButtonView).isEnabled());
        // Once the verification is replaced, the old code is rejected and only the new one signs
        // in.
        verify(activity, oldCode);
        assertEquals("Invalid verification code", waitForAlert());
        verify(activity, newCode);
        assertEquals(BluetoothPermission.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void correctPhoneNumberGoesBackToTheEntryScreen() throws Exception {
        PhoneNumberActivity phoneActivity = enterPhoneNumber(PHONE);
        VerifyCodeActivity activity = openVerify(waitForStarted(phoneActivity));

        activity.findViewById(R.id.correctPhoneNumberButton).performClick();

        // Correcting the number only closes the verify screen, leaving the phone screen below it
        // open.
        assertTrue(activity.isFinishing());
        assertFalse(phoneActivity.isFinishing());
    }

    @Test
    public void bluetoothPermissionAsksForLocationThenOpensMain() {
        BluetoothPermission activity = Robolectric.buildActivity(BluetoothPermission.class).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        ((Button) root.getChildAt(1)).performClick();

        // Expecting both permissions assumes Robolectric runs at API level Q or higher.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Delivers the result by calling the handler directly, with both permissions granted and
        // the request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
