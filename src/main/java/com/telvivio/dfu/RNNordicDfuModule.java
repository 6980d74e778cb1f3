/*
 * startDFU stores the caller's promise in mPromise and hands the device address and zip path to
 * the Nordic library, which runs DfuService. The library reports back through
 * mDfuProgressListener, registered once in the constructor: progress callbacks become events
 * through sendEvent, while the completion, abort and error callbacks settle the stored promise and
 * clear it. mPromise is the only state shared between the React method and the listener, and no
 * callback compares its deviceAddress with the one started.
 */
package com.telvivio.dfu;

import android.os.Build;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;

/**
 * React Native module named "RNNordicDfu" that runs a Nordic Device Firmware Update on a BLE
 * device. Progress goes to the JavaScript as "DFUProgress" events; the promise of startDFU
 * resolves when the update completes and rejects on an error or an abort.
 */
public class RNNordicDfuModule extends ReactContextBaseJavaModule {

  private final ReactApplicationContext reactContext;
  /**
   * Only one promise is held; each callback that settles it sets it back to null, so it is settled
   * at most once and callbacks that find none pending do nothing.
   */
  private Promise mPromise = null;

  public RNNordicDfuModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
    // The listener is already set here: field initialisers run after super(...) and before the
    // rest of the constructor, wherever they are declared.
    DfuServiceListenerHelper.registerProgressListener(reactContext, mDfuProgressListener);
  }

  @Override
  public String getName() {
    return "RNNordicDfu";
  }

  @ReactMethod
  public void startDFU(String deviceAddress, String deviceName, String filePath, Promise promise) {
    mPromise = promise;
    DfuServiceInitiator starter = new DfuServiceInitiator(deviceAddress);
    if (deviceName != null) {
      starter.setDeviceName(deviceName);
    }
    // The file at filePath is sent as a zip package.
    starter.setZip(filePath);
    // From Android 8 the service's notification needs its channel.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      DfuServiceInitiator.createDfuNotificationChannel(reactContext);
    }
    // Returns at once; the update runs in DfuService and reports back only through the listener.
    starter.start(reactContext, DfuService.class);
  }

  private void sendEvent(String eventName, WritableMap params) {
    reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
  }

  private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed,
                                  int currentPart, int partsTotal) {
      WritableMap map = Arguments.createMap();
      map.putString("deviceAddress", deviceAddress);
      map.putInt("percent", percent);
      // WritableMap has no float setter, so the speeds are widened to double.
      map.putDouble("speed", speed);
      map.putDouble("avgSpeed", avgSpeed);
      map.putInt("currentPart", currentPart);
      map.putInt("partsTotal", partsTotal);
      sendEvent("DFUProgress", map);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
      if (mPromise != null) {
        WritableMap map = Arguments.createMap();
        map.putString("deviceAddress", deviceAddress);
        mPromise.resolve(map);
        mPromise = null;
      }
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
      if (mPromise != null) {
        mPromise.reject("DFU_ABORTED", "DFU process aborted");
        mPromise = null;
      }
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
      if (mPromise != null) {
        // The library's int error code becomes the rejection code, as text.
        mPromise.reject(String.valueOf(error), message);
        mPromise = null;
      }
    }
  };
}
