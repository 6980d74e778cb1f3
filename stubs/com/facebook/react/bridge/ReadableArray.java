/*
 * Stand-in for React Native's ReadableArray: a JavaScript array read from Java.
 */
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    int getInt(int index);

    double getDouble(int index);

    ReadableMap getMap(int index);
}
