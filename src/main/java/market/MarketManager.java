package market;

/** A market's billing manager (GoogleBillingManager), which the market remotes are handed. */
public interface MarketManager {
}
