// Stand-in for Megvii's ID card scanner SDK (it drives the camera): a plain screen.
// A scan finishes it with RESULT_OK and the "idcardImg" (and, for the front, "portraitImg") JPEG bytes.
package com.megvii.idcardlib;

import android.app.Activity;

public class IDCardScanActivity extends Activity {
}
