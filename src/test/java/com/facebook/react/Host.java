package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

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
}
