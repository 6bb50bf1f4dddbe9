/*
 * The allow button requests location access, and once any result comes back the screen opens
 * MainActivity and closes itself.
 */
package tn.onmne.e7mi.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import tn.onmne.e7mi.R;

/**
 * Asks for the location permissions that BluetoothForegroundService needs to scan, then opens
 * MainActivity whatever the answer.
 */
public class BluetoothPermission extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not check it.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_permission);
    }

    public void allowButtonClicked(View view) {
        String[] permissions;
        // From Android 10 (Q), background location is a separate permission and is requested
        // alongside fine location; on earlier versions only fine location is asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
        }
        ActivityCompat.requestPermissions(this, permissions, LOCATION_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Grant results are not read, so a denial also leads on to MainActivity. finish() then
        // removes this screen from the back stack.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
