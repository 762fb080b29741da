/*
 * Relay activity that forwards the flag string from its own intent to the liveness screen and
 * starts it for a result. It hands that result to MegliveModule's static instance and then
 * finishes.
 */
package com.megvii;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.megvii.livenesslib.LivenessActivity;

public class MegliveActivity extends Activity {

    private static final int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated trampoline waits for the liveness screen it already started.
        if (savedInstanceState != null) return;
        // Assumes the intent carries an extras bundle; MegliveModule.detecting always supplies one
        // containing flag.
        String flag = getIntent().getExtras().getString("flag");
        Bundle mBundle = new Bundle();
        mBundle.putString("flag", flag);
        Intent intent = new Intent();
        intent.setClass(this, LivenessActivity.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other request code are ignored, and the activity then stays open.
        switch(requestCode) {
            case REQUEST_CODE:
                MegliveModule.instance.onActivityResult(resultCode, data);
                finish();
                break;
        }
    }
}
