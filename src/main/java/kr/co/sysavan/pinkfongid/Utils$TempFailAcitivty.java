/*
 * Finishes as soon as it is created and reports RESULT_CANCELED, with no data, to whichever
 * activity started it for a result.
 */
package kr.co.sysavan.pinkfongid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public final class Utils$TempFailAcitivty extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
