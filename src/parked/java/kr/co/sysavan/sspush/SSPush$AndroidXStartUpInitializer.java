package kr.co.sysavan.sspush;

import android.content.Context;

import java.util.List;

import kotlin.collections.CollectionsKt;

import kr.co.sysavan.sscore.SSCore$AndroidXStartUpInitializer;
import kr.co.sysavan.sscore.GameContext;
import kr.co.sysavan.sscore.LogConfig;
import kr.co.sysavan.sscore.Logger;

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
        if (GameContext.get().getBoolean("sspush.auto_initialize", false)) {
            Logger logger = SSPush.logger();
            LogConfig config = Logger.config;
            logger.info("AndroidXStartUpInitializer:create()", null);
            if (SSPush.client == null) {
                SSPush.init(new SSPushConfig(null, 3));
            }
        }
        return instance;
    }
}
