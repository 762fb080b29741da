/*
 * Gives React Native JavaScript, under the name AppSecure, calls that toggle screenshot blocking
 * (FLAG_SECURE) on the current activity window, report or set an HTTP proxy, end the process when
 * a debugger is attached, and start an UpdateApp check. The proxy calls share state through the
 * JVM properties http.proxyHost and http.proxyPort, so setProxy changes what isWifiProxy reports
 * afterwards.
 */
package cn.com.norsaren.secure;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SecureModule extends ReactContextBaseJavaModule {


    Promise promise;


    static SecureModule instance;

    private Context context;

    @Override
    public String getName() {
        return "AppSecure";
    }

    public SecureModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
        // The static field holds whichever module was constructed last.
        instance = this;
    }

    @ReactMethod
    public void setSecure(final Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
            return;
        }
        // Window flags must be changed on the UI thread, so the promise is resolved only after the
        // flag has been set there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
                promise.resolve(null);
            }
        });
    }

    @ReactMethod
    public void clearSecure(final Promise promise) {
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_SECURE
                );
                promise.resolve(null);
            }
        });
    }

    @ReactMethod
    public void isWifiProxy(Promise promise) {
        promise.resolve(checkWifiProxy());
    }

    public boolean checkWifiProxy() {
        String proxyAddress;
        int proxyPort;
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            proxyAddress = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            proxyPort = Integer.parseInt(portStr != null ? portStr : "-1");
        } else {
            proxyAddress = android.net.Proxy.getHost(context);
            proxyPort = android.net.Proxy.getPort(context);
        }
        // A proxy is reported only when the host is non-empty and the port is not -1.
        if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
            result = true;
        }
        return result;
    }

    @ReactMethod
    public void setProxy(String host, String port) {
        System.setProperty("http.proxyHost", host);
        System.setProperty("http.proxyPort", port);

    }

    /**
     * 监测 debugger
     */
    @ReactMethod
    public void verifyDebugger() {
        // The check runs only when JavaScript calls this method, and the process is killed at
        // once, with no promise to settle.
        if (Debug.isDebuggerConnected()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @ReactMethod
    public void  appUpdateVersion() {
        // getCurrentActivity may return null, in which case UpdateApp.update fails inside its own
        // try block and only prints the stack trace.
        new UpdateApp().update(getCurrentActivity());
    }

}
