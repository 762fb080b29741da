// Stand-in for the electronic social security card SDK: how the service answers.
package hc.mhis.paic.com.essclibrary.listener;

public interface ESSCCallBack {
    void onESSCResult(String result);
}
