/*
 * Stand-in for React Native's WritableArray: an array built in Java for the JavaScript.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushInt(int value);

    void pushString(String value);
}
