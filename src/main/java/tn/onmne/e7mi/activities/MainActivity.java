package tn.onmne.e7mi.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import tn.onmne.e7mi.R;
import tn.onmne.e7mi.services.AuthService;
import tn.onmne.e7mi.services.PeriodicService;

/**
 * Launcher screen. A signed-in user sees that tracing works while the tracing service runs; a
 * signed-out user is sent to the phone number screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AuthService.getSharedInstance().init(getApplicationContext()).isConnected()) {
            startActivity(new Intent(this, PhoneNumberActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        // The application context makes the tracing service start now, not only with the task.
        PeriodicService.registerPeriodService(this, getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();
        AuthService.getSharedInstance().startWatchingUser();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AuthService.getSharedInstance().stopWatchingUser();
    }
}
