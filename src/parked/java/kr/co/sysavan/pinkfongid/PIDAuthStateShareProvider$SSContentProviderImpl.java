package kr.co.sysavan.pinkfongid;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import core.LazyValue;

import coroutines.CoroutineLauncher;

import kr.co.sysavan.sscore.GameContext;

import pid.AuthManager;
import pid.AuthStateStore;
import pid.a_2;

import text.Texts;

import util.Preconditions;

public final class PIDAuthStateShareProvider$SSContentProviderImpl extends ContentProvider {
    public final boolean isCallerAllowed() {
        PackageManager packageManager;
        Context context = getContext();
        String nameForUid = (context == null || (packageManager = context.getPackageManager()) == null) ? null : packageManager.getNameForUid(Binder.getCallingUid());
        if (nameForUid != null) {
            return AuthStateStore.isTrustedPackage(nameForUid);
        }
        return false;
    }

    @Override
    public final int delete(Uri uri, String str, String[] strArr) {
        Preconditions.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        Preconditions.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Preconditions.checkNotNullParameter(uri, "uri");
        if (!isCallerAllowed()) {
            return null;
        }
        String path = uri.getPath();
        String strL = path != null ? Texts.substringAfterLast(path, '/') : null;
        if (strL == null) {
            strL = "";
        }
        if (Preconditions.areEqual(strL, "keyvalue_v1") && contentValues != null) {
            AuthStateStore.saveValues(contentValues, false);
        }
        if (AuthManager.currentState != null) {
            CoroutineLauncher.launch(AuthManager.scope, null, new a_2(null), 3);
        }
        return uri;
    }

    @Override
    public final boolean onCreate() {
        Application application = GameContext.application;
        Context context = getContext();
        Preconditions.checkNotNull(context);
        GameContext.initialize(context);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        Preconditions.checkNotNullParameter(uri, "uri");
        if (!isCallerAllowed()) {
            return null;
        }
        Context context = getContext();
        String strH = "";
        if (context != null) {
            LazyValue holder = AuthStateStore.holder;
            String packageName = context.getPackageName();
            Preconditions.checkNotNullExpressionValue(packageName, "it.packageName");
            strH = AuthStateStore.authorityFor(packageName);
            if (strH == null) {
                strH = "";
            }
        }
        // Only the key-value path under this app's own authority is served.
        int match = -1;
        if (Texts.sameText(strH, uri.getAuthority())) {
            String segment = "";
            String path = uri.getPath();
            if (path != null) {
                String strL = Texts.substringAfterLast(path, '/');
                if (strL != null) {
                    segment = strL;
                }
            }
            if (Texts.matchesText(segment, "keyvalue_v1")) {
                match = 1;
            }
        }
        if (match != 1) {
            return null;
        }
        MatrixCursor matrixCursor = new MatrixCursor(AuthStateStore.COLUMNS);
        ContentValues contentValuesF = AuthStateStore.loadValues();
        for (String next : contentValuesF.keySet()) {
            matrixCursor.addRow(new Object[]{next, contentValuesF.get(next)});
        }
        return matrixCursor;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        Preconditions.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
