/*
 * Supplies React Native with the app's own native modules and its one view manager;
 * MainApplication lists this package next to the Nordic DFU package. Each call builds new
 * instances tied to the context it is given.
 */
package com.fenvonor;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.fenvonor.Modules.AliLogModel;
import com.fenvonor.Modules.CacheGripModel;
import com.fenvonor.Modules.ExcelModel;
import com.fenvonor.Modules.HandAnimModule;
import com.fenvonor.Modules.RollerBleModule;
import com.fenvonor.Views.DrakImageManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own native modules and its DrakImage view, as React Native gets them.
 */
public class AppReactPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // JavaScript finds each module by the name its getName returns, such as HandAnim for
    // HandAnimModule, not by its class name.
    return Arrays.<NativeModule>asList(
      new AliLogModel(reactContext),
      new CacheGripModel(reactContext),
      new ExcelModel(reactContext),
      new HandAnimModule(reactContext),
      new RollerBleModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // Exactly one view manager, in an immutable list.
    return Collections.<ViewManager>singletonList(new DrakImageManager());
  }
}
