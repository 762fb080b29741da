/*
 * React Native module named Meglive that runs a liveness check and resolves a promise with the
 * outcome. detecting stores the promise and starts MegliveActivity with a flag. That activity
 * calls onActivityResult through the static instance. The method parses the JSON result string,
 * writes the best and environment images to the cache folder when present, and resolves with
 * status, message, file URIs and delta. The promise is cleared after resolving.
 */
package com.megvii;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class MegliveModule extends ReactContextBaseJavaModule {

    static String folder;

    static MegliveModule instance;

    Promise promise;

    public MegliveModule(ReactApplicationContext reactContext) {
        super(reactContext);
        folder = Bitmaps.getFolder(reactContext);
        instance = this;
    }

    protected void onActivityResult(int resultCode, Intent data) {
        WritableMap result = Arguments.createMap();
        try {
            if (Activity.RESULT_OK == resultCode && data != null) {
                String livenessResult = data.getStringExtra("result");
                // nextValue is cast directly, so a result string that is not a JSON object throws
                // ClassCastException. The catch below handles it.
                JSONObject jsonObject = (JSONObject) new JSONTokener(livenessResult).nextValue();
                Map<String, byte[]> images = (Map<String, byte[]>) data.getSerializableExtra("images");
                int resultCodeResult = jsonObject.getInt("resultcode");
                // The resultcode integer is compared with the resource id value of
                // R.string.verify_success, not with any string text.
                boolean success = resultCodeResult == R.string.verify_success;
                // With no images, the promise is resolved early with a retry hint appended to the
                // message and no success key.
                if(images == null) {
                    result.putString("status", success ? "success" : "failure");
                    result.putString("result", jsonObject.getString("result") + "/按提示重新操作");
                    if(this.promise != null) {
                        this.promise.resolve(result);
                        this.promise = null;
                    }
                    return;
                }
                byte[] imageBest = images.get("image_best");
                byte[] imageEnv = images.get("image_env");

                result.putString("status", success ? "success" : "failure");
                result.putString("result", jsonObject.getString("result"));

                String delta = data.getStringExtra("delta");

                // Files are written only when a best image exists, and image_env is then written
                // as well. A missing env image makes write throw, which lands in the catch.
                if (imageBest != null) {
                    File fileBest = new File(folder, "image_best.jpg");
                    FileOutputStream fosBest = new FileOutputStream(fileBest);
                    fosBest.write(imageBest);
                    fosBest.close();

                    File fileEnv = new File(folder, "image_env.jpg");
                    FileOutputStream fosEnv = new FileOutputStream(fileEnv);
                    fosEnv.write(imageEnv);
                    fosEnv.flush();
                    fosEnv.close();

                    // 路径转换
                    result.putString("image_best", "file://" + fileBest.getPath());
                    result.putString("image_env", "file://" + fileEnv.getPath());
                    result.putString("delta", delta);

                }
                result.putBoolean("success",success);
            } else {
                result.putBoolean("success",false);
                result.putString("status", "failure");
                result.putString("result", "无效认证/请根据提示操作");
            }
        } catch (Exception e) {
            // This path sets status and result but not success. Keys put before the exception
            // remain in the map.
            e.printStackTrace();
            result.putString("status", "failure");
            result.putString("result", "发生异常/请重试");
        }

        if(this.promise != null) {
            this.promise.resolve(result);
            this.promise = null;
        }
    }

    @Override
    public String getName() {
        return "Meglive";
    }

    @ReactMethod
    public void init(Promise promise) {

    }

    @ReactMethod
    public void detecting(String flag, Promise promise) {
        // Replaces any pending promise, then launches the relay activity from the current React
        // activity.
        this.promise = promise;
        Bundle mBundle = new Bundle();
        mBundle.putString("flag", flag);
        Intent intent = new Intent();
        intent.setClass(getCurrentActivity(), MegliveActivity.class);
        intent.putExtras(mBundle);
        getCurrentActivity().startActivity(intent);
    }

}
