/*
 * Static helpers that store and read string, date and float values in the app's default
 * SharedPreferences. Writes use apply, which updates memory at once and writes to disk in the
 * background.
 */
package tn.onmne.e7mi.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

public class DataPersistenceService {
    public static void set(String key, String value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The date is stored as epoch milliseconds under the key.
     */
    public static void set(String key, Date value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(key, value.getTime());
        editor.apply();
    }

    public static void set(String key, float value, Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static String getString(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns null when the key is absent, and BluetoothSynchronizerService relies on that to
        // skip loading.
        return prefs.getString(key, null);
    }

    public static Date getDate(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives a Date at epoch 0, not null.
        return new Date(prefs.getLong(key, 0));
    }

    public static float getFloat(String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives 0.
        return prefs.getFloat(key, 0);
    }
}
