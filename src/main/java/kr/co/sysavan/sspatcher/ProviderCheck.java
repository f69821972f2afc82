/*
 * Reports whether test mode is on by passing the non-null Context to
 * SSInterProcessDataProvider.isTestMode.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class ProviderCheck {
    public static final boolean isTestMode(Context c) {
        Intrinsics.checkNotNullParameter(c, "c");
        return SSInterProcessDataProvider.INSTANCE.isTestMode(c);
    }
}
