/*
 * Stand-in for React Native's ReactInstanceManager, the host's part of the bridge (the JavaScript
 * engine is not here). With the first activity it makes the ReactApplicationContext and creates
 * the native modules and view managers of every package; a run then reaches them as the
 * JavaScript does: a module's @ReactMethod by name with JS values (numbers, strings, lists as
 * arrays, maps as objects, callbacks, promises), a view by its manager's name with its props.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    public void onHostResume(Activity activity) {
        if (mCurrentReactContext == null) {
            mCurrentReactContext = new ReactApplicationContext(mApplication);
            mCurrentReactContext.onHostResume(activity);
            for (ReactPackage reactPackage : mPackages) {
                for (NativeModule module : reactPackage.createNativeModules(mCurrentReactContext)) {
                    mNativeModules.put(module.getName(), module);
                }
                for (ViewManager manager : reactPackage.createViewManagers(mCurrentReactContext)) {
                    mViewManagers.put(manager.getName(), manager);
                }
            }
        } else {
            mCurrentReactContext.onHostResume(activity);
        }
    }

    /** The JavaScript keeps running with no current activity until another one resumes. */
    public void onHostDestroy(Activity activity) {
        if (mCurrentReactContext != null && mCurrentReactContext.getCurrentActivity() == activity) {
            mCurrentReactContext.onHostDestroy();
        }
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    /** The module names the JavaScript sees, mapped to their modules. */
    public Map<String, NativeModule> getNativeModules() {
        return mNativeModules;
    }

    /** The view names the JavaScript can render, mapped to their managers. */
    public Map<String, ViewManager> getViewManagers() {
        return mViewManagers;
    }

    /** NativeModules[moduleName][methodName](...args) as the JavaScript calls it. */
    public void callNativeMethod(String moduleName, String methodName, Object... args) {
        NativeModule module = mNativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("No native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)
                    && types.length == args.length) {
                Object[] nativeArgs = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    nativeArgs[i] = fromJS(args[i], types[i]);
                }
                try {
                    method.invoke(module, nativeArgs);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
        }
        throw new IllegalArgumentException(moduleName + "." + methodName + " is not a @ReactMethod");
    }

    /** A view rendered as <viewName {...props}/> inside the current activity. */
    public View createView(String viewName, Map<String, Object> props) {
        ViewManager manager = mViewManagers.get(viewName);
        View view = manager.createView(
                new ThemedReactContext(mCurrentReactContext, mCurrentReactContext.getCurrentActivity()));
        manager.updateProperties(view, props);
        return view;
    }

    private static Object fromJS(Object value, Class<?> type) {
        if (type == int.class) {
            return ((Number) value).intValue();
        }
        if (type == double.class) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object item : (List<?>) value) {
                array.add(fromJS(item, Object.class));
            }
            return array;
        }
        if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), fromJS(entry.getValue(), Object.class));
            }
            return map;
        }
        return value;
    }
}
