/*
 * Stand-in for React Native's ReadableMap: a JavaScript object read from Java.
 */
package com.facebook.react.bridge;

public interface ReadableMap {
    String getString(String name);

    ReadableArray getArray(String name);

    ReadableMapKeySetIterator keySetIterator();
}
