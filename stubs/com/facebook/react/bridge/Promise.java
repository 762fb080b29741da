// Stand-in for React Native's bridge, which cannot run off a device: only what this project calls.
package com.facebook.react.bridge;

/** The JavaScript promise that the bridge hands to a module method. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
