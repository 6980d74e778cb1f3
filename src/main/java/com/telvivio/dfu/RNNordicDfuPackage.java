/*
 * A React Native package that supplies exactly one native module, RNNordicDfuModule, built with
 * the given context, and registers no view managers.
 */
package com.telvivio.dfu;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RNNordicDfuPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
      new RNNordicDfuModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The empty list means this package adds no native UI components.
    return Collections.emptyList();
  }
}
