/*
 * Static wrapper that forwards push enable, disable and badge-count requests to PushManager
 * together with the stored Application. setApplication or setApp must run first; until then each
 * request does nothing. INSTANCE is assigned in the static block, which runs when the class is
 * initialised.
 */
package kr.co.sysavan;

import android.app.Application;

import kr.co.sysavan.sspush.PushManager;

public final class SSGamePush {
    private static Application app;

    public final Application getApp() {
        return app;
    }

    public final void setApp(Application app) {
        SSGamePush.app = app;
    }

    public static void registerPush() {
        Application application = app;
        if(application != null) {
            PushManager.setPushEnabled(application, true);
        }

    }

    public static void unregisterPush() {
        Application application = app;
        if(application != null) {
            PushManager.setPushEnabled(application, false);
        }

    }

    public static void setBadgeCnt(int badgeCnt) {
        Application application = app;
        if(application != null) {
            PushManager.setBadgeCount(application, badgeCnt);
        }

    }

    public static void setApplication(Application application) {
        app = application;
    }

    private SSGamePush() {
    }

    static {
        INSTANCE = new SSGamePush();
    }

    public static final SSGamePush INSTANCE;
}
