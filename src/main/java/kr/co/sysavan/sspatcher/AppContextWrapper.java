/*
 * Keeps one process-wide base Context and builds ContextWrapper objects that delegate to it. The
 * base is the application context of whatever non-wrapper Context is passed to attach or
 * refreshContextWrappers. One of those must run before any wrapper is constructed, because the
 * constructor throws UninitializedPropertyAccessException while the base is unset.
 * refreshContextWrappers replaces the base, reattaches every wrapper still held in the weak
 * registry, then empties the registry. getSharedInstance builds a single shared wrapper lazily on
 * its first call.
 */
package kr.co.sysavan.sspatcher;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class AppContextWrapper extends ContextWrapper {

    public static final Companion Companion = new Companion();
    /**
     * Second name for the same Companion object, not a separate instance.
     */
    public static final Companion INSTANCE = Companion;
    /**
     * Weak keys let a wrapper be collected once nothing else holds it; the map also serves as the
     * lock shared by base changes and construction.
     */
    private static final WeakHashMap<AppContextWrapper, Void> contextWrappers = new WeakHashMap<>();
    private static Context appBaseContext;
    private static AppContextWrapper sharedInstance;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final static void updateContexts(Context context) {
        Companion.refreshContextWrappers(context);
    }

    public static AppContextWrapper getSharedInstance() {
        return Companion.getInstance();
    }

    public static final class Companion {

        private Companion() {
        }

        /** 앱의 base context 를 정한다. 처음 한 번만 반영한다. */
        public final void attach(Context context) {
            if (appBaseContext == null) {
                refreshContextWrappers(context);
            }
        }

        public final void refreshContextWrappers(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            synchronized (contextWrappers) {
                // A wrapper passed in is ignored, so the base is always taken from a Context that
                // is not one of these wrappers.
                if (!(context instanceof AppContextWrapper)) {
                    Context applicationContext = context.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
                    AppContextWrapper.appBaseContext = applicationContext;

                    Iterator iterator = AppContextWrapper.contextWrappers.keySet().iterator();

                    while (iterator.hasNext()) {
                        AppContextWrapper wrapper = (AppContextWrapper) iterator.next();
                        if (wrapper != null) {
                            Context baseContext = AppContextWrapper.appBaseContext;
                            if (baseContext == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("appBaseContext");
                            }
                            rebaseContext(wrapper, baseContext);
                        }
                    }

                    // Emptied after the rebase, so each registered wrapper is moved to a new base
                    // at most once per registration.
                    AppContextWrapper.contextWrappers.clear();
                }

            }
        }

        public final AppContextWrapper getInstance() {
            // Locks the Companion, not the registry; the constructor then takes the registry lock,
            // so creating the shared wrapper also waits for any refresh in progress.
            synchronized (this) {
                if (AppContextWrapper.sharedInstance == null) {
                    AppContextWrapper.sharedInstance = new AppContextWrapper();
                }

                AppContextWrapper instance = AppContextWrapper.sharedInstance;
                if (instance == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sharedAppContextInstance");
                }

                return instance;
            }
        }
    }

    public AppContextWrapper() {
        super(null);
        synchronized (contextWrappers) {
            Context baseContext = appBaseContext;
            if (baseContext == null) {
                Intrinsics.throwUninitializedPropertyAccessException("appBaseContext");
            }

            attachBaseContext(baseContext);
        }
    }

    private final static void rebaseContext(AppContextWrapper wrapper, Context context) {
        wrapper.attachBaseContext(context);
    }
}
