/*
 * Relay activity that opens the ID card scanner for one side and passes the scanner's result to
 * MegIDCardModule's static instance, then finishes. Callers start it with a side code in the
 * intent extras. onCreate uses that code as the request code and, offset from the front code, as
 * the scanner's side value. onActivityResult then routes the result by the same code.
 */
package com.megvii;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.megvii.idcardlib.IDCardScanActivity;

public class MegIDCardActivity extends AppCompatActivity {

    /**
     * The request codes also pick the side: 100 becomes side 0 and 101 becomes side 1 in onCreate.
     */
    private static final String INTENT_KEY = "INTENT_KEY";
    private static final int REQUEST_CODE_FRONT = 100;
    private static final int REQUEST_CODE_BACK = 101;


    /**
     * Started with plain startActivity; the scan outcome reaches JS through the module instance,
     * not through a result to the caller.
     */
    public static void startActivityForFront(Activity activity){
        Intent intent = new Intent(activity, MegIDCardActivity.class);
        intent.putExtra(INTENT_KEY, REQUEST_CODE_FRONT);
        activity.startActivity(intent);
    }

    public static void startActivityForBack(Activity activity){
        Intent intent = new Intent(activity, MegIDCardActivity.class);
        intent.putExtra(INTENT_KEY, REQUEST_CODE_BACK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated trampoline waits for the scan screen it already started.
        if (savedInstanceState != null) return;
        // A missing extra defaults to the front code. Example: the back code gives side 101 - 100
        // = 1.
        int requestCode = getIntent().getIntExtra(INTENT_KEY, REQUEST_CODE_FRONT);
        Intent intent=new Intent(this, IDCardScanActivity.class);
        intent.putExtra("side", requestCode - REQUEST_CODE_FRONT); // 0正面、1反面
        intent.putExtra("isvertical", true);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An unknown request code triggers no callback, but the activity still finishes below.
        switch (requestCode) {
            case REQUEST_CODE_FRONT:
                MegIDCardModule.instance.onActivityResultForFront(resultCode, data);
                break;
            case REQUEST_CODE_BACK:
                MegIDCardModule.instance.onActivityResultForBack(resultCode, data);
                break;
        }
        finish();
    }
}
