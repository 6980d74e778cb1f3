/*
 * Stand-in for React Native's ReactContext: the application's context with the current activity.
 * Calls made on a JavaScript module go to the JavaScript side: here, for RCTDeviceEventEmitter,
 * every listener added with addDeviceEventListener gets the event's name and params.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
    private Activity mCurrentActivity;
    private final List<BiConsumer<String, Object>> mDeviceEventListeners = new CopyOnWriteArrayList<>();

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** The JavaScript side's DeviceEventEmitter.addListener, for every event name. */
    public void addDeviceEventListener(BiConsumer<String, Object> listener) {
        mDeviceEventListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(),
                new Class<?>[]{jsInterface}, (proxy, method, args) -> {
                    for (BiConsumer<String, Object> listener : mDeviceEventListeners) {
                        listener.accept((String) args[0], args[1]);
                    }
                    return null;
                }));
    }
}
