/*
 * Names the supported stores, each with a fully qualified class-name string and a market name. The
 * selected store is kept in a static field that starts as NOT_FOUND until setCurrent changes it.
 * NOT_FOUND uses placeholder strings in place of a real class and market name.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import market.MarketManager;

public enum Market {
   GOOGLE_PLAY("kr.co.sysavan.pinkfongid.membership.Google", "googlemarket"),
   AMAZON("kr.co.sysavan.pinkfongid.membership.Amazon", "amazon"),
   NOT_FOUND("NOT_FOUND!!", "NOT_FOUND!!");

   public static final Companion Companion = new Companion();
   private static Market current = Market.NOT_FOUND;
   /**
    * Public, static and unassigned in this file, so it holds null until some caller sets it.
    */
   public static MarketManager INSTANCE;
   private final String pkg;
   private final String marketName;

   private Market(String pkgName, String marketName) {
      this.pkg = pkgName;
      this.marketName = marketName;
   }

	public final String getPkg() {
      return this.pkg;
	}

	public final String getMarketName() {
      return this.marketName;
	}

	public static final Market getCurrent() {
      return current;
	}

	public static final void setCurrent(Market market) {
      current = market;
	}


	public static final class Companion {
	}
}
