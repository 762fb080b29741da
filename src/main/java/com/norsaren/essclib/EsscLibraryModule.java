/*
 * React Native module, registered as "EsscLibrary", that starts the SDK activities and resolves a
 * JavaScript Promise with their result. Each start method stores its Promise in the single promise
 * field and launches an activity carrying the user parameters as "data". The activities report
 * back by calling onActivityResult on the static instanceResult. That call resolves the stored
 * promise with busiSeq, sceneType and success and then clears it, so a new start call replaces any
 * promise not yet resolved.
 */
package com.norsaren.essclib;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import hc.mhis.paic.com.essclibrary.EsscSDK;

public class EsscLibraryModule extends ReactContextBaseJavaModule{
    public static final int ONSCENCEPWD = 4;
    public EsscSDK instance = EsscSDK.getInstance();
    Promise promise;
    private Context reactContext;

    /**
     * Set to the most recently constructed module; every result from the SDK activities goes to
     * it.
     */
    static EsscLibraryModule instanceResult;

    public EsscLibraryModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        instanceResult = this;
    }

    @Override
    public String getName() {
        return "EsscLibrary";
    }



    /**
     * Starts from whatever activity is current in the React context.
     */
    @ReactMethod
    public void startEssclibrary(String userParams,Promise promise) {
        this.promise = promise;
        Intent intent = new Intent(getCurrentActivity(),EsscLibraryActivity.class);

        intent.putExtra("data",userParams);
        getCurrentActivity().startActivity(intent);
    }
    @ReactMethod
    public void startEsscScene(String userParams, int actionType, Promise promise) {
        this.promise = promise;
        // actionType 1 opens password validation and 2 opens the pay code; any other value starts
        // nothing, yet the promise is still stored.
        switch (actionType){
            case 1:
                Intent intent = new Intent(getCurrentActivity(),EsscPassWordActivity.class);
                intent.putExtra("data",userParams);
                getCurrentActivity().startActivity(intent);
                break;
            case 2:
                Intent intent2 = new Intent(getCurrentActivity(),PaycodeActivity.class);
                intent2.putExtra("data",userParams);
                getCurrentActivity().startActivity(intent2);
                break;
        }
    }


    /**
     * requestCode is the actionType parsed by the calling activity, or -1. Success needs a
     * non-null intent, a code other than 111 and a true "success" extra; the SDK actionType is
     * then returned as sceneType. A parse exception is printed and leaves the map without a
     * success key.
     */
    public void onActivityResult(int requestCode,Intent intent){
        WritableMap map = Arguments.createMap();
        try {
            if(intent!=null&&requestCode!=111&&intent.getBooleanExtra("success",false)){
                JSONObject obj = JSONObject.parseObject(intent.getStringExtra("onSceneResult"));
                     String busiSeq = obj.getString("busiSeq"); //流水号
                     String sceneType = obj.getString("actionType") ;
                map.putString("busiSeq",busiSeq);
                map.putString("sceneType",sceneType);
                map.putBoolean("success",true);
            }else {
                map.putBoolean("success",false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs once per stored promise; a result that arrives after clearing is ignored, including
        // its SDK close. Example: code 111 resolves with success false, then both activities' SDK
        // handles are closed.
        if(promise!=null){
            promise.resolve(map);

            promise = null;
            if (requestCode == 111){
                EsscPassWordActivity.instance.closeSDK();
                PaycodeActivity.instance.closeSDK();
            }
            if (requestCode == 9){
                EsscPassWordActivity.instance.closeSDK();
                PaycodeActivity.instance.closeSDK();
            }
        }
    }

}
