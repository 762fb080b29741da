// Stand-in for the electronic social security card SDK (a sign-in service): it keeps the address
// and callback of the last start, where the host (the service, or a test) answers through them.
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class EsscSDK {
    private static final EsscSDK INSTANCE = new EsscSDK();

    private String url;
    private ESSCCallBack callBack;

    public static EsscSDK getInstance() {
        return INSTANCE;
    }

    /** The stand-in shows no title bar to colour. */
    public void setTitleColor(String titleColor) {
    }

    public void startSdk(Activity activity, String url, ESSCCallBack callBack) {
        this.url = url;
        this.callBack = callBack;
    }

    /** Closes the service's screens: the last start is over. */
    public void closeSDK() {
        url = null;
        callBack = null;
    }

    public String getUrl() {
        return url;
    }

    public ESSCCallBack getCallBack() {
        return callBack;
    }
}
