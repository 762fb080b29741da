// Stand-in for SenseTime's card OCR SDK: the scanner holds the camera while its screen is shown.
package com.sensetime.card;

import android.hardware.Camera;

public class CardScanner {
    private Camera mCamera;

    void open() {
        mCamera = Camera.open();
    }

    void release() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }
}
