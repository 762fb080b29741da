/*
 * Robolectric tests of SecureModule as the bridge sees it, with Host starting the package against
 * a resumed activity. They check that the secure window flag is set and cleared on the current
 * activity, and that both calls are rejected when no activity is current. They also check that a
 * proxy set through system properties is reported. Finally, the update check reads a version row
 * through a local test server and shows a dialog for version 3 but none for version 1.
 */
package cn.com.norsaren.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.WindowManager;

import com.facebook.react.Host;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import cn.com.norsaren.secure.utils.AppHelper;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.elvilin.url2sql.TestServer;
import net.elvilin.url2sql.utils.JarUtils;
import net.elvilin.url2sql.utils.JdbcUtils;

import org.eclipse.jetty.server.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SecurePackageTest {
    private Activity host;
    private SecureModule module;
    /**
     * Set by the promise callbacks in proxyIsSeen. It is a Boolean, so a missing resolve surfaces
     * as a NullPointerException when assertFalse unboxes it.
     */
    private Boolean resolved;

    @Before
    public void startBridge() {
        host = Robolectric.setupActivity(Activity.class);
        // Host resumes the context with host as the current activity, which lets the module reach
        // its window. AppSecure is the name the module reports.
        module = (SecureModule) Host.modules(new SecurePackage(), host).get("AppSecure");
    }

    @Test
    public void secureFlagOnTheCurrentWindow() {
        List<String> answers = new ArrayList<>();
        // Host.promise fails the test on any rejection, so reaching the asserts means the call
        // resolved.
        module.setSecure(Host.promise(value -> answers.add("set")));
        // FLAG_SECURE is one bit of the flags word, so it is checked by masking rather than by
        // equality.
        assertTrue((host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        module.clearSecure(Host.promise(value -> answers.add("cleared")));
        assertEquals(0, host.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(Arrays.asList("set", "cleared"), answers);

        // In the background no activity is current: both calls are refused.
        SecureModule background = (SecureModule) new SecurePackage()
                .createNativeModules(new ReactApplicationContext(host)).get(0);
        // This context is never resumed, so the module finds no current activity. This promise
        // records the rejection code instead of failing the test.
        Promise refused = new Promise() {
            @Override
            public void resolve(Object value) {
                answers.add("resolved");
            }

            @Override
            public void reject(String code, String message) {
                answers.add(code);
            }
        };
        background.setSecure(refused);
        background.clearSecure(refused);
        // Both rejections carry the same code and arrive in call order, after the two earlier
        // resolves.
        assertEquals(Arrays.asList("set", "cleared", "E_ACTIVITY_DOES_NOT_EXIST", "E_ACTIVITY_DOES_NOT_EXIST"), answers);
    }

    @Test
    public void proxyIsSeen() {
        // With no proxy properties set, the module reports false.
        module.isWifiProxy(Host.promise(value -> resolved = (Boolean) value));
        assertFalse(resolved);
        module.setProxy("127.0.0.1", "8888");
        // The finally block clears the JVM-wide http.proxyHost and http.proxyPort properties, so
        // this proxy does not carry into other tests.
        try {
            module.isWifiProxy(Host.promise(value -> resolved = (Boolean) value));
            assertTrue(resolved);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Puts the server's version of this app in the table, then runs the update check against it. */
    private void updateCheck(int serverVersion) throws Exception {
        // The schema is loaded from the jar first. replace into overwrites an existing row with
        // the same key instead of failing, so each call leaves one row holding this serverVersion.
        try (Connection conn = JdbcUtils.getConnection(); Statement st = conn.createStatement();
             PreparedStatement ps = conn.prepareStatement("replace into app_update values(?,?,?,?)")) {
            st.execute(JarUtils.readResourceFromJar(SecureModule.class, "/schema.sql"));
            // The four values are the app's package, the server version, the message the dialog
            // shows and the address the positive button opens.
            ps.setString(1, "cn.com.norsaren.tczhrs");
            ps.setInt(2, serverVersion);
            ps.setString(3, "修复了问题");
            ps.setString(4, "http://127.0.0.1/app.apk");
            ps.execute();
        }
        // baseUrl is static, so it is pointed at this server's address before the check and keeps
        // that value afterwards.
        Server server = TestServer.start();
        try {
            AppHelper.baseUrl = TestServer.baseUrl(server);
            // The dialog assertions run after updateCheck returns, so the check must have finished
            // its request before the server stops.
            module.appUpdateVersion();
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        updateCheck(3);
        // Robolectric keeps the latest shown AlertDialog, and its message must equal the row's
        // message column.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复了问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs anything the click posted, before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The row's address becomes the data of the intent the button starts.
        assertEquals("http://127.0.0.1/app.apk", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        updateCheck(1);
        // With version 1 in the row, no dialog is shown at all, so Robolectric's latest dialog is
        // null.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
