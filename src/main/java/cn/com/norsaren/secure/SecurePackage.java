/*
 * Exposes SecureModule to the React Native bridge: createNativeModules builds the module on the
 * supplied context, and createViewManagers returns an empty list, as the package adds no native
 * views.
 */
package cn.com.norsaren.secure;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers SecureModule as this package's only native module.
 */
public class SecurePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // A new module is built on each call, so each context gets its own instance.
        return Arrays.<NativeModule>asList(
                new SecureModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
