/*
 * React Native module named MegIDCard that scans the front or back of an ID card and answers
 * through a promise. scanningFont or scanningBack stores the promise and starts MegIDCardActivity.
 * That activity later calls the matching onActivityResultFor method through the static instance.
 * The method saves the images with Bitmaps into the shared folder, builds a map of file URIs and a
 * success flag, and resolves the promise once before clearing it. Only one promise is held, so a
 * second scan started before the first returns replaces it.
 */
package com.megvii;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class MegIDCardModule extends ReactContextBaseJavaModule {

    /**
     * Static and reassigned by every constructor call, so it holds the folder for the most
     * recently built module.
     */
    static String folder;

    /**
     * MegIDCardActivity calls back through this field, so it refers to the most recently
     * constructed module.
     */
    static MegIDCardModule instance;

    /**
     * The promise of the scan in progress, or null when none is waiting.
     */
    Promise promise;

    public MegIDCardModule(ReactApplicationContext reactContext) {
        super(reactContext);
        folder = Bitmaps.getFolder(reactContext);
        instance = this;
    }

    /**
     * Called from MegIDCardActivity. After a scan it sets img and avatar, with success false when
     * either file could not be saved; a failed scan sets success false and a result message.
     */
    public void onActivityResultForFront(int resultCode, Intent data) {
        WritableMap result = Arguments.createMap();
        try {
            if (resultCode == Activity.RESULT_OK && data != null) {
                byte[] idCardImg = data.getByteArrayExtra("idcardImg");
                byte[] portraitImg = data.getByteArrayExtra("portraitImg");
                // Fixed file names mean each front scan overwrites the previous scan's files. A
                // missing image extra makes saveBitmap throw, which the catch below turns into
                // success false.
                String imgPath = Bitmaps.saveBitmap(idCardImg, "idCardFront.png", folder);
                String avatarPath = Bitmaps.saveBitmap(portraitImg, "idCardAvatar.png", folder);
                // 路径转换
                result.putString("img", "file://" + imgPath);
                result.putString("avatar", "file://" + avatarPath);
                result.putBoolean("success",!imgPath.isEmpty() && !avatarPath.isEmpty());
            } else {
                result.putBoolean("success",false);
                result.putString("result", "扫描失败" );
            }
        }catch (Exception e) {
            // Keys put before the exception stay in the map, so img may be present while success
            // is false.
            e.printStackTrace();
            result.putBoolean("success",false);
        }

        // Clearing after resolve ensures a promise is resolved only once; a callback with no
        // pending promise is only logged.
        if(promise != null) {
            Log.d("Norsaren" , result.toString());
            promise.resolve(result);
            promise = null;
        } else {
            Log.d("Norsaren" , "MegIDCardModule Front promise is null ");
        }
    }


    /**
     * Same flow as the front side, but with only one image, saved as idCardBack.png.
     */
    public void onActivityResultForBack(int resultCode, Intent data) {
        WritableMap result = Arguments.createMap();
        try {
            // Unlike the front side, this branch depends only on data being non-null, not on
            // resultCode.
            if ( data != null) {
                byte[] idCardImg = data.getByteArrayExtra("idcardImg");
                String imgPath = Bitmaps.saveBitmap(idCardImg, "idCardBack.png", folder);
                // 路径转换
                result.putString("img", "file://" + imgPath);
                result.putBoolean("success",!imgPath.isEmpty());
            } else {
                result.putString("result", "扫描失败" );
                result.putBoolean("success",false);
            }
        }catch (Exception e) {
            e.printStackTrace();
            result.putBoolean("success",false);
        }

        if(promise != null) {
            Log.d("Norsaren" , result.toString());
            promise.resolve(result);
            promise = null;
        } else {
            Log.d("Norsaren" , "MegIDCardModule Back promise is null ");
        }
    }


    @Override
    public String getName() {
        return "MegIDCard";
    }

    @ReactMethod
    public void init(Promise promise) {

    }

    @ReactMethod
    public void scanningFont(Promise promise) {
        // Stored before launching so the later activity callback can resolve it.
        this.promise = promise;
        MegIDCardActivity.startActivityForFront(getCurrentActivity());
    }

    @ReactMethod
    public void scanningBack(Promise promise) {
        this.promise = promise;
        MegIDCardActivity.startActivityForBack(getCurrentActivity());
    }

}
