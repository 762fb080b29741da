// Stand-in for Megvii's liveness SDK (it drives the camera and the face check): a plain screen.
// A run finishes it with RESULT_OK, the "result" JSON text, the "images" map and the "delta".
package com.megvii.livenesslib;

import android.app.Activity;

public class LivenessActivity extends Activity {
}
