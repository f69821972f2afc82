/*
 * Shares key-value auth state with other packages through a content provider. Queries and inserts
 * first map the calling uid to a package name and return null unless AuthStateStore reports that
 * package as trusted. A query answers only the keyvalue_v1 path under this app's own authority,
 * with one cursor row per stored key and value. An insert saves the given values when the last
 * path segment is keyvalue_v1. Then, if AuthManager holds a current state, it launches a
 * SiblingStateReloadTask on AuthManager's scope. Update and delete change nothing and report zero
 * rows.
 */
package kr.co.sysavan.pinkfongid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import kr.co.sysavan.sscore.GameContext;

import pid.AuthManager;
import pid.AuthStateStore;
import pid.SiblingStateReloadTask;


public final class PIDAuthStateShareProvider$SSContentProviderImpl extends ContentProvider {
    public final boolean isCallerAllowed() {
        PackageManager packageManager;
        Context context = getContext();
        // Binder.getCallingUid gives the uid of the process making this IPC call. If there is no
        // context or package manager, the name stays null and the caller is refused.
        String nameForUid = (context == null || (packageManager = context.getPackageManager()) == null) ? null : packageManager.getNameForUid(Binder.getCallingUid());
        if (nameForUid != null) {
            return AuthStateStore.isTrustedPackage(nameForUid);
        }
        return false;
    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (!isCallerAllowed()) {
            return null;
        }
        String path = uri.getPath();
        // This takes the last path segment: the path /a/keyvalue_v1 gives keyvalue_v1, and a path
        // with no slash is kept whole. Unlike query, this check is case-sensitive and does not
        // look at the authority.
        String segment = path != null ? StringsKt.substringAfterLast(path, '/', path) : null;
        if (segment == null) {
            segment = "";
        }
        if (Intrinsics.areEqual(segment, "keyvalue_v1") && contentValues != null) {
            AuthStateStore.saveValues(contentValues, false);
        }
        // The reload starts on any allowed insert while a current state exists, whether or not the
        // path matched and values were saved.
        if (AuthManager.currentState != null) {
            BuildersKt.launch(AuthManager.scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SiblingStateReloadTask(null));
        }
        // The call returns the request uri itself, not a new row uri.
        return uri;
    }

    @Override
    public final boolean onCreate() {
        Context context = getContext();
        // Android creates providers before it calls the Application's onCreate, so GameContext is
        // set up here before any query or insert reaches it.
        Intrinsics.checkNotNull(context);
        GameContext.initialize(context);
        return true;
    }

    @Override
    public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        if (!isCallerAllowed()) {
            return null;
        }
        Context context = getContext();
        String authority = "";
        if (context != null) {
            String packageName = context.getPackageName();
            Intrinsics.checkNotNullExpressionValue(packageName, "it.packageName");
            authority = AuthStateStore.authorityFor(packageName);
            if (authority == null) {
                authority = "";
            }
        }
        // Only the key-value path under this app's own authority is served.
        int match = -1;
        // The authority comparison ignores case, and so does the segment check below, so
        // /KEYVALUE_V1 under the same authority also matches. Queries to any other authority or
        // path get null.
        if (StringsKt.equals(authority, uri.getAuthority(), true)) {
            String segment = "";
            String path = uri.getPath();
            if (path != null) {
                String lastSegment = StringsKt.substringAfterLast(path, '/', path);
                if (lastSegment != null) {
                    segment = lastSegment;
                }
            }
            if (StringsKt.equals(segment, "keyvalue_v1", true)) {
                match = 1;
            }
        }
        if (match != 1) {
            return null;
        }
        // MatrixCursor.addRow needs one value per column name, so each key-then-value row assumes
        // COLUMNS names two columns. An empty store gives an empty cursor.
        MatrixCursor matrixCursor = new MatrixCursor(AuthStateStore.COLUMNS);
        ContentValues values = AuthStateStore.loadValues();
        for (String key : values.keySet()) {
            matrixCursor.addRow(new Object[]{key, values.get(key)});
        }
        return matrixCursor;
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        return 0;
    }
}
