package configs;

/** Config.market for an app that sells through its market (Market.getCurrent()), the one the product page serves. */
public final class MarketConfig {
}
