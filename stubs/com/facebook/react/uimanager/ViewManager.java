// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.uimanager;

/** A native view exported to JavaScript. */
public abstract class ViewManager {
}
