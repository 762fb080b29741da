// Stand-in for the electronic social security card SDK's service addresses: they point at this machine.
package essclib.pingan.ai.request.biap;

public class Biap {
    private static final Biap INSTANCE = new Biap();
    private static final String HOST = "http://127.0.0.1:8080/essc/";

    public static Biap getInstance() {
        return INSTANCE;
    }

    public String getMainUrl() {
        return HOST + "main";
    }

    public String getPwdValidate() {
        return HOST + "pwdValidate";
    }

    public String getPayCode() {
        return HOST + "payCode";
    }
}
