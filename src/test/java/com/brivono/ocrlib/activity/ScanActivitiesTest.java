/*
 * Robolectric tests of the ID card and bank card scan screens. ScanConfig.mode, a static reset
 * after each test, chooses which ID card side the screen accepts. Detecting the wrong side keeps
 * the screen scanning and shows a flip prompt. Detecting the right side finishes the screen with
 * the card and its images in the result. A further test finds the torch and back buttons as the
 * last two children of the window's decor view, and checks that they switch the camera flash and
 * close the screen.
 */
package com.brivono.ocrlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivono.ocrlib.impl.ScanConfig;
import com.sensetime.card.CardActivity;
import com.sensetime.card.CardScanner;
import com.sensetime.idcard.IDCard;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivitiesTest {

    @After
    public void resetMode() {
        // mode is static and lives for the whole JVM. Restoring the default of 1 keeps one test's
        // choice out of the next.
        ScanConfig.mode = 1;
    }

    private static ScanIDCardActivity idScreen(int mode) {
        ScanConfig.mode = mode;
        // Both extras are set true. They are the ones assertReturned expects back in the result,
        // as images.
        Intent intent = new Intent()
                .putExtra("com.sensetime.card.image", true)
                .putExtra("com.sensetime.card.rectifiedImage", true);
        return Robolectric.buildActivity(ScanIDCardActivity.class, intent).setup().get();
    }

    /** The scanner detects a card side. */
    private static void detect(ScanIDCardActivity screen, IDCard.Side side) {
        // The same 8x8 bitmap is passed as all three images. Its width is checked again after the
        // JPEG round trip.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        screen.onCardDetected(new IDCard(side, "张三"), bitmap, bitmap, bitmap);
        // Idling the main looper runs whatever the detection callback posted, such as the toast or
        // the finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertReturned(ScanIDCardActivity screen, IDCard.Side side) {
        assertTrue(screen.isFinishing());
        assertEquals(1, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(side, ((IDCard) result.getSerializableExtra("com.sensetime.card.scanResult")).getSide());
        byte[] jpeg = result.getByteArrayExtra("com.sensetime.card.image");
        // Decoding the returned bytes back to width 8 shows that the extra holds a readable image
        // of the detected bitmap.
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(result.hasExtra("com.sensetime.card.rectifiedImage"));
    }

    private static void assertKeptScanning(ScanIDCardActivity screen, String prompt) {
        assertFalse(screen.isFinishing());
        // isScanning still being true means the wrong side was ignored and scanning goes on.
        assertTrue(screen.isScanning());
        assertEquals(prompt, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frontModeReturnsOnlyTheFront() {
        ScanIDCardActivity screen = idScreen(1);
        detect(screen, IDCard.Side.BACK);
        // In mode 1 a back side is refused with the front-side prompt, and only a later front side
        // is returned.
        assertKeptScanning(screen, "请将身份证翻到正面");
        detect(screen, IDCard.Side.FRONT);
        assertReturned(screen, IDCard.Side.FRONT);
    }

    @Test
    public void backModeReturnsOnlyTheBack() {
        ScanIDCardActivity screen = idScreen(2);
        detect(screen, IDCard.Side.FRONT);
        // Mode 2 mirrors mode 1: the front is refused with the back-side prompt, and the back is
        // returned.
        assertKeptScanning(screen, "请将身份证翻到反面");
        detect(screen, IDCard.Side.BACK);
        assertReturned(screen, IDCard.Side.BACK);
    }

    private static ImageView button(Activity screen, int fromEnd) {
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // fromEnd counts from the last child: 1 is the torch button and 2 is the back button. This
        // relies on those two views being added to the decor view last.
        return (ImageView) decor.getChildAt(decor.getChildCount() - fromEnd);
    }

    private static String flashMode(CardActivity screen) throws Exception {
        // The camera is read from the scanner's private mCamera field by reflection, so its flash
        // mode can be checked.
        Field field = CardScanner.class.getDeclaredField("mCamera");
        field.setAccessible(true);
        return ((Camera) field.get(screen.getCardScanner())).getParameters().getFlashMode();
    }

    @Test
    public void torchAndBackButtons() throws Exception {
        // Both screen types are expected to place and handle these buttons the same way, so one
        // loop checks both.
        for (Class<? extends CardActivity> type : new Class[]{ScanBankCardActivity.class, ScanIDCardActivity.class}) {
            CardActivity screen = Robolectric.buildActivity(type).setup().get();
            ImageView torch = button(screen, 1);
            Drawable off = torch.getDrawable();
            torch.performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(screen));
            // assertNotSame compares identity: turning the torch on must swap in a different
            // drawable object.
            assertNotSame(off, torch.getDrawable());
            torch.performClick();
            assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(screen));
            button(screen, 2).performClick();
            assertTrue(screen.isFinishing());
        }
    }
}
