/*
 * Tests BluetoothForegroundService under Robolectric's Bluetooth, location and notification
 * shadows, with a signed-in user. The service runs in the foreground and hosts a GATT server whose
 * readable characteristic returns the user's identifier. It advertises its service UUID and scans
 * for it. A peer seen strongly enough is connected and read, and its identifier is uploaded to
 * ApiServer. The tests feed scan results and GATT callbacks in by hand. They check the prompts
 * posted while Bluetooth or location is off, and that advertising and scanning stop on destroy, on
 * a missing background location permission and on sign-out.
 */
package tn.onmne.e7mi.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.ParcelUuid;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;

import tn.onmne.e7mi.R;
import tn.onmne.e7mi.WithApiServer;

public class BluetoothForegroundServiceTest extends WithApiServer {
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION};

    private BluetoothAdapter adapter;
    private NotificationManager notifications;
    private ShadowLocationManager location;
    private UUID serviceUuid;
    private UUID characteristicUuid;
    private String me;

    @Before
    public void phoneReady() throws Exception {
        // Signing in first gives the service an identifier to serve and to upload under. The lines
        // after it switch on Bluetooth LE, the adapter and location and grant the permissions.
        // Each test then turns one of these off to check the service's reaction.
        me = signIn("+21620000007").getUser().currentIdentifier();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The assertions below find the service's GATT service and scan filter by these UUIDs, so
        // the service uses the same resources.
        serviceUuid = UUID.fromString(app.getString(R.string.ble_service_uuid));
        characteristicUuid = UUID.fromString(app.getString(R.string.ble_characteristic_uuid));
    }

    private BluetoothForegroundService start() {
        // Creates the service and delivers one start command with flags 0 and start id 1, so the
        // onStartCommand setup has run before the test inspects it.
        return Robolectric.buildService(BluetoothForegroundService.class).create().startCommand(0, 1).get();
    }

    /**
     * Reads a private field by reflection. getDeclaredField is called on the runtime class, so the
     * field must be declared on that class itself.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private int advertisements() {
        // When the adapter gives no advertiser, this counts as no advertisements.
        return adapter.getBluetoothLeAdvertiser() == null ? 0
                : shadowOf(adapter.getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }

    private List<ShadowBluetoothLeScanner.ScanParams> scans() {
        return shadowOf(adapter.getBluetoothLeScanner()).getActiveScans();
    }

    private void changed(String action) {
        // The broadcast is only queued. Running the main looper makes the service's receiver
        // handle it before the test asserts.
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothDevice scanned(BluetoothDevice device, int rssi) {
        // Feeds a result straight into the first active scan's callback, as if the device had been
        // seen at that RSSI. With no active scan, get(0) throws.
        scans().get(0).scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, rssi, 0));
        return device;
    }

    private BluetoothDevice scanned(String address, int rssi) {
        return scanned(ShadowBluetoothDevice.newInstance(address), rssi);
    }

    private BluetoothGattCharacteristic peerCharacteristic(String identifier) {
        // Builds the service and characteristic a peer would expose, with the identifier as its
        // UTF-8 value. addCharacteristic also links the characteristic back to its service, which
        // is what getService returns below.
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.setValue(identifier.getBytes(StandardCharsets.UTF_8));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    @Test
    public void startPostsTheNotificationAndAdvertisesAndScansTheServiceUuid() throws Exception {
        BluetoothForegroundService service = start();

        assertEquals(app.getString(R.string.app_works),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        BluetoothGattServer server = (BluetoothGattServer) field(service, "mAdvertisingGattServer");
        BluetoothGattCharacteristic characteristic = server.getService(serviceUuid).getCharacteristic(characteristicUuid);
        assertEquals(BluetoothGattCharacteristic.PROPERTY_READ, characteristic.getProperties());
        assertEquals(1, advertisements());
        assertEquals(List.of(new ParcelUuid(serviceUuid)),
                shadowOf(adapter.getBluetoothLeAdvertiser()).getLastAdvertisingData().getServiceUuids());
        assertEquals(1, scans().size());
        assertEquals(new ParcelUuid(serviceUuid), scans().get(0).scanFilters().get(0).getServiceUuid());
    }

    @Test
    public void readRequestIsAnsweredWithTheIdentifierOrUnknown() throws Exception {
        BluetoothGattServer server = (BluetoothGattServer) field(start(), "mAdvertisingGattServer");
        BluetoothDevice peer = ShadowBluetoothDevice.newInstance("00:00:00:00:00:01");
        BluetoothGattCharacteristic characteristic = server.getService(serviceUuid).getCharacteristic(characteristicUuid);

        // The first read comes while signed in. After clean, the same read is answered with
        // "UNKNOWN" in place of an identifier.
        shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(peer, 1, 0, characteristic);
        AuthService.getSharedInstance().clean();
        shadowOf(server).getGattServerCallback().onCharacteristicReadRequest(peer, 2, 0, characteristic);

        List<byte[]> responses = shadowOf(server).getResponses();
        assertArrayEquals(me.getBytes(StandardCharsets.UTF_8), responses.get(0));
        assertArrayEquals("UNKNOWN".getBytes(StandardCharsets.UTF_8), responses.get(1));
    }

    @Test
    public void nearPeerIsReadAndUploadedOnceInTheCooldown() throws Exception {
        start();
        // -85 is the weakest signal that is still followed; the next test shows that -86 is
        // ignored.
        BluetoothDevice peer = scanned("00:00:00:00:00:02", -85);
        // The service's connect attempt appears as a BluetoothGatt on the device shadow. Offering
        // the peer's service and reporting the connection lets discovery and the read go ahead.
        BluetoothGatt gatt = shadowOf(peer).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(peerCharacteristic("peer-id").getService());

        shadowOf(gatt).notifyConnection(peer.getAddress());

        // The upload is answered on another thread, hence waitFor.
        waitFor(() -> server.connectionsOf(me).size() == 1);
        assertEquals("peer-id", server.connectionsOf(me).get(0).identifier);
        // After the read, the connection is closed. A later, stronger sighting inside the cooldown
        // opens no new one, so the count stays at 1.
        assertTrue(shadowOf(gatt).isClosed());
        scanned(peer, -60);
        assertEquals(1, shadowOf(peer).getBluetoothGatts().size());
    }

    @Test
    public void weakPeerIsIgnoredAndAFailedReadOrAMissingServiceIsRetriedAtOnce() throws Exception {
        start();
        assertTrue(shadowOf(scanned("00:00:00:00:00:03", -86)).getBluetoothGatts().isEmpty());

        BluetoothDevice peer = scanned("00:00:00:00:00:04", -70);
        BluetoothGatt gatt = shadowOf(peer).getBluetoothGatts().get(0);
        // A failed read leaves the peer free to be tried again, so the next sighting connects at
        // once, giving 2 connections.
        shadowOf(gatt).getGattCallback().onCharacteristicRead(gatt, peerCharacteristic("x"), BluetoothGatt.GATT_FAILURE);
        scanned(peer, -70);
        assertEquals(2, shadowOf(peer).getBluetoothGatts().size());

        BluetoothDevice other = scanned("00:00:00:00:00:05", -70);
        gatt = shadowOf(other).getBluetoothGatts().get(0);
        // Discovery succeeds, but no service was offered on this connection, so the peer's service
        // is missing; the next sighting again connects at once.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
        scanned(other, -70);
        assertEquals(2, shadowOf(other).getBluetoothGatts().size());
    }

    @Test
    public void bluetoothAndLocationOffPostPromptsUntilBack() {
        start();

        shadowOf(adapter).setEnabled(false);
        changed(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The Bluetooth prompt is looked up by id 216 and the location prompt by id 500. These
        // must match the ids the service posts them with.
        assertNotNull(shadowOf(notifications).getNotification(216));
        assertEquals(app.getString(R.string.permissions_enable_bluetooth),
                shadowOf(shadowOf(notifications).getNotification(216)).getContentText());
        shadowOf(adapter).setEnabled(true);
        changed(BluetoothAdapter.ACTION_STATE_CHANGED);
        assertNull(shadowOf(notifications).getNotification(216));

        // Turning location off and back on must not leave an extra scan running, so the count must
        // equal the count taken before.
        int activeScans = scans().size();
        location.setLocationEnabled(false);
        changed(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(app.getString(R.string.permissions_enabled_location),
                shadowOf(shadowOf(notifications).getNotification(500)).getContentText());
        location.setLocationEnabled(true);
        changed(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertNull(shadowOf(notifications).getNotification(500));
        assertEquals(activeScans, scans().size());
    }

    @Test
    public void signOutWhileTheLocationPromptIsShownStopsTheScan() {
        start();
        location.setLocationEnabled(false);
        changed(LocationManager.PROVIDERS_CHANGED_ACTION);
        // While the location prompt is shown, the scan is still running, so sign-out is the step
        // that stops it.
        assertEquals(1, scans().size());

        AuthService.getSharedInstance().clean();

        assertTrue(scans().isEmpty());
    }

    @Test
    public void destroyStopsAdvertisingAndScanningAndClosesTheServer() throws Exception {
        // The controller is kept so that the service can be destroyed through Robolectric's
        // lifecycle.
        ServiceController<BluetoothForegroundService> controller =
                Robolectric.buildService(BluetoothForegroundService.class).create().startCommand(0, 1);
        BluetoothGattServer server = (BluetoothGattServer) field(controller.get(), "mAdvertisingGattServer");

        controller.destroy();

        assertEquals(0, advertisements());
        assertTrue(scans().isEmpty());
        assertTrue(shadowOf(server).isClosed());
    }

    @Test
    public void missingPermissionOrSignOutStopsAdvertisingAndScanning() {
        // Without background location permission, starting the service neither advertises nor
        // scans.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        start();
        assertEquals(0, advertisements());
        assertTrue(scans().isEmpty());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The providers-changed broadcast makes the service check again. With the permissions now
        // granted, it starts advertising and scanning.
        changed(LocationManager.PROVIDERS_CHANGED_ACTION);
        assertEquals(1, advertisements());
        assertEquals(1, scans().size());
        AuthService.getSharedInstance().clean();
        assertEquals(0, advertisements());
        assertTrue(scans().isEmpty());
    }
}
