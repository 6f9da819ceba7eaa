/*
 * Stand-in for the zxinglibrary camera scanner (a device): there is no camera here, so it says so
 * and returns RESULT_CANCELED. A scanner returns RESULT_OK with the decoded text under "result".
 */
package com.schaffer.zxinglibrary.decode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "No camera scanner on this device", Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }
}
