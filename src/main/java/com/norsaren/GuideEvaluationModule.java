/*
 * Opens the store page for this app from JavaScript through a React Native native module
 * registered as "GuideEvaluation". getGuideEvluation reads the device brand from Build.BRAND and
 * the app's package name, maps the brand to a store package, and passes both to toAppStore.
 * Unlisted brands pass an empty store name, so toAppStore asks getMarketName to choose an
 * installed store that declares the APP_MARKET category. Problems are shown to the user through
 * alert, which starts an AlertActivity over the current activity.
 */
package com.norsaren;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.norsaren.util.AlertActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideEvaluationModule extends ReactContextBaseJavaModule {

    /**
     * Kept from the constructor, though the methods below read the context through
     * getReactApplicationContext() instead.
     */
    private final ReactApplicationContext reactContext;

    public GuideEvaluationModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;

    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name, for example as
        // NativeModules.GuideEvaluation.
        return "GuideEvaluation";
    }


    @ReactMethod
    public void sampleMethod(String stringArgument, int numberArgument, Callback callback) {
        // Replies once through the callback with both arguments joined into one string.
        callback.invoke("Received numberArgument: " + numberArgument + " stringArgument: " + stringArgument);
    }

    @ReactMethod
    public void getGuideEvluation() {
        String phoneBrand = Build.BRAND;
        String packageName = getPackageName(getReactApplicationContext());
        // getPackageName returns null when its lookup throws, so a failed lookup or a missing
        // brand ends here with an alert and no store is opened.
        if ("" == packageName || null ==packageName || "" == phoneBrand || null == phoneBrand){
            alert("包名或者型号错误");
        }else {
            // The String switch compares exactly, with case, which is why one brand can appear
            // twice under different spellings that map to the same store.
            switch (phoneBrand) {
                case "Huawei":
                    toAppStore(packageName, "com.huawei.appmarket");
                    break;
                case "HUAWEI":
                    toAppStore(packageName, "com.huawei.appmarket");
                    break;
                case "xiaomi":
                    toAppStore(packageName, "com.xiaomi.market");
                    break;
                case "Xiaomi":
                    toAppStore(packageName, "com.xiaomi.market");
                    break;
                case "OPPO":
                    toAppStore(packageName, "com.oppo.market");
                    break;
                case "vivo":
                    toAppStore(packageName, "com.bbk.appstore");
                    break;
                case "Honor":
                    toAppStore(packageName, "com.huawei.appmarket");
                    break;
                case "Meizu":
                    toAppStore(packageName, "com.meizu.mstore");
                    break;
                case "samsung":
                    toAppStore(packageName, "com.sec.android.app.samsungapps");
                    break;
                case "ZTE":
                    toAppStore(packageName, "zte.com.market");
                    break;
                case "Lenovo":
                    toAppStore(packageName, "com.lenovo.leos.appstore");
                    break;
                default:
                    // An empty store name tells toAppStore to find an installed store through
                    // getMarketName.
                    toAppStore(packageName, "");
                    break;
            }
        }
    }

    public void toAppStore(String appPackname, String appStoreName) {
        try {

            if("".equals(appStoreName) ||"" == appStoreName){
                appStoreName = getMarketName();
            }

            if("".equals(appStoreName) ||"" == appStoreName ){
                alert("未能找到有效的应用商店");
            }else {
                Uri uri = Uri.parse("market://details?id=" + appPackname);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(appStoreName);
                // The flag lets the store's activity start in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getCurrentActivity().startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the package of each activity that answers ACTION_MAIN with the APP_MARKET category
     * and skips empty names. It returns "" if reading an entry throws.
     */
    public String getMarketName() {
        List<String> pkgs = new ArrayList<>();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory("android.intent.category.APP_MARKET");
        List<ResolveInfo> infos = getReactApplicationContext().getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.size() == 0) {
            alert("未能找到有效的应用商店列表");
        }
        for (int i = 0; i < infos.size(); i++) {
            String pkgName = "";
            try {
                pkgName = infos.get(i).activityInfo.packageName;
            } catch (Exception e) {
                return "";
            }
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            pkgs.add(pkgName);
        }
        if(pkgs.size() < 1){
            alert("获取应用商店失败");
        }

        // Two specific store packages win if either is installed. Otherwise the first package the
        // resolver listed is used.
        if (pkgs.contains("com.tencent.android.qqdownloader")) {
            return "com.tencent.android.qqdownloader";
        } else if (pkgs.contains("com.qihoo.appstore")) {
            return "com.qihoo.appstore";
        } else {
            return pkgs.get(0);
        }
    }


    //定义警告Alert
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void alert(String info) {
        // A new AlertActivity is created for each message and shown over the current React
        // activity.
        AlertActivity alert = new AlertActivity();
        alert.startAlert(info, getCurrentActivity());
    }


    // Returns the app's package name, used as the market details id
    public synchronized static String getPackageName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }



}
