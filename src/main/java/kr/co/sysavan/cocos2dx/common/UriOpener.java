package kr.co.sysavan.cocos2dx.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kr.co.sysavan.sscore.GameContext;

/** Opens a web page of the studio (terms, privacy, licences) in the device's browser, over the game. */
public final class UriOpener {
    private UriOpener() {
    }

    /** Bit 1 of the mask (as in Kotlin's default arguments) leaves the context to the application's. */
    public static void openUri(Uri uri, Context context, boolean unused, int mask) {
        // A null context also falls back to the application. NEW_TASK is required to start an
        // activity from a non-activity context.
        if ((mask & 2) != 0 || context == null) {
            context = GameContext.getApplication();
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
