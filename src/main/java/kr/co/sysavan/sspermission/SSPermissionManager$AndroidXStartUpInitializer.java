/*
 * androidx.startup initializer that names the core startup initializer as its only dependency, so
 * core runs first, and returns the SSPermissionManager singleton as its result.
 */
package kr.co.sysavan.sspermission;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kr.co.sysavan.sscore.SSCore$AndroidXStartUpInitializer;

import androidx.startup.Initializer;

public final class SSPermissionManager$AndroidXStartUpInitializer implements Initializer {

    @Override // androidx.startup.Initializer
    public final List dependencies() {
        return CollectionsKt.listOf(SSCore$AndroidXStartUpInitializer.class);
    }

    @Override // androidx.startup.Initializer
    public final Object create(Context context) {
        return SSPermissionManager.INSTANCE;
    }
}
