/*
 * Runs the EsscSDK pay-code flow and follows the same pattern as the password activity. The URL is
 * the pay-code address, "?" and the "data" extra; the activity finishes right after starting the
 * SDK. onESSCResult stores the raw callback in the static onResult and hands EsscLibraryModule an
 * Intent, with the parsed actionType as result code or -1 when the callback is null.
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

/**
 * 付款码
 */
public class PaycodeActivity extends AppCompatActivity implements ESSCCallBack {

    public static EsscSDK instance = EsscSDK.getInstance();
    /**
     * Holds the last non-null callback; stays empty until one arrives.
     */
    public static String onResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //顶部标题栏颜色设置
        EsscSDK.getInstance().setTitleColor("#0298FC");
        super.onCreate(savedInstanceState);
        startSdk(Biap.getInstance().getPayCode()+"?"+getIntent().getStringExtra("data"));
    }

    public static String getOnResult() {
        return onResult;
    }

    public static void setOnResult(String onResult) {
        PaycodeActivity.onResult = onResult;
    }

    public void startSdk(String url){
        instance.startSdk(this,url,this);
        this.finish();
    }


    public void onResult(String callBack) {
        LogUtils.e("callback","签发回调"+callBack);
    }


    @Override
    public void onESSCResult(String callBack) {
        LogUtils.e("callback","独立服务回调"+callBack);
        Intent intent = new Intent(this,PaycodeActivity.class);
        int  resultCode;
        if (callBack!=null) {
            onResult = callBack;

            // Throws if actionType is missing or not numeric, and the module is then not called.
            resultCode = Integer.parseInt(JSONObject.parseObject(callBack).getString("actionType"));
            intent.putExtra("onSceneResult",callBack);
            intent.putExtra("success",true);

        }else {
            // This placeholder is never parsed, because the module checks the false "success" flag
            // first.
            JSONObject obj =new JSONObject();
            obj.put("busiSeq","失败");
            obj.put("sceneType","-1");
            intent.putExtra("onSceneResult",obj.toString());
            intent.putExtra("success",false);
            resultCode =-1;
        }
        EsscLibraryModule.instanceResult.onActivityResult(resultCode,intent);
    }
}
