package kr.co.sysavan.sscore;

import configs.Config;

/** The app's membership settings; the start sets config before the game can open the product page. */
public final class AppConfigHolder {
    public static Config config;

    private AppConfigHolder() {
    }
}
