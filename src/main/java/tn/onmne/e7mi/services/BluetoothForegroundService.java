/*
 * Runs as a foreground service that advertises a connectable BLE GATT service exposing the
 * signed-in user's identifier, and scans for other devices advertising the same service UUID so it
 * can read their identifier and pass it to BluetoothSynchronizerService. updateStatus makes every
 * on/off decision and is called from onStartCommand, from the two auth listener methods and from
 * the Bluetooth and location broadcast receivers. It then calls updateAdvertisingStatus and
 * updateScanningStatus. Those two methods build their objects once, guarded by the "Initiated"
 * flags, and start or stop the radio only when the requested state differs from the "mIs" flags.
 * Scan results and GATT client callbacks share mConnectedDevices, which limits how often each
 * device address is reconnected.
 */
package tn.onmne.e7mi.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

import tn.onmne.e7mi.R;
import tn.onmne.e7mi.activities.MainActivity;

public class BluetoothForegroundService extends Service implements AuthServiceListener {
    /**
     * RSSI floor in dBm. A scan result weaker than this, such as -90, is dropped in
     * scanningDeviceDetected, while -70 passes.
     */
    private static final int MINIMUM_DB_OF_CONNECTION = -85;
    /**
     * Minimum gap before the same device address is connected again: 600 s, which is ten minutes.
     */
    private static final int SECONDS_BETWEEN_CONNECTIONS = 600;

    private static final String FOREGROUND_CHANNEL_ID = "FOREGROUND_CHANNEL_ID";
    private static final String BLUETOOTH_CHANNEL_ID = "BLUETOOTH_CHANNEL_ID";
    private static final String LOCATION_CHANNEL_ID = "LOCATION_CHANNEL_ID";
    private static final int BLUETOOTH_NOTIFICATION_ID = 216;
    private static final int LOCATION_NOTIFICATION_ID = 500;

    /**
     * Device address mapped to the time a connection to it was last started. A failed connection
     * or read writes null, and scanningDeviceDetected throttles only non-null dates, so that
     * device is retried at its next scan result.
     */
    private Map<String, DateTime> mConnectedDevices;

    /**
     * The "Initiated" flags record that the advertiser and GATT server, or the scanner, have been
     * built. The "mIs" flags hold the last state requested from them, not a state confirmed by a
     * callback.
     */
    private boolean mIsAdvertisingInitiated;
    private boolean mIsScanningInitiated;
    private boolean mIsAdvertising;
    private boolean mIsScanning;
    /**
     * Record whether the enable-Bluetooth and enable-location prompts are posted, so each is
     * posted once per outage and cancelled when the condition clears.
     */
    private boolean mHasBluetoothNotification;
    private boolean mHasLocationNotification;

    private BroadcastReceiver mBluetoothStatusBroadcastReceiver;
    private BroadcastReceiver mLocationStatusBroadcastReceiver;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private BluetoothGattServer mAdvertisingGattServer;

    private BluetoothLeScanner mBluetoothLeScanner;
    private ArrayList<ScanFilter> mScanningFilters;
    private ScanSettings mScanningSettings;
    private ScanCallback mScanningCallback;
    private BluetoothGattCallback mGattClientCallback;

    private ParcelUuid mBluetoothServiceUuid;
    private ParcelUuid mBluetoothCharacteristicUUID;
    private AdvertiseSettings mAdvertisingSettings;
    private AdvertiseData mAdvertisingData;
    private AdvertiseCallback mAdvertisingCallback;

    private BluetoothSynchronizerService mBluetoothSynchronizerService;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // AuthService is initialised here, before any updateStatus call reads hasUser. Registering
        // as a listener makes userUpdated and userDisconnected rerun updateStatus.
        AuthService.getSharedInstance().init(this);
        AuthService.getSharedInstance().addListener(this);

        mIsAdvertisingInitiated = false;
        mIsScanningInitiated = false;
        mIsAdvertising = false;
        mIsScanning = false;
        mHasBluetoothNotification = false;
        mHasLocationNotification = false;

