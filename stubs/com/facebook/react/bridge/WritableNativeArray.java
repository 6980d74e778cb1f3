/*
 * Stand-in for React Native's WritableNativeArray, held as a plain Java list.
 */
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Unlike React Native's class, this array is a java.util ArrayList, open to add, get and equals.
 */
public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public String getString(int index) {
        return (String) get(index);
    }

    @Override
    public int getInt(int index) {
        return ((Number) get(index)).intValue();
    }

    @Override
    public double getDouble(int index) {
        return ((Number) get(index)).doubleValue();
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) get(index);
    }

    @Override
    public void pushInt(int value) {
        add(value);
    }

    @Override
    public void pushString(String value) {
        add(value);
    }
}
