package tn.onmne.e7mi.helpers;

import android.app.AlertDialog;
import android.content.Context;

public class UIHelper {

    /**
     * Shows the message in an alert with a single OK button that closes it.
     */
    public static void displaySimpleAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
