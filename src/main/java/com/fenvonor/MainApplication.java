/*
 * Application that owns the React Native host and one process-wide Facebook CallbackManager; the
 * host's packages give JavaScript the app's own modules plus the Nordic DFU module.
 */
package com.fenvonor;

import android.app.Application;

import com.facebook.CallbackManager;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.telvivio.dfu.RNNordicDfuPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  // Shared by every activity: MainActivity hands it each activity result.
  private static final CallbackManager mCallbackManager = CallbackManager.Factory.create();

  /**
   * getPackages is where this host gets all of its native modules and view managers.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
              new AppReactPackage(),
              new RNNordicDfuPackage()
      );
    }
  };

  /**
   * Static, so an activity can reach the manager without a reference to this Application.
   */
  public static CallbackManager getCallbackManager() {
    return mCallbackManager;
  }

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
