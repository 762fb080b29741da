package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Does the app's part as host of the bridge: starts a package's modules with a current activity. */
public class Host {
    public static Map<String, NativeModule> modules(ReactPackage reactPackage, Activity current) {
        ReactApplicationContext context = new ReactApplicationContext(current);
        context.onHostResume(current);
        Map<String, NativeModule> modules = new HashMap<>();
        for (NativeModule module : reactPackage.createNativeModules(context)) {
            modules.put(module.getName(), module);
        }
        return modules;
    }

    /** The promise the host hands in: passes what the module resolves; a rejection fails the test. */
    public static Promise promise(Consumer<Object> resolve) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                resolve.accept(value);
            }

            @Override
            public void reject(String code, String message) {
                throw new AssertionError(code + ": " + message);
            }
        };
    }
}
