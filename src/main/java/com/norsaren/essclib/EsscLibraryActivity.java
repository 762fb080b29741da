/*
 * Launches the EsscSDK main flow and passes its answer back to the React bridge. onCreate sets the
 * title colour and starts the SDK with the main URL plus "?" plus the "data" extra, then finishes
 * at once. When the SDK later calls onESSCResult, the result is packed into an Intent and handed
 * to EsscLibraryModule through its static instanceResult.
 */
package com.norsaren.essclib;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONObject;

import essclib.pingan.ai.request.biap.Biap;
import essclib.pingan.ai.request.biap.net.LogUtils;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscLibraryActivity extends AppCompatActivity implements ESSCCallBack {
    public static EsscSDK instance = EsscSDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EsscSDK.getInstance().setTitleColor("#0298FC");
        super.onCreate(savedInstanceState);
        startSdk(Biap.getInstance().getMainUrl()+"?"+getIntent().getStringExtra("data"));
    }
   public void startSdk(String userParams){
         instance.startSdk(this,userParams,this);
        // Finishing right away means the result arrives only through the ESSCCallBack methods,
        // never as an activity result.
        this.finish();
    }



    @Override
    public void onESSCResult(String string) {
        Intent intent = new Intent(this,EsscLibraryActivity.class);
        // Stays -1 for a null callback; otherwise it is the parsed actionType, e.g.
        // {"actionType":"3"} gives 3, while a non-numeric value throws NumberFormatException.
        int resultCode = -1;
        if (string!=null) {
            resultCode = Integer.parseInt(JSONObject.parseObject(string).getString("actionType"));
            intent.putExtra("onSceneResult",string);
            intent.putExtra("success",true);
        }else {
            intent.putExtra("success",false);
        }
        // Needs an EsscLibraryModule to have been constructed, since instanceResult is set only in
        // its constructor.
        EsscLibraryModule.instanceResult.onActivityResult(resultCode,intent);
    }

    public void onResult(String callBack) {
        LogUtils.e("callback","签发回调"+callBack);
    }


    public void onSceneResult(String sceneCallBack) {
        LogUtils.e("callback","独立服务回调"+sceneCallBack);
    }
}
