// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableMap();
    }
}
