/*
 * Registers a React Native module named "HandAnim" that keeps its React context; showHandFragment
 * has no ReactMethod annotation, so JavaScript cannot call it.
 */
package com.fenvonor.Modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class HandAnimModule extends ReactContextBaseJavaModule {

    private ReactApplicationContext context;
    public HandAnimModule(ReactApplicationContext reactContext){
        super(reactContext);
        context=reactContext;

    }

    @Override
    public String getName() {
        return "HandAnim";
    }


    public void showHandFragment(){

    }
}
