package kr.co.sysavan.pinkfongid;

import android.os.Bundle;

import androidx.appcompat.app.a_2;

public final class Utils$TempFailAcitivty extends a_2 {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(0);
        finish();
    }
}
