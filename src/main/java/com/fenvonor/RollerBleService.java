/*
 * Bridges Bluetooth Low Energy to React Native: bound clients call the scan, connect, write and
 * disconnect methods, and results return as device events through the static reactContext. The
 * adapter is fetched in onBind, so nothing works before binding. One GATT connection is held in
 * bluetoothGatt. Connecting leads to service discovery and connComp. Each write re-arms
 * notifications and reports onWriteComp. Each new notification is unpacked from fixed byte offsets
 * into a BleMsg event, and a disconnect closes and clears the connection so another can start.
 */
package com.fenvonor;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.Arrays;
import java.util.UUID;

public class RollerBleService extends Service {
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt bluetoothGatt = null;
    private int[] message = new int[3];
    private long sendBleTime = 0;
    /**
     * Payload of the last notification handled, so that an identical next payload can be dropped;
     * it is kept across connections.
     */
    private byte[] lastMessage = null;

    /**
     * sendEvent uses this directly, so it must be set before any scan, connection or adapter
     * change produces an event.
     */
    public static ReactContext reactContext = null;


    public RollerBleService() {

    }

    public class MyBinder extends Binder {
        public RollerBleService getService() {
            return RollerBleService.this;
        }
    }

    /**
     * A receiver for adapter on/off changes is registered on every bind and removed in onUnbind.
     */
    @Override
    public IBinder onBind(Intent paramIntent) {
        BluetoothManager  mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mBleReceiver, filter);

        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent paramIntent) {
        unregisterReceiver(mBleReceiver);
        return super.onUnbind(paramIntent);
    }

    /**
     * API 21 and later report through mScanCallback, older ones through mLeScanCallback; stopScan
     * takes the same branch so it hands back the callback that started the scan. With no adapter,
     * or with it off, nothing happens.
     */
    public void scanDevice() {
        if ( (mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
            } else {
                mBluetoothAdapter.startLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Emits bleState at once; any state but STATE_ON, including turning on or off, reports off, as
     * does a missing adapter.
     */
    public void checkState() {
        String stateRet = "off";

        if (mBluetoothAdapter != null) {
            switch (mBluetoothAdapter.getState()) {
                case BluetoothAdapter.STATE_OFF:
                    break;
                case BluetoothAdapter.STATE_ON:
                    stateRet = "on";
                    break;
            }
        }

        WritableMap map = Arguments.createMap();
        map.putString("state", stateRet);
        sendEvent("bleState", map);
    }

    public void stopScan() {
        if ( (mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            } else {
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * While bluetoothGatt is non-null the call is ignored; it returns to null only in the
     * disconnected callback. getRemoteDevice throws on a malformed address. With autoConnect false
     * the link is tried directly, and progress arrives in mBluetoothGattCallback.
     */
    public void connDevice(String mac) {
        if (bluetoothGatt == null) {
            if ( (mBluetoothAdapter != null) && mBluetoothAdapter.isEnabled()) {
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);

                bluetoothGatt = device.connectGatt(RollerBleService.this, false, mBluetoothGattCallback);
                bluetoothGatt.connect();
            }
        }
    }

    /**
     * Notifications on 6e400003 are switched off before the disconnect request; closing, clearing
     * bluetoothGatt and the disConn event follow later in onConnectionStateChange.
     */
    public void disConnDevice() {
        if ( (bluetoothGatt != null) && mBluetoothAdapter.isEnabled()) {
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
            if (service != null) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
                bluetoothGatt.setCharacteristicNotification(characteristic, false);
            }
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Nothing is sent until services are discovered, since getService returns null before then;
     * completion comes back through onCharacteristicWrite.
     */
    public void writeDevice(ReadableArray array) {
        if(bluetoothGatt != null){
            BluetoothGattService service = bluetoothGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
            if(service != null){
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e"));
                characteristic.setValue(parseWriteData(array));
                bluetoothGatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Element 0 is a flag string: character i set to "1" sets bit i of byte 0, e.g. "101" gives
     * 0x05, and positions past 7 fall outside the byte. Elements 1 onward are cast to bytes from
     * byte 2 on, keeping the low 8 bits (300 becomes 44), so at most 18 fit the 20-byte frame.
     * Byte 1 stays zero.
     */
    private byte[] parseWriteData(ReadableArray array){
        byte[] data = new byte[20];

        String stateStr = array.getString(0);
        for(int i=0; i<stateStr.length(); i++) {
            if( i < stateStr.length()-1 ) {
                if(stateStr.substring(i, i+1).equals("1")){
                    data[0] |= 1 << i;
                }else{
                    data[0] &= ~(1 << i);
                }
            } else {
                if(stateStr.substring(i).equals("1")){
                    data[0] |= 1 << i;
                }else{
                    data[0] &= ~(1 << i);
                }
            }
        }
        data[1] &= ~(1 << 0);
        data[1] &= ~(1 << 1);

        for (int i=1; i<array.size(); i++) {
            data[(i+1)] = (byte)array.getInt(i);
        }
        return data;
    }

    /**
     * Scan path before API 21: a name containing "oriori" in any case is reported with the address
     * under the key uuid.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

            String devName = device.getName();
            if( (devName != null) && (devName != "") ) {
                if(devName.toLowerCase().indexOf("oriori") != -1) {
                    WritableMap map = new WritableNativeMap();
                    map.putString("uuid", device.getAddress());
                    sendEvent("onScan", map);
                }
            }
        }
    };

    /**
     * Same name filter, but the address is sent under both id and mac; one device may be reported
     * many times.
     */
    private ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String devName = result.getDevice().getName();
                if( (devName != null) && (devName != "") ) {
                    if (devName.toLowerCase().indexOf("oriori") != -1) {
                        WritableMap map = new WritableNativeMap();
                        map.putString("id", result.getDevice().getAddress());
                        map.putString("mac", result.getDevice().getAddress());
                        sendEvent("onScan", map);
                    }
                }
            }
        }
    };

    private BluetoothGattCallback mBluetoothGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connection starts service discovery. Any disconnection releases the GATT object
            // and clears bluetoothGatt so connDevice can connect again.
            if(newState == BluetoothProfile.STATE_CONNECTED) {
                bluetoothGatt.discoverServices();
            }else if(newState == BluetoothProfile.STATE_DISCONNECTED) {
                bluetoothGatt.close();
                bluetoothGatt = null;
                sendEvent("disConn", null);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Sent whatever the status, so a failed discovery still reports connComp.
            sendEvent("connComp", null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // This is the only place notifications are turned on. Every completed write re-enables
            // them on the 6e400003 characteristic and writes its 0x2902 descriptor; onWriteComp
            // follows once that write is done, when the device takes the next one.
            BluetoothGattCharacteristic characteristic_op = bluetoothGatt
                    .getService( UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
                    .getCharacteristic( UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
            if (bluetoothGatt.setCharacteristicNotification(characteristic_op, true)){
                BluetoothGattDescriptor descriptor = characteristic_op.getDescriptor( UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (bluetoothGatt.writeDescriptor(descriptor)) {
                    return;
                }
            }

            sendWriteComp();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            sendWriteComp();
        }

        // Reached after the descriptor write, or straight after a data write when notifications
        // could not be armed.
        private void sendWriteComp() {
            WritableMap map = new WritableNativeMap();
            map.putString("name", bluetoothGatt.getDevice().getName() );
            sendEvent("onWriteComp", map);
        }

        // Reads offsets up to 15, so the payload needs at least 16 bytes. Byte 0 holds flags: 0x02
        // for position, 0x04 for grip, 0x10 for axis limits; battery and hitSpeed are always sent.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (lastMessage != null) {
                if(Arrays.equals(value, lastMessage))
                    return;
            }
            lastMessage = value;

            boolean hasPos = CheckFlag(value[0], 1);
            boolean hasGrip = CheckFlag(value[0], 2);
            boolean hasAxis = CheckFlag(value[0], 4);

            WritableMap map = new WritableNativeMap();

            // Three unsigned big-endian 16-bit values from bytes 1 to 6; adding 65536 and 256
            // undoes sign extension. Bytes 0x01, 0x2C give 256 + 44 = 300; 0xFF, 0xFF give 65280 +
            // 255 = 65535.
            if (hasPos) {
                int[] pos = new int[2];
                WritableArray axis = Arguments.createArray();
                for (int i = 0; i < 3; i++) {
                    pos[0] = value[1 + 2 * i] << 8;
                    pos[1] = value[2 + 2 * i];
                    if (pos[0] < 0) {
                        pos[0] += 65536;
                    }
                    if (pos[1] < 0) {
                        pos[1] += 256;
                    }
                    axis.pushInt(pos[0] + pos[1]);
                }
                map.putArray("pos", axis);
            }
            if (hasGrip) {
                int[] griptmp = new int[2];
                int rawGrip = 0;
                double gripNum = 0;
                for (int i = 0; i < 1; i++) {
                    griptmp[0] = value[7 + 2 * i] << 8;
                    griptmp[1] = value[8 + 2 * i];
                    if (griptmp[0] < 0) {
                        griptmp[0] += 65536;
                    }
                    if (griptmp[1] < 0) {
                        griptmp[1] += 256;
                    }
                    rawGrip = (griptmp[0] + griptmp[1]);
                }

                if (rawGrip < -10000) {
                    rawGrip += 65536;
                }

                // Raw 8389 gives 8389 / 838.8608 * 260 = 2600.12, rounded to 2600, then 26.0. Raw
                // 1611 or less gives under 5.0 and is sent as 0.
                gripNum = Math.round(rawGrip / 838.8608 * 1.3 * 2.0 * 100.0);
                gripNum = gripNum/100;
                if(gripNum < 5.0){
                    gripNum = 0;
                }

                map.putDouble("gripNum", gripNum);
                // Byte 14 goes out signed, as do the axis bytes 10 to 13 and hitSpeed in byte 15.
                map.putInt("gripNumSub", value[14]);
            }

            // Byte 9 is the battery; a byte with its high bit set reads as negative and is sent as
            // 0.
            int battery = 0;
            if(value[9]>=0){
                battery = value[9];
            }
            map.putInt("battery", battery);

            if(hasAxis){
                WritableMap axis = Arguments.createMap();
                axis.putInt("MAX_ACC_H", value[10]);
                axis.putInt("MAX_SPEED_H", value[11]);
                axis.putInt("MAX_ACC_V", value[12]);
                axis.putInt("MAX_SPEED_V", value[13]);
                map.putMap("direction", axis);
            }

            map.putInt("hitSpeed", value[15]);

            sendEvent("BleMsg", map);
        }
    };

    /**
     * Only STATE_OFF and STATE_ON emit bleState; transitional states, or a missing extra read as
     * 0, emit nothing.
     */
    private BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                WritableMap map = Arguments.createMap();
                switch (intent.getAction()) {
                    case BluetoothAdapter.ACTION_STATE_CHANGED:
                        switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                            case BluetoothAdapter.STATE_OFF:
                                map.putString("state", "off");
                                sendEvent("bleState", map);
                                break;
                            case BluetoothAdapter.STATE_ON:
                                map.putString("state", "on");
                                sendEvent("bleState", map);
                                break;
                        }
                        break;
                }
            }
        }
    };

    /**
     * params may be null, as for disConn and connComp.
     */
    private void sendEvent(String eventName, WritableMap params) {
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * offset is a bit position, not a mask: offset 4 tests 0x10.
     */
    private boolean CheckFlag( byte src, int offset ) {
        byte dest = (byte)( 1 << offset );
        return ( src & dest ) != 0;
    }
}
