/*
 * React Native package that registers the Meglive and MegIDCard modules and no view managers.
 * Constructing it with an id overrides the static model resource id, which otherwise stays
 * R.raw.model.
 */
package com.megvii;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MegviiReactPackage implements ReactPackage {

    /**
     * Static, so the id passed to the last constructed package applies across the whole process.
     */
    public static int RES_MODEL = R.raw.model;


    public MegviiReactPackage() {
        super();
        // 默认构造函数
    }

    public MegviiReactPackage(int resModel) {
        super();
        RES_MODEL = resModel;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call creates new modules, and their constructors overwrite the static instance and
        // folder fields.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new MegliveModule(reactContext));
        modules.add(new MegIDCardModule(reactContext));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
