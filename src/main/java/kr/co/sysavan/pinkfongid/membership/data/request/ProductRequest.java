/*
 * Builds a request for product data that records, at construction, the configured application id,
 * the current market name and the default locale's language, alongside a caller-supplied token and
 * a pre-live flag. These values are copied into final fields, so later changes to the locale or
 * market do not reach an existing instance. getEnvironment turns the flag into "test" or "live".
 * equals, hashCode and toString cover all five stored fields.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

import java.util.Locale;

import text.StringFormatter;

import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.pinkfongid.membership.data.Token;
import kr.co.sysavan.sscore.CoreConfig;

import kotlin.jvm.internal.Intrinsics;

public final class ProductRequest implements Request {
  private final Token token;

  private final boolean isPreLive;

  private final String applicationId;

  private final String market;

  private final String lang;

  public ProductRequest(Token token, boolean isPreLive) {
    super();
    String configuredApplicationId = CoreConfig.applicationId;
    // The application id must have been set up before any request is built.
    if (configuredApplicationId == null) {
      Intrinsics.throwUninitializedPropertyAccessException("applicationId");
      // throwUninitializedPropertyAccessException itself throws, so this line is never reached and
      // only ends the branch for Java's flow analysis.
      throw null;
    }
    String currentMarket = Market.getCurrent().getMarketName();
    String defaultLanguage = Locale.getDefault().getLanguage();
    // Fails fast if the platform returns a null language or the market name is null, before any
    // field is assigned.
    Intrinsics.checkNotNullExpressionValue(defaultLanguage, "getDefault().language");
    Intrinsics.checkNotNullParameter(currentMarket, "market");
    this.token = token;
    this.isPreLive = isPreLive;
    applicationId = configuredApplicationId;
    market = currentMarket;
    lang = defaultLanguage;
  }

  public final String getApplicationId() {
    return applicationId;
  }

  public final String getLang() {
    return lang;
  }

  public final String getMarket() {
    return market;
  }

  public final String getEnvironment() {
    return isPreLive ? "test" : "live";
  }

  public final Token getToken() {
    return token;
  }

  public final boolean isPreLive() {
    return isPreLive;
  }

  @Override
  public final int hashCode() {
    int result = token.hashCode() * 31;
    // The flag adds 1 when true and 0 when false before the next multiply by 31.
    result = (result + (isPreLive ? 1 : 0)) * 31;
    result = StringFormatter.accumulateHash(applicationId, result, 31);
    result = StringFormatter.accumulateHash(market, result, 31);
    return lang.hashCode() + result;
  }

  @Override
  public final String toString() {
    return StringFormatter.appendAndClose(
        new StringBuilder("ProductRequest(token=").append(token).append(", isPreLive=").append(isPreLive)
            .append(", applicationId=").append(applicationId).append(", market=").append(market)
            .append(", lang="),
        lang, ')');
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ProductRequest)) {
      return false;
    }
    ProductRequest other = (ProductRequest) o;
    if (!Intrinsics.areEqual(token, other.token)) {
      return false;
    }
    if (isPreLive != other.isPreLive) {
      return false;
    }
    if (!Intrinsics.areEqual(applicationId, other.applicationId)) {
      return false;
    }
    if (!Intrinsics.areEqual(market, other.market)) {
      return false;
    }
    return Intrinsics.areEqual(lang, other.lang);
  }
}
