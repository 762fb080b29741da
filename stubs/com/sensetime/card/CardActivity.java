// Stand-in for SenseTime's card OCR SDK: the scan screen. Its scanner opens the camera when the
// screen resumes and releases it when the screen pauses; recognised cards are the device's part.
package com.sensetime.card;

import android.app.Activity;

public abstract class CardActivity extends Activity {
    private final CardScanner cardScanner = new CardScanner();
    private boolean scanning = true;

    @Override
    protected void onResume() {
        super.onResume();
        cardScanner.open();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cardScanner.release();
    }

    public CardScanner getCardScanner() {
        return cardScanner;
    }

    public void pauseScanning() {
        scanning = false;
    }

    public void resumeScanning() {
        scanning = true;
    }

    public boolean isScanning() {
        return scanning;
    }
}
