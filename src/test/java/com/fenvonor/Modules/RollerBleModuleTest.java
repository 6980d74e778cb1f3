/*
 * Drives RollerBleModule through JsSide against Robolectric's Bluetooth shadows: the module binds
 * to a real RollerBleService binder, and the remote device, once connected, offers a service with
 * one writable and one notifying characteristic. Each test checks what the module sends back as
 * events: bleState for the adapter, onScan, connComp and disConn for the link, onWriteComp for a
 * write and BleMsg for each notification. Work queued on the main looper, such as the service
 * connection and broadcasts, is run by idling the looper before checking.
 */
package com.fenvonor.Modules;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenvonor.JsSide;
import com.fenvonor.RollerBleService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class RollerBleModuleTest {
    /**
     * The device address; scan results report it as both id and mac.
     */
    private static final String MAC = "C4:12:34:56:78:9A";
    /**
     * The service and characteristics the module is expected to look up after connecting; the
     * tests read values back from them.
     */
    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard client characteristic configuration descriptor, which must hold
     * ENABLE_NOTIFICATION_VALUE for notifications to be sent.
     */
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default adapter; its shadow lets each test switch it on or off.
     */
    private final BluetoothAdapter adapter = app.getSystemService(BluetoothManager.class).getAdapter();
    private JsSide js;
    private BluetoothDevice device;

    @Before
    public void setUp() {
        // As Android does for bindService: the real service's binder, for its component.
        RollerBleService service = Robolectric.buildService(RollerBleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RollerBleService.class), service.onBind(new Intent()));
        // The grip device: a UART service that takes writes and sends notifications.
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("Oriori-1");
        // Runs on every connectGatt to this device, so each BluetoothGatt gets its own service
        // objects.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService uart = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            uart.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            uart.addCharacteristic(notify);
            ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
            shadowGatt.addDiscoverableService(uart);
            shadowGatt.allowCharacteristicNotification(notify);
        });
    }

    /**
     * The adapter state is set before JsSide starts the app so bindService sees it; idling the
     * main looper runs what bindService queued there, such as the service connection.
     */
    private void bind(boolean adapterOn) {
        shadowOf(adapter).setEnabled(adapterOn);
        js = new JsSide();
        js.call("RollerBleModule", "bindService");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastState() {
        return (String) ((Map<?, ?>) js.lastEvent("bleState")).get("state");
    }

    /**
     * connectGatt adds one entry per call, so the last is the one just made; the tests expect
     * connComp to arrive within the call.
     */
    private BluetoothGatt connect() {
        js.call("RollerBleModule", "connDevice", MAC);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void bindReportsTheAdapterStateAndFollowsItsBroadcasts() {
        bind(false);
        assertEquals("off", lastState());

        bind(true);
        assertEquals("on", lastState());
        // Only settled states are reported: OFF and ON each send a bleState, while TURNING_ON
        // sends nothing, as the unchanged event count shows.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("off", lastState());
        int events = js.eventNames.size();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(events, js.eventNames.size());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", lastState());
    }

    @Test
    public void bindsWithNoCurrentActivity() {
        shadowOf(adapter).setEnabled(true);
        js = new JsSide();
        // Takes the activity through to destroyed before binding, so the module has to bind
        // without one.
        js.launched.pause().stop().destroy();
        js.call("RollerBleModule", "bindService");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("on", lastState());
    }

    @Test
    public void unBindServiceUnbindsOnlyWhileTheServiceIsRunning() {
        bind(true);
        // With RollerBleService absent from the running services list, unBindService leaves every
        // connection bound.
        js.call("RollerBleModule", "unBindService");
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, RollerBleService.class);
        // Once the ActivityManager lists the service as running, the same call unbinds exactly one
        // connection.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        js.call("RollerBleModule", "unBindService");
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // With no binder, device calls are dropped.
        js.call("RollerBleModule", "scanDevice");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void scanReportsOnlyOrioriDevicesUntilStopped() {
        bind(true);
        js.call("RollerBleModule", "scanDevice");
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Band");
        // Each registered callback gets a result from a device named Band and one from the grip
        // device; only the latter yields onScan.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(other, null, -60, 0));
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        assertEquals(1, Collections.frequency(js.eventNames, "onScan"));
        Map<?, ?> scan = (Map<?, ?>) js.lastEvent("onScan");
        assertEquals(MAC, scan.get("id"));
        assertEquals(MAC, scan.get("mac"));

        // Stopping removes the registered callback.
        js.call("RollerBleModule", "stopScanDevice");
        assertTrue(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }

    @Test
    public void connectDisconnectAndConnectAgain() {
        bind(true);
        BluetoothGatt first = connect();
        assertEquals(1, Collections.frequency(js.eventNames, "connComp"));

        js.call("RollerBleModule", "disconnDevice");
        assertTrue(js.eventNames.contains("disConn"));
        assertTrue(shadowOf(first).isClosed());

        BluetoothGatt second = connect();
        assertFalse(first == second);
        assertEquals(2, Collections.frequency(js.eventNames, "connComp"));
    }

    @Test
    public void writeSendsThePacketThenTurnsNotificationsOn() {
        bind(true);
        BluetoothGatt gatt = connect();

        // The arguments arrive as one list of a string and two numbers.
        js.call("RollerBleModule", "writeDevice", Arrays.asList("101", 7, 300));

        // Twenty bytes, zero except 5 (binary 101) in byte 0, 7 in byte 2 and 44, the low byte of
        // 300 (300 - 256), in byte 3.
        byte[] expected = new byte[20];
        expected[0] = 5;
        expected[2] = 7;
        expected[3] = 44;
        assertArrayEquals(expected, gatt.getService(UART).getCharacteristic(WRITE).getValue());
        // After the write, the notify characteristic's descriptor holds the enable value.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                gatt.getService(UART).getCharacteristic(NOTIFY).getDescriptor(CCC).getValue());
        // The name set on the device in setUp comes back in onWriteComp.
        assertEquals("Oriori-1", ((Map<?, ?>) js.lastEvent("onWriteComp")).get("name"));
    }

    @Test
    public void notificationsBecomeBleMessages() {
        bind(true);
        BluetoothGatt gatt = connect();
        BluetoothGattCharacteristic notify = gatt.getService(UART).getCharacteristic(NOTIFY);

        // Flags: pos (bit 1), grip (bit 2), axis (bit 4); grip raw 2000 (0x07D0).
        notify.setValue(new byte[]{0x16, 1, 2, 0, (byte) 0xFF, (byte) 0x90, 1, 0x07, (byte) 0xD0, 80,
                1, 2, 3, 4, 9, 33});
        // Calls the callback the module passed to connectGatt, as a real notification would.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        Map<?, ?> msg = (Map<?, ?>) js.lastEvent("BleMsg");
        // Bytes 1-2, 3-4 and 5-6 read as big-endian 16-bit values: 0x0102 = 258, 0x00FF = 255, and
        // 0x9001.
        assertEquals(Arrays.asList(258, 255, 0x9001), msg.get("pos"));
        assertEquals(6.2, (Double) msg.get("gripNum"), 0);
        // gripNumSub comes from byte 14 and battery from byte 9.
        assertEquals(9, msg.get("gripNumSub"));
        assertEquals(80, msg.get("battery"));
        Map<?, ?> direction = (Map<?, ?>) msg.get("direction");
        // Bytes 10 to 13 become the four direction values, and byte 15 becomes hitSpeed.
        assertEquals(Arrays.asList(1, 2, 3, 4), Arrays.asList(direction.get("MAX_ACC_H"),
                direction.get("MAX_SPEED_H"), direction.get("MAX_ACC_V"), direction.get("MAX_SPEED_V")));
        assertEquals(33, msg.get("hitSpeed"));

        // A weak grip (raw 1000) comes out 0; with no flags only battery and hitSpeed are sent.
        notify.setValue(new byte[]{0x04, 0, 0, 0, 0, 0, 0, 0x03, (byte) 0xE8, -1, 0, 0, 0, 0, 0, 5});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        msg = (Map<?, ?>) js.lastEvent("BleMsg");
        assertEquals(0.0, (Double) msg.get("gripNum"), 0);
        // A battery byte of -1 (0xFF) is reported as 0.
        assertEquals(0, msg.get("battery"));
        notify.setValue(new byte[16]);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        msg = (Map<?, ?>) js.lastEvent("BleMsg");
        // Exactly these keys in this order, so with no flag set everything but battery and
        // hitSpeed is left out.
        assertEquals(Arrays.asList("battery", "hitSpeed"), Arrays.asList(msg.keySet().toArray()));
        assertNull(msg.get("pos"));
    }
}
