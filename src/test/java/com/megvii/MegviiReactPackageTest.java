/*
 * Robolectric tests of the package's liveness and ID card bridge modules. Each call starts a
 * trampoline activity, which starts the scan screen for a result. The tests build the trampoline
 * from the started intent, hand it a chosen result, and read the map resolved into the shared
 * promise. They cover images written to files on success, the failure, cancel and bad-JSON
 * branches of liveness, and front, back and cancelled card scans.
 */
package com.megvii;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.react.Host;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.livenesslib.LivenessActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MegviiReactPackageTest {
    private Activity host;
    private MegliveModule meglive;
    private MegIDCardModule idCard;
    /**
     * Overwritten on each resolve. The helpers return it right after receiveResult, so the module
     * must resolve during that call; otherwise the previous step's map comes back.
     */
    private WritableMap resolved;
    /**
     * One promise serves every call, and any rejection fails the test through Host.promise.
     */
    private final Promise promise = Host.promise(value -> resolved = (WritableMap) value);

    @Before
    public void startBridge() {
        host = Robolectric.setupActivity(Activity.class);
        // Modules are looked up by the names they report to the bridge.
        Map<String, NativeModule> modules = Host.modules(new MegviiReactPackage(), host);
        meglive = (MegliveModule) modules.get("Meglive");
        idCard = (MegIDCardModule) modules.get("MegIDCard");
    }

    /** Runs Meglive.detecting through MegliveActivity, whose liveness screen answers with data. */
    private WritableMap liveness(int resultCode, Intent data) {
        meglive.detecting("f1", promise);
        // The module does not launch the liveness screen itself. It starts the trampoline, which
        // is read back here as the next started activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        // Running setup on the trampoline built from that intent makes it start the liveness
        // screen for a result.
        MegliveActivity trampoline = Robolectric.buildActivity(MegliveActivity.class, started).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(LivenessActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The flag passed to detecting reaches the liveness screen as its flag extra.
        assertEquals("f1", scan.intent.getStringExtra("flag"));
        // Delivers resultCode and data to the trampoline as the liveness screen's answer, after
        // which the trampoline must finish.
        shadowOf(trampoline).receiveResult(scan.intent, resultCode, data);
        assertTrue(trampoline.isFinishing());
        return resolved;
    }

    private static Intent livenessResult(String json, HashMap<String, byte[]> images) {
        // A liveness answer holds a JSON string, a map of image bytes by name and a delta string.
        // images may be null.
        return new Intent().putExtra("result", json).putExtra("images", images).putExtra("delta", "d1");
    }

    @Test
    public void detectingWritesImagesAndResolves() throws Exception {
        HashMap<String, byte[]> images = new HashMap<>();
        images.put("image_best", new byte[]{1, 2});
        images.put("image_env", new byte[]{3});
        WritableMap map = liveness(Activity.RESULT_OK,
                livenessResult("{\"resultcode\":" + R.string.verify_success + ",\"result\":\"ok\"}", images));
        assertEquals("success", map.getString("status"));
        assertEquals("ok", map.getString("result"));
        assertEquals("d1", map.getString("delta"));
        assertTrue(map.getBoolean("success"));
        // Image paths come back with a seven-character prefix that substring(7) drops. Each file
        // then holds exactly the bytes given under that name.
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(new File(map.getString("image_best").substring(7)).toPath()));
        assertArrayEquals(new byte[]{3}, Files.readAllBytes(new File(map.getString("image_env").substring(7)).toPath()));
    }

    @Test
    public void detectingBranches() {
        WritableMap noImages = liveness(Activity.RESULT_OK, livenessResult("{\"resultcode\":1,\"result\":\"眨眼\"}", null));
        assertEquals("failure", noImages.getString("status"));
        // The failure branch joins the screen's result text and a retry hint with a slash, and
        // writes no success key.
        assertEquals("眨眼/按提示重新操作", noImages.getString("result"));
        assertFalse(noImages.hasKey("success"));

        WritableMap failed = liveness(Activity.RESULT_CANCELED, null);
        // A cancelled screen writes success as false with a fixed message instead of using the
        // JSON.
        assertFalse(failed.getBoolean("success"));
        assertEquals("无效认证/请根据提示操作", failed.getString("result"));

        // A JSON array where an object is expected takes the exception branch, which gives failure
        // status and a fixed message.
        WritableMap badJson = liveness(Activity.RESULT_OK, livenessResult("[1]", null));
        assertEquals("failure", badJson.getString("status"));
        assertEquals("发生异常/请重试", badJson.getString("result"));
    }

    /** Runs a MegIDCard scan through MegIDCardActivity, whose scan screen answers with data. */
    private WritableMap scan(boolean front, int resultCode, Intent data) {
        if (front) {
            idCard.scanningFont(promise);
        } else {
            idCard.scanningBack(promise);
        }
        Intent started = shadowOf(host).getNextStartedActivity();
        MegIDCardActivity trampoline = Robolectric.buildActivity(MegIDCardActivity.class, started).setup().get();
        ShadowActivity.IntentForResult scan = shadowOf(trampoline).getNextStartedActivityForResult();
        assertEquals(IDCardScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The side extra is 0 for front and 1 for back. With -1 as the default, a missing extra
        // would fail both cases.
        assertEquals(front ? 0 : 1, scan.intent.getIntExtra("side", -1));
        shadowOf(trampoline).receiveResult(scan.intent, resultCode, data);
        assertTrue(trampoline.isFinishing());
        return resolved;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encodes an 8x8 bitmap as JPEG at quality 90, for use as the card and portrait image
        // bytes of a scan answer.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void scanningFrontAndBackWritePngs() {
        WritableMap front = scan(true, Activity.RESULT_OK,
                new Intent().putExtra("idcardImg", jpeg()).putExtra("portraitImg", jpeg()));
        assertTrue(front.getBoolean("success"));
        // A front scan writes the card image to idCardFront.png and the portrait to a separate
        // avatar file, and both files must be non-empty.
        assertTrue(front.getString("img").endsWith("/idCardFront.png"));
        assertTrue(new File(front.getString("img").substring(7)).length() > 0);
        assertTrue(new File(front.getString("avatar").substring(7)).length() > 0);

        // A back scan gets no portrait image and still succeeds, writing idCardBack.png.
        WritableMap back = scan(false, Activity.RESULT_OK, new Intent().putExtra("idcardImg", jpeg()));
        assertTrue(back.getBoolean("success"));
        assertTrue(new File(back.getString("img").substring(7)).getName().equals("idCardBack.png"));
    }

    @Test
    public void cancelledScanFails() {
        WritableMap front = scan(true, Activity.RESULT_CANCELED, null);
        assertFalse(front.getBoolean("success"));
        // Cancelling either side resolves with success as false. The front case is also checked
        // for its fixed failure message.
        assertEquals("扫描失败", front.getString("result"));
        assertFalse(scan(false, Activity.RESULT_CANCELED, null).getBoolean("success"));
    }
}
