/*
 * Runs at app startup after the core initializer. It hands the Application to the remote and local
 * game push classes and registers activity callbacks for the push notifier. When the manifest
 * meta-data flag sspush.auto_initialize is true, it also initializes SSPush with a default config
 * unless a client already exists.
 */
package kr.co.sysavan.sspush;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;

import android.app.Application;

import kr.co.sysavan.SSGameLocalPush;
import kr.co.sysavan.SSGamePush;
import kr.co.sysavan.sscore.SSCore$AndroidXStartUpInitializer;
import kr.co.sysavan.sscore.GameContext;

import androidx.startup.Initializer;

import push.SSPush;
import push.SSPushConfig;

public final class SSPush$AndroidXStartUpInitializer implements Initializer {

    @Override // androidx.startup.Initializer
    public final List dependencies() {
        return CollectionsKt.listOf(SSCore$AndroidXStartUpInitializer.class);
    }

    @Override // androidx.startup.Initializer
    public final Object create(Context context) {
        SSPush instance = SSPush.INSTANCE;
        Application app = (Application) context.getApplicationContext();
        SSGamePush.setApplication(app);
        SSGameLocalPush.setApplication(app);
        app.registerActivityLifecycleCallbacks(new PushNotifier.ActivityCallbacks());
        // The flag defaults to false, so without the meta-data entry SSPush is not initialized
        // here.
        if (GameContext.metaData(context).getBoolean("sspush.auto_initialize", false)) {
            SSPush.logger().info("AndroidXStartUpInitializer:create()", null);
            // Skipping init when a client is already set keeps an existing client from being
            // replaced.
            if (SSPush.client == null) {
                SSPush.init(new SSPushConfig());
            }
        }
        return instance;
    }
}
