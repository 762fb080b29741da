/*
 * Robolectric test of BaseDialog through a subclass that builds its layout in onCreate and records
 * which of its handlers run. It checks the message text, the default button texts and that
 * setButtonsVisible switches each button on its own. It also checks that OK, Cancel and the back
 * key reach the overridden handlers while the dialog stays open.
 */
package com.brivono.facelib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /** The library's caller: a dialog built with initLayout. */
    static class AskDialog extends BaseDialog {
        /**
         * Records handler calls in order, so one string comparison checks both which handlers ran
         * and their sequence.
         */
        final StringBuilder calls = new StringBuilder();

        AskDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The views the test reads are built by initLayout. The message and the button
            // visibility are set after it.
            initLayout();
            setMessage("继续吗");
            setButtonsVisible(true, false);
        }

        @Override
        protected void onOkClick() {
            calls.append("ok ");
        }

        @Override
        protected void onCancelClick() {
            calls.append("cancel ");
        }

        @Override
        public void onBackPressed() {
            calls.append("back");
        }
    }

    @Test
    public void showsMessageAndButtonsAndReachesItsHandlers() {
        AskDialog dialog = new AskDialog(Robolectric.setupActivity(Activity.class));
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals("继续吗", dialog.messageView.getText().toString());
        // Neither button text is set by the subclass, so these are the library's defaults.
        assertEquals("确定", dialog.okButton.getText().toString());
        assertEquals("取消", dialog.cancelButton.getText().toString());
        assertEquals(View.VISIBLE, dialog.buttonLayout.getVisibility());
        // setButtonsVisible(true, false) keeps the button row visible and hides only Cancel.
        assertEquals(View.GONE, dialog.cancelButton.getVisibility());

        dialog.setButtonsVisible(false, true);
        assertEquals(View.GONE, dialog.okButton.getVisibility());
        assertEquals(View.VISIBLE, dialog.cancelButton.getVisibility());

        dialog.okButton.performClick();
        dialog.cancelButton.performClick();
        // The back key reaches the overridden onBackPressed, which only records the call, so the
        // dialog is still showing afterwards.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("ok cancel back", dialog.calls.toString());
        assertTrue(dialog.isShowing());
    }
}
