// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

/** A JavaScript module that native code calls. */
public interface JavaScriptModule {
}
