package configs;

/** The app's membership settings, set by the start in kr.co.sysavan.sscore.AppConfigHolder.config. */
public final class Config {
    /** the market the product page sells on: a MarketConfig opens it */
    public final Object market;

    public Config(Object market) {
        this.market = market;
    }
}