        // Both UUIDs come from resources, so the advertising side and the scanning side use the
        // same values. ParcelUuid.fromString throws if a resource is not a valid UUID string.
        String serviceUuid = getString(R.string.ble_service_uuid);
        String characteristicUuid = getString(R.string.ble_characteristic_uuid);
        mBluetoothServiceUuid = ParcelUuid.fromString(serviceUuid);
        mBluetoothCharacteristicUUID = ParcelUuid.fromString(characteristicUuid);

        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        mConnectedDevices = new HashMap<>();

        mBluetoothSynchronizerService = new BluetoothSynchronizerService(this);

        // The receivers are registered here and removed in onDestroy, so they live exactly as long
        // as the service.
        initStatusBroadcastReceivers();
        setupNotificationChannels();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so startForeground is called each time the service is started,
        // including starts made through startForegroundService.
        createNotification();
        // Sends any identifiers still pending from an earlier run before the radios are
        // configured.
        mBluetoothSynchronizerService.synchronizeData();
        updateStatus();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and this method again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AuthService.getSharedInstance().removeListener(this);
        // Both calls return at once if their objects were never built.
        updateAdvertisingStatus(false);
        updateScanningStatus(false);
        // The flag decides here, not the field. After Bluetooth was switched off, the field still
        // holds a server that updateStatus has already closed.
        if (mIsAdvertisingInitiated) {
            mAdvertisingGattServer.close();
        }
        removeStatusBroadcastReceivers();
        super.onDestroy();
    }

    private void setupNotificationChannels() {
        // Channels exist only from Android O. Below that, the channel id passed to the builders is
        // ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The permanent notification uses IMPORTANCE_LOW, while the Bluetooth and location
            // prompts use IMPORTANCE_HIGH.
            NotificationChannel foregroundNotificationChannel = new NotificationChannel(
                    FOREGROUND_CHANNEL_ID,
                    "FOREGROUND_SERVICE_CHANNEL", NotificationManager.IMPORTANCE_LOW);

            NotificationChannel bluetoothNotificationChannel = new NotificationChannel(
                    BLUETOOTH_CHANNEL_ID,
                    BLUETOOTH_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);

            NotificationChannel locationNotificationChannel = new NotificationChannel(
                    LOCATION_CHANNEL_ID,
                    LOCATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(foregroundNotificationChannel);
            notificationManager.createNotificationChannel(bluetoothNotificationChannel);
            notificationManager.createNotificationChannel(locationNotificationChannel);
        }
    }

    private void createNotification() {
        // The service enters the foreground only on O and later, under notification id 1. On older
        // versions it stays a plain started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationTitle = getResources().getString(R.string.app_name);
            String notificationText = getResources().getString(R.string.app_works);

            Intent intent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

            Notification notification = new NotificationCompat.Builder(this, FOREGROUND_CHANNEL_ID)
                    .setContentTitle(notificationTitle)
                    .setContentText(notificationText)
                    .setSmallIcon(R.drawable.logo_icon)
                    .setContentIntent(pendingIntent)
                    .build();
            startForeground(1, notification);
        }
    }

    /**
     * Posts the enable-Bluetooth prompt, which opens MainActivity when tapped. updateStatus calls
     * it only when mHasBluetoothNotification turns true, so repeated status checks don't repost
     * it.
     */
    private void sendBluetoothNotification() {
        String notificationTitle = getResources().getString(R.string.app_name);
        String notificationText = getResources().getString(R.string.permissions_enable_bluetooth);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(this, BLUETOOTH_CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(BLUETOOTH_NOTIFICATION_ID, notification);
    }

    /**
     * Same as the Bluetooth prompt, for location, under LOCATION_NOTIFICATION_ID.
     */
    private void sendLocationNotification() {
        String notificationTitle = getResources().getString(R.string.app_name);
        String notificationText = getResources().getString(R.string.permissions_enabled_location);

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        Notification notification = new NotificationCompat.Builder(this, LOCATION_CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setSmallIcon(R.drawable.logo_icon)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(LOCATION_NOTIFICATION_ID, notification);
    }

    /**
     * Checks run in order, and each can only turn shouldBeWorking off: a signed-in user, BLE
     * hardware, an enabled adapter, then location permissions. Location being off posts a prompt
     * but does not stop the work. Example: user signed in, BLE present, adapter on, location off,
     * permissions granted. The location prompt is shown, and advertising and scanning are still
     * requested.
     */
    public void updateStatus() {
        boolean shouldBeWorking = true;

        // With no user, the later branches only withdraw any posted prompts and skip the
        // permission check. The final calls then stop everything.
        if (shouldBeWorking && AuthService.getSharedInstance().hasUser() == false) {
            shouldBeWorking = false;
        }

        if (shouldBeWorking && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) == false) {
            shouldBeWorking = false;
        }

        // With the adapter off, the GATT server is closed, no stop calls are made and all flags
        // are cleared. The next call with Bluetooth on then builds a new advertiser, GATT server
        // and scanner from scratch.
        if (shouldBeWorking && mBluetoothAdapter.isEnabled() == false) {
            if (mHasBluetoothNotification == false) {
                mHasBluetoothNotification = true;
                sendBluetoothNotification();
            }

            if (mIsAdvertisingInitiated) {
                mAdvertisingGattServer.close();
            }

            mIsScanningInitiated = false;
            mIsAdvertisingInitiated = false;
            mIsScanning = false;
            mIsAdvertising = false;
            return;
        } else if (mHasBluetoothNotification) {
            mHasBluetoothNotification = false;
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(BLUETOOTH_NOTIFICATION_ID);
        }

        boolean isLocationActive = false;
        // From P on, LocationManager reports the system location switch. Earlier versions read the
        // LOCATION_MODE secure setting, which defaults to off when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            isLocationActive = locationManager.isLocationEnabled();
        } else {
            int mode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            isLocationActive = (mode != Settings.Secure.LOCATION_MODE_OFF);
        }

        // Location being off only posts the prompt. shouldBeWorking is left unchanged.
        if (shouldBeWorking && isLocationActive == false) {
            if (mHasLocationNotification == false) {
                mHasLocationNotification = true;
                sendLocationNotification();
            }
        } else {
            // Once location comes back or the work ends, the scan is stopped. The call below starts
            // it again only if the work goes on.
            if (mHasLocationNotification == true) {
                updateScanningStatus(false);
                mHasLocationNotification = false;
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(LOCATION_NOTIFICATION_ID);
            }
        }

        // Runtime permissions exist from M on. Fine location is required, and from Q on,
        // background location as well. A missing permission stops both advertising and scanning.
        if (shouldBeWorking && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean accessGranted = ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (accessGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                accessGranted = ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            }

            shouldBeWorking = accessGranted;
        }

        // Both are driven by the same decision. Each call does nothing when its requested state is
        // unchanged.
        updateAdvertisingStatus(shouldBeWorking);
        updateScanningStatus(shouldBeWorking);
    }

    /**
     * Returns at once when nothing is wanted and nothing was built. Otherwise it builds the
     * advertiser and GATT server on first use. If either one is null, it returns without setting
     * any flag, so the next call tries the build again.
     */
    private void updateAdvertisingStatus(boolean shouldBeAdvertising) {
        if (shouldBeAdvertising == false && mIsAdvertisingInitiated == false) {
            return;
        }

        mBluetoothAdapter.isMultipleAdvertisementSupported();

        if (mIsAdvertisingInitiated == false) {
            initAdvertisingServer();

            if (mBluetoothLeAdvertiser == null || mAdvertisingGattServer == null) {
                return;
            }

            mIsAdvertisingInitiated = true;
        }

        // A radio command is issued only when the requested state changes. mIsAdvertising is then
        // set to the request, whatever the advertise callback later reports.
        if (shouldBeAdvertising && mIsAdvertising == false) {
            mBluetoothLeAdvertiser.startAdvertising(mAdvertisingSettings, mAdvertisingData, mAdvertisingCallback);
        } else if (shouldBeAdvertising == false && mIsAdvertising == true) {
            mBluetoothLeAdvertiser.stopAdvertising(mAdvertisingCallback);
        }

        mIsAdvertising = shouldBeAdvertising;
    }

    /**
     * Mirrors updateAdvertisingStatus for the scanner: build once, then call startScan or stopScan
     * only when the requested state changes.
     */
    private void updateScanningStatus(boolean shouldBeScanning) {
        if (shouldBeScanning == false && mIsScanningInitiated == false) {
            return;
        }

        if (mIsScanningInitiated == false) {
            initScanning();
            mIsScanningInitiated = true;
        }

        if (shouldBeScanning && mIsScanning == false) {
            mBluetoothLeScanner.startScan(mScanningFilters, mScanningSettings, mScanningCallback);
        } else if (shouldBeScanning == false && mIsScanning == true) {
            mBluetoothLeScanner.stopScan(mScanningCallback);
        }

        mIsScanning = shouldBeScanning;
    }

    /**
     * Builds the advertiser, a GATT server with one readable characteristic, and the advertise
     * settings, data and callback. It stops early, leaving the later fields unset, when the
     * advertiser or the server is null, and the caller checks both.
     */
    private void initAdvertisingServer() {
        mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();

        if (mBluetoothLeAdvertiser == null) {
            return;
        }

        // Every read is answered with the current user's identifier as UTF-8 bytes, or the literal
        // "UNKNOWN" when no one is signed in. The response always carries offset 0 and the whole
        // value, whatever offset was asked for.
        BluetoothGattServerCallback gattServerCallback = new BluetoothGattServerCallback() {
            @Override
            public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
                String userIdentifier = "UNKNOWN";
                if (AuthService.getSharedInstance().hasUser()) {
                    userIdentifier = AuthService.getSharedInstance().getUser().currentIdentifier();
                }
                mAdvertisingGattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, userIdentifier.getBytes(Charset.forName("UTF-8")));
            }
        };
        mAdvertisingGattServer = mBluetoothManager.openGattServer(this, gattServerCallback);

        if (mAdvertisingGattServer == null) {
            return;
        }

        // A read-only characteristic inside a primary service, keyed by the same resource UUIDs
        // that the scan filter and the client callbacks look up.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                mBluetoothCharacteristicUUID.getUuid(),
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);

        BluetoothGattService service = new BluetoothGattService(mBluetoothServiceUuid.getUuid(),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);

        service.addCharacteristic(characteristic);

        mAdvertisingGattServer.addService(service);

        // Connectable, so scanners can open a GATT connection. A timeout of 0 keeps advertising
        // running until stopAdvertising is called.
        mAdvertisingSettings = new AdvertiseSettings.Builder()
                .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED)
                .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                .setConnectable(true)
                .setTimeout(0)
                .build();

        // Only the service UUID is advertised, with no device name, and that UUID is what the scan
        // filter matches.
        mAdvertisingData = new AdvertiseData.Builder()
                .setIncludeDeviceName(false)
                .addServiceUuid(mBluetoothServiceUuid)
                .build();

        // Both callbacks only defer to the superclass, so the outcome of a start never changes
        // mIsAdvertising.
        mAdvertisingCallback = new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                super.onStartSuccess(settingsInEffect);
            }

            @Override
            public void onStartFailure(int errorCode) {
                super.onStartFailure(errorCode);
            }
        };
    }

    /**
     * Each match follows one chain: scanningDeviceDetected, connectGatt, onConnectionStateChange,
     * discoverServices, onServicesDiscovered, readCharacteristic, onCharacteristicRead,
     * newConnection, and then disconnect.
     */
    private void initScanning() {
        mScanningFilters = new ArrayList<>();
        // Only devices advertising the shared service UUID are reported.
        ScanFilter filter = new ScanFilter.Builder().setServiceUuid(mBluetoothServiceUuid).build();
        mScanningFilters.add(filter);

        mScanningSettings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                .build();

        mScanningCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                scanningDeviceDetected(result);
            }

            // Batched results go through the same per-device path as single results.
            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                for (ScanResult result : results) {
                    scanningDeviceDetected(result);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
            }
        };

        mGattClientCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);

                // On a success status, a new connection starts service discovery, and a
                // disconnection closes the client. Any other status closes at once and sets the
                // address's throttle entry to null, so the next scan result can retry.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothGatt.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                        gatt.close();
                    }
                } else {
                    BluetoothDevice device = gatt.getDevice();
                    String deviceAddress = null;
                    if (device != null) {
                        deviceAddress = device.getAddress();
                    }
                    gatt.close();
                    if (deviceAddress != null) {
                        mConnectedDevices.put(deviceAddress, null);
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Every failure from here on goes through disconnect(false, ...), which clears the
                // throttle entry. The disconnection callback that follows closes the gatt.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(false, gatt);
                    return;
                }

                BluetoothGattService service = gatt.getService(mBluetoothServiceUuid.getUuid());
                if (service == null) {
                    disconnect(false, gatt);
                    return;
                }
                BluetoothGattCharacteristic characteristic =
                        service.getCharacteristic(mBluetoothCharacteristicUUID.getUuid());

                gatt.readCharacteristic(characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect(false, gatt);
                    return;
                }

                if (characteristic == null) {
                    disconnect(false, gatt);
                    return;
                }

                // Decoded as UTF-8, the same encoding the server side uses for its response.
                byte[] data = characteristic.getValue();
                String userIdentifier = null;
                try {
                    // Catching Exception covers both the checked UnsupportedEncodingException and
                    // a null value returned by getValue.
                    userIdentifier = new String(data, "UTF-8");
                } catch (Exception exception) {
                    disconnect(false, gatt);
                    return;
                }

                // A successful read keeps the timestamp written in scanningDeviceDetected, so this
                // peer waits SECONDS_BETWEEN_CONNECTIONS before it is connected again.
                mBluetoothSynchronizerService.newConnection(userIdentifier);
                disconnect(true, gatt);
            }
        };

        mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * With success true, the throttle timestamp is kept. With false, it is replaced by null so the
     * device is retried at its next scan result. This method only asks for the disconnection, and
     * onConnectionStateChange closes the client.
     */
    private void disconnect(boolean success, BluetoothGatt gatt) {
        BluetoothDevice device = gatt.getDevice();
        if (device != null && success == false) {
            mConnectedDevices.put(device.getAddress(), null);
        }
        gatt.disconnect();
    }

    /**
     * Example: a device at -80 dBm last connected 300 s ago gives 300 < 600 and is skipped, and
     * after 700 s it is connected again. A new address or a null entry connects at once. The
     * timestamp is written before connecting, so further results during the attempt are dropped.
     */
    private void scanningDeviceDetected(ScanResult result) {
        if (result.getRssi() < MINIMUM_DB_OF_CONNECTION) {
            return;
        }

        DateTime now = DateTime.now();
        BluetoothDevice device = result.getDevice();

        DateTime alreadyConnectedDate = mConnectedDevices.get(device.getAddress());
        if (alreadyConnectedDate != null) {
            Period period = new Period(alreadyConnectedDate, now, PeriodType.seconds());
            if (period.toStandardSeconds().getSeconds() < SECONDS_BETWEEN_CONNECTIONS) {
                return;
            }
        }
        mConnectedDevices.put(device.getAddress(), now);

        // From M on, the LE transport is requested explicitly. autoConnect false makes a direct
        // connection attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            device.connectGatt(this, false, mGattClientCallback, BluetoothDevice.TRANSPORT_LE);
        } else {
            device.connectGatt(this, false, mGattClientCallback);
        }
    }

    @Override
    public void userUpdated() {
        updateStatus();
    }

    @Override
    public void userDisconnected() {
        updateStatus();
    }

    /**
     * Each receiver reruns updateStatus only for its own action.
     */
    private void initStatusBroadcastReceivers() {
        mBluetoothStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    updateStatus();
                }
            }
        };

        mLocationStatusBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                    updateStatus();
                }
            }
        };

        registerReceiver(mBluetoothStatusBroadcastReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        registerReceiver(mLocationStatusBroadcastReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    private void removeStatusBroadcastReceivers() {
        unregisterReceiver(mBluetoothStatusBroadcastReceiver);
        unregisterReceiver(mLocationStatusBroadcastReceiver);
    }
}
