// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

/** A module that JavaScript reaches by its name. */
public interface NativeModule {
    String getName();
}
