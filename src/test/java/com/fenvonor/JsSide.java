package com.fenvonor;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the JavaScript in tests: launches MainActivity as Android does, calls the native modules
 * through React Native's host as the JavaScript calls them, and records the events it receives.
 */
public class JsSide {
    public final ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
    public final MainActivity activity = launched.get();
    public final ReactInstanceManager host = activity.getReactInstanceManager();
    public final List<String> eventNames = new ArrayList<>();
    public final List<Object> eventParams = new ArrayList<>();

    public JsSide() {
        host.getCurrentReactContext().addDeviceEventListener((name, params) -> {
            eventNames.add(name);
            eventParams.add(params);
        });
    }

    public void call(String module, String method, Object... args) {
        host.callNativeMethod(module, method, args);
    }

    /** Calls with a callback as the last argument; returns what the callback got, or null. */
    public Object[] callback(String module, String method, Object... args) {
        Object[][] got = new Object[1][];
        Object[] withCallback = Arrays.copyOf(args, args.length + 1);
        withCallback[args.length] = (Callback) result -> got[0] = result;
        call(module, method, withCallback);
        return got[0];
    }

    /** The params of the last event of that name, failing when there was none. */
    public Object lastEvent(String name) {
        int i = eventNames.lastIndexOf(name);
        if (i < 0) {
            throw new AssertionError("no event " + name + " in " + eventNames);
        }
        return eventParams.get(i);
    }

    /** A JavaScript promise: what it was settled with. */
    public static class Settled implements Promise {
        public boolean resolved;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            resolved = true;
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
