/*
 * Sets up app-wide libraries at process start: Lingver with "fr" as its default language, then
 * Joda-Time for Android.
 */
package tn.onmne.e7mi;

import android.app.Application;

import com.yariksoffice.lingver.Lingver;

import net.danlew.android.joda.JodaTimeAndroid;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Lingver.init(this, "fr");
        JodaTimeAndroid.init(this);
    }
}
