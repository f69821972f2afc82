/*
 * Models JSON product records that Gson maps through the @SerializedName keys, in two concrete
 * shapes, Ptv and Interactive, behind the abstract Product contract. Most of the behaviour is
 * boolean predicates. Some compare the raw purchaseStatus string with a wire value held in the
 * nested PurchasableStatus or UnPurchasableStatus enums; others combine the isSubscribed,
 * isBindingCurrentId and type fields. The two detail fields are transient, so Gson leaves them
 * null and callers attach them through setOriginalDetail and setSaleDetail after parsing.
 * logProductStatus picks the tag of the matching status and shows it in a Toast, but only when
 * DebugConfig.isDebug is set.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;

import text.StringFormatter;

import kr.co.sysavan.sscore.DebugConfig;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shared contract for both product shapes, so callers can read prices, details and subscription
 * state without knowing which subclass they hold; nothing is stored at this level.
 */
public abstract class Product {

  /**
   * Both subclasses return the parsed has_owner_uid flag, which stays false when the key is absent
   * from the JSON.
   */
  public abstract boolean getHasOwnerUID();

  /**
   * Returns the entry parsed from the inapp key, which is separate from the original_price_inapp
   * entry returned by getOriginalPriceInApp.
   */
  public abstract InApp getInApp();

  /**
   * Null until setOriginalDetail has run, because both subclasses back this with a transient field
   * that Gson never fills.
   */
  public abstract ProductDetail getOriginalDetail();

  public abstract InApp getOriginalPriceInApp();

  public abstract ProductDetail getSaleDetail();

  public abstract boolean isSubscribed();

  /**
   * In both subclasses this and the two ByCurrentPid and ByOtherPid variants come from the
   * isSubscribed, isBindingCurrentId and type fields, not from purchaseStatus.
   */
  public abstract boolean isTotalSubsSubscribed();

  public abstract boolean isTotalSubsSubscribedByCurrentPid();

  public abstract boolean isTotalSubsSubscribedByOtherPid();

  /**
   * Both subclasses only store the reference, so a later call replaces an earlier detail and
   * passing null clears it.
   */
  public abstract void setOriginalDetail(ProductDetail productDetail);

  public abstract void setSaleDetail(ProductDetail productDetail);

  /**
   * Wire strings for a badge; both subclasses keep their badge field as a raw String instead of
   * this enum.
   */
  public enum Badge {
    Recommend("recommend"),
    Sale("sale"),
    Event("event"),
    Popular("popular"),
    None("none");
    private final String value;

    Badge(String value) {
      this.value = value;
    }
  }

  /**
   * Product shape with a level field and a type of either subs or total-subs. A key missing from
   * the JSON leaves its field at the Java default: null for objects, false for booleans, 0 for
   * numbers.
   */
  public static final class Ptv extends Product {

    @SerializedName("display_id")
    private String displayId;

    @SerializedName("product_id")
    private String productId;

    @SerializedName("status")
    private String status;

    @SerializedName("level")
    private String level;

    @SerializedName("title")
    private String title;

    @SerializedName("owned_item")
    private OwnedItem ownedItem;

    @SerializedName("latest_update_date")
    private long latestUpdate;
    @SerializedName("badge")
    private String badge;
    @SerializedName("type")
    private String type;

    /**
     * Read from is_binding_by_current_pid; the flag-based ByCurrentPid and ByOtherPid predicates
     * split on this value.
     */
    @SerializedName("is_binding_by_current_pid")
    private boolean isBindingCurrentId;

    @SerializedName("thumbnail")
    private ImageUrl thumbnail;

    @SerializedName("purchasable")
    private boolean isPurchasable;

    @SerializedName("purchase_status")
    private String purchaseStatus;

    @SerializedName("inapp")
    private InApp inApp;

    @SerializedName("seq")
    private int sequence;

    @SerializedName("original_price_inapp")
    private InApp originalPriceInApp;

    @SerializedName("is_subscribed")
    private boolean isSubscribed;
    @SerializedName("is_stress")
    private boolean isStress;
    @SerializedName("is_speech_bubble")
    private boolean isSpeechBubble;
    @SerializedName("has_owner_uid")
    private boolean hasOwnerUID;

    /**
     * Transient, so Gson neither reads nor writes these two. They start null and change only
     * through the setters, yet equals, hashCode and toString still include them.
     */
    private transient ProductDetail originalDetail;
    private transient ProductDetail saleDetail;

    /**
     * Wire values of the type key. For any other type string, isPtvSubs and isTotalSubs both
     * return false.
     */
    public enum Type {
      PtvSubs("subs"), TotalSubs("total-subs");
      private final String value;

      Type(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    /**
     * purchase_status strings under which the product can still be bought. The predicates match
     * them as exact, case-sensitive strings, so a status that appears in neither enum makes every
     * status predicate false.
     */
    public enum PurchasableStatus implements Product.PurchaseStatus {
      DifferentMarket("duplicated_purchase_different_market"),
      DuplicateSubscribe("duplicate_subscribe"),
      RequireLoginWhenPurchaseTotalSubs("require_login_when_purchase_total_subs"),
      SubscribedTotalSubsByCurrentPidButCanPurchase(
          "subscribed_total_subs_by_current_id_but_can_purchase");
      private final String value;

      PurchasableStatus(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    /**
     * purchase_status strings that block a purchase. Across this enum and PurchasableStatus every
     * string is distinct, so at most one status predicate is true for a given purchaseStatus.
     */
    public enum UnPurchasableStatus implements Product.PurchaseStatus {
      ScheduledSale("scheduled_for_sale"),
      ReadyForDownUpGrade("ready_for_down_up_grade"),
      ReadyForDownUpGradeFromOtherStore("ready_for_down_up_grade_from_other_store"),
      SubscribedFromOtherStores("subscribed_from_other_stores"),
      NotSupportedCountry("not_supported_country"),
      SubscribedTotalSubsByOtherPidAndRequireLogin(
          "subscribed_total_subs_by_other_pid_and_require_login"),
      SubscribedTotalSubsByOtherPid("subscribed_total_subs_by_other_pid"),
      SubscribedPtvSubsByOtherPidAndRequireLogin(
          "subscribed_ptv_subs_by_other_pid_and_require_login"),
      SubscribedPtvSubsByOtherPid("subscribed_ptv_subs_by_other_pid"),
      AlreadySubsSubscribed("already_subs_subscribed");
      private final String value;

      UnPurchasableStatus(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    @Override public boolean getHasOwnerUID() {
      return hasOwnerUID;
    }

    public String getProductId() {
      return productId;
    }

    public String getPurchaseStatus() {
      return purchaseStatus;
    }

    /**
     * Intrinsics.areEqual is null-safe, so a null purchaseStatus gives false here and in each
     * other status predicate instead of throwing.
     */
    public boolean isDifferentMarketPurchase() {
      return Intrinsics.areEqual(purchaseStatus, PurchasableStatus.DifferentMarket.getValue());
    }

    public boolean isDuplicateSubscribe() {
      return Intrinsics.areEqual(purchaseStatus, PurchasableStatus.DuplicateSubscribe.getValue());
    }

    public boolean isScheduledSale() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.ScheduledSale.getValue());
    }

    public boolean isReadyForDownUpGrade() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.ReadyForDownUpGrade.getValue());
    }

    public boolean isReadyForDownUpGradeFromOtherStore() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.ReadyForDownUpGradeFromOtherStore.getValue());
    }

    public boolean isSubscribedFromOtherStores() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedFromOtherStores.getValue());
    }

    public boolean isNotSupportedCountry() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.NotSupportedCountry.getValue());
    }

    public boolean isAlreadySubsSubscribed() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.AlreadySubsSubscribed.getValue());
    }

    /**
     * Tests type, not purchaseStatus. For example, type "subs" gives true here and false from
     * isTotalSubs.
     */
    public boolean isPtvSubs() {
      return Intrinsics.areEqual(type, Type.PtvSubs.getValue());
    }

    public boolean isTotalSubs() {
      return Intrinsics.areEqual(type, Type.TotalSubs.getValue());
    }

    /**
     * The non-short-circuit & evaluates both getters. Because they only read fields, the result is
     * the same as with &&: true only when is_subscribed is true and type is "subs".
     */
    public boolean isPtvSubsSubscribed() {
      return isSubscribed() & isPtvSubs();
    }

    @Override public boolean isTotalSubsSubscribed() {
      return isSubscribed() & isTotalSubs();
    }

    /**
     * All three must hold. For example, isSubscribed true, isBindingCurrentId false and type
     * "subs" give false here but true from isPtvSubsSubscribedNotBoundToCurrentPid.
     */
    public boolean isPtvSubsSubscribedByCurrentPid() {
      return isSubscribed() & isBindingCurrentId() & isPtvSubs();
    }

    @Override public boolean isTotalSubsSubscribedByCurrentPid() {
      return isSubscribed() & isBindingCurrentId() & isTotalSubs();
    }

    /**
     * Reads only purchaseStatus, whereas isPtvSubsSubscribedNotBoundToCurrentPid reads the boolean
     * fields, so the two answer from independent inputs.
     */
    public boolean isPtvSubsSubscribedByOtherPid() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedPtvSubsByOtherPid.getValue());
    }

    public boolean isPtvSubsSubscribedByOtherPidRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedPtvSubsByOtherPidAndRequireLogin.getValue());
    }

    public boolean isTotalSubsSubscribedByOtherPidRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.getValue());
    }

    /**
     * Matches a PurchasableStatus value, so the product is subscribed yet the status still allows
     * buying.
     */
    public boolean isTotalSubsSubscribedByCurrentPidPurchasable() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.SubscribedTotalSubsByCurrentPidButCanPurchase.getValue());
    }

    /**
     * String-based counterpart to isTotalSubsSubscribedByOtherPid below, which uses isSubscribed,
     * isBindingCurrentId and type; this class does not keep the two in step.
     */
    public boolean isSubscribedTotalSubsByOtherPid() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getValue());
    }

    public boolean isPtvSubsSubscribedNotBoundToCurrentPid() {
      return isSubscribed() & !isBindingCurrentId() & isPtvSubs();
    }

    @Override public boolean isTotalSubsSubscribedByOtherPid() {
      return isSubscribed() & !isBindingCurrentId() & isTotalSubs();
    }

    public boolean isLoginRequiredWhenPurchasingTotalSubs() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.getValue());
    }

    @Override public boolean isSubscribed() {
      return isSubscribed;
    }

    public boolean isBindingCurrentId() {
      return isBindingCurrentId;
    }

    @Override public InApp getInApp() {
      return inApp;
    }

    @Override public InApp getOriginalPriceInApp() {
      return originalPriceInApp;
    }

    @Override public ProductDetail getOriginalDetail() {
      return originalDetail;
    }

    @Override public ProductDetail getSaleDetail() {
      return saleDetail;
    }

    /**
     * Compares every field, the transient details included, using areEqual for references and ==
     * for primitives, and returns false at the first mismatch.
     */
    @Override public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Ptv)) return false;

      final Ptv productPtv = (Ptv) o;

      if (!Intrinsics.areEqual(displayId, productPtv.displayId)) return false;
      if (!Intrinsics.areEqual(productId, productPtv.productId)) return false;
      if (!Intrinsics.areEqual(status, productPtv.status)) return false;
      if (!Intrinsics.areEqual(level, productPtv.level)) return false;
      if (!Intrinsics.areEqual(title, productPtv.title)) return false;
      if (!Intrinsics.areEqual(ownedItem, productPtv.ownedItem)) return false;
      if (latestUpdate != productPtv.latestUpdate) return false;
      if (!Intrinsics.areEqual(badge, productPtv.badge)) return false;
      if (!Intrinsics.areEqual(type, productPtv.type)) return false;
      if (isBindingCurrentId != productPtv.isBindingCurrentId) return false;
      if (!Intrinsics.areEqual(thumbnail, productPtv.thumbnail)) return false;
      if (isPurchasable != productPtv.isPurchasable) return false;
      if (!Intrinsics.areEqual(purchaseStatus, productPtv.purchaseStatus)) return false;
      if (!Intrinsics.areEqual(inApp, productPtv.inApp)) return false;
      if (sequence != productPtv.sequence) return false;
      if (!Intrinsics.areEqual(originalPriceInApp, productPtv.originalPriceInApp)) return false;
      if (isSubscribed != productPtv.isSubscribed) return false;
      if (isStress != productPtv.isStress) return false;
      if (isSpeechBubble != productPtv.isSpeechBubble) return false;
      if (hasOwnerUID != productPtv.hasOwnerUID) return false;
      if (!Intrinsics.areEqual(originalDetail, productPtv.originalDetail)) return false;
      if (!Intrinsics.areEqual(saleDetail, productPtv.saleDetail)) return false;
      return true;
    }

    /**
     * Folds the fields in the same order as equals, using the add-then-multiply-by-31 pattern, and
     * int overflow wraps silently. displayId is dereferenced directly, so it must be non-null here
     * or a NullPointerException follows.
     */
    @Override public int hashCode() {
      int hash = this.displayId.hashCode() * 31;
      hash = StringFormatter.accumulateHash(this.productId, hash, 31);
      hash = StringFormatter.accumulateHash(this.status, hash, 31);
      hash = StringFormatter.accumulateHash(this.level, hash, 31);
      hash = StringFormatter.accumulateHash(this.title, hash, 31);
      hash = (hash + (this.ownedItem != null ? this.ownedItem.hashCode() : 0)) * 31;
      // Folds the long into an int by xoring its high and low halves. For example, 0x1_0000_0002 ^
      // 0x1 = 0x1_0000_0003, which casts to 3.
      hash = (hash + (int) (this.latestUpdate ^ (this.latestUpdate >>> 32))) * 31;
      hash = (hash + (this.badge != null ? this.badge.hashCode() : 0)) * 31;
      hash = StringFormatter.accumulateHash(this.type, hash, 31);
      // Booleans add 1 or 0 before the multiply. For example, a running hash of 10 with
      // isBindingCurrentId true becomes (10 + 1) * 31 = 341.
      hash = (hash + (this.isBindingCurrentId ? 1 : 0)) * 31;
      hash = (hash + (this.thumbnail != null ? this.thumbnail.hashCode() : 0)) * 31;
      hash = (hash + (this.isPurchasable ? 1 : 0)) * 31;
      hash = (hash + (this.purchaseStatus != null ? this.purchaseStatus.hashCode() : 0)) * 31;
      hash = (hash + (this.inApp != null ? this.inApp.hashCode() : 0)) * 31;
      hash = (hash + this.sequence) * 31;
      hash = (hash + (this.originalPriceInApp != null ? this.originalPriceInApp.hashCode() : 0)) * 31;
      hash = (hash + (this.isSubscribed ? 1 : 0)) * 31;
      hash = (hash + (this.isStress ? 1 : 0)) * 31;
      hash = (hash + (this.isSpeechBubble ? 1 : 0)) * 31;
      hash = (hash + (this.hasOwnerUID ? 1 : 0)) * 31;
      hash = (hash + (this.originalDetail != null ? this.originalDetail.hashCode() : 0)) * 31;
      // The last field is added without a trailing multiply by 31.
      return hash + (this.saleDetail != null ? this.saleDetail.hashCode() : 0);
    }

    @Override public void setOriginalDetail(ProductDetail productDetail) {
      this.originalDetail = productDetail;
    }

    @Override public void setSaleDetail(ProductDetail productDetail) {
      this.saleDetail = productDetail;
    }

    // Debug builds only: reports which purchase-status case applies to this product.
    public void logProductStatus(Context context) {
      // Rejects a null context before the debug check, so this holds in every build.
      Intrinsics.checkNotNullParameter(context, "context");

      // Outside debug builds nothing further happens.
      if (DebugConfig.isDebug) {
        // Remains the tag when purchaseStatus is null or matches none of the strings below.
        String logTag = "[???]";

        // Every branch compares purchaseStatus with one distinct wire string, so at most one
        // branch can match and the order of the branches never changes the tag chosen.
        // DifferentMarket and DuplicateSubscribe share one tag, and two different statuses both
        // give "[GEK]".
        if (isDifferentMarketPurchase() || isDuplicateSubscribe()) {
          logTag = "[J]";
        } else if (isLoginRequiredWhenPurchasingTotalSubs()) {
          logTag = "[W-1]";
        } else if (isScheduledSale()) {
          logTag = "[L]";
        } else if (isReadyForDownUpGrade()) {
          logTag = "[H]";
        } else if (isReadyForDownUpGradeFromOtherStore()) {
          logTag = "[GEK]";
        } else if (isSubscribedFromOtherStores()) {
          logTag = "[G]";
        } else if (isNotSupportedCountry()) {
          logTag = "[A]";
        } else if (isTotalSubsSubscribedByOtherPidRequiringLogin()) {
          logTag = "[Z]";
        } else if (isSubscribedTotalSubsByOtherPid()) {
          logTag = "[C-2]";
        } else if (isTotalSubsSubscribedByCurrentPidPurchasable()) {
          logTag = "[D]";
        } else if (isPtvSubsSubscribedByOtherPidRequiringLogin()) {
          logTag = "[Z-3]";
        } else if (isPtvSubsSubscribedByOtherPid()) {
          logTag = "[Z-2]";
        } else if (isAlreadySubsSubscribed()) {
          logTag = "[GEK]";
        }

        // Toast needs a thread with a Looper, so this must be called from such a thread, typically
        // the main thread.
        Toast.makeText(context, logTag + " \ud31d\uc5c5", Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Lists every field in declaration order, the transient details included; nested objects print
     * through their own toString.
     */
    @Override public String toString() {
      return "Ptv(displayId=" + this.displayId + ", productId=" + this.productId + ", status="
          + this.status + ", level=" + this.level + ", title=" + this.title + ", ownedItem="
          + this.ownedItem + ", latestUpdate=" + this.latestUpdate + ", badge=" + this.badge
          + ", type=" + this.type + ", isBindingCurrentId=" + this.isBindingCurrentId
          + ", thumbnail=" + this.thumbnail + ", isPurchasable=" + this.isPurchasable
          + ", purchaseStatus=" + this.purchaseStatus + ", inApp=" + this.inApp + ", sequence="
          + this.sequence + ", originalPriceInApp=" + this.originalPriceInApp + ", isSubscribed="
          + this.isSubscribed + ", isStress=" + this.isStress + ", isSpeechBubble="
          + this.isSpeechBubble + ", hasOwnerUID=" + this.hasOwnerUID + ", originalDetail="
          + this.originalDetail + ", saleDetail=" + this.saleDetail + ")";
    }
  }

  /**
   * Product shape whose type is nc-item or total-subs. It has no level field but adds
   * subscriptionPeriod, exposes most fields through getters, and allows purchaseStatus to be
   * replaced after parsing.
   */
  public static final class Interactive extends Product {
    @SerializedName("display_id")
    private String displayId;
    @SerializedName("product_id")
    private String productId;
    @SerializedName("status")
    private String status;
    @SerializedName("title")
    private String title;
    @SerializedName("owned_item")
    private OwnedItem ownedItem;
    @SerializedName("latest_update_date")
    private long latestUpdate;
    @SerializedName("badge")
    private String badge;
    @SerializedName("type")
    private String type;
    /**
     * Read from is_binding_by_current_pid; the flag-based ByCurrentPid, ByOtherPid and NcItem
     * predicates split on it.
     */
    @SerializedName("is_binding_by_current_pid")
    private boolean isBindingCurrentId;
    @SerializedName("thumbnail")
    private ImageUrl thumbnail;
    @SerializedName("purchasable")
    private boolean isPurchasable;
    @SerializedName("purchase_status")
    private String purchaseStatus;

    @SerializedName("inapp")
    private InApp inApp;

    @SerializedName("seq")
    private int sequence;

    @SerializedName("original_price_inapp")
    private InApp originalPriceInApp;

    @SerializedName("is_stress")
    private boolean isStress;

    /**
     * The field name differs from its JSON key: the value comes from purchase_type.
     */
    @SerializedName("purchase_type")
    private String subscriptionPeriod;

    @SerializedName("is_speech_bubble")
    private boolean isSpeechBubble;

    @SerializedName("has_owner_uid")
    private boolean hasOwnerUID;

    @SerializedName("is_subscribed")
    private boolean isSubscribed;

    /**
     * Transient, so these are never parsed and stay null until the setters run, as in Ptv.
     */
    private transient ProductDetail originalDetail;
    private transient ProductDetail saleDetail;

    /**
     * Wire values of type; isNcItem and isTotalSubs are both false for any other string.
     */
    public enum Type {
      NcItem("nc-item"), TotalSubs("total-subs");
      private final String value;

      Type(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    /**
     * Kept separate from Ptv's enum because the strings differ. DuplicateSubscribe here is
     * "duplicated_subscribe" but Ptv's is "duplicate_subscribe", so a status string matches only
     * the predicates of the class it was parsed into.
     */
    public enum PurchasableStatus implements Product.PurchaseStatus {
      DifferentMarket("duplicated_purchase_different_market"),
      DuplicateSubscribe("duplicated_subscribe"),
      SubscribedTotalSubsButCanPurchase("subscribed_total_subs_but_can_purchase"),

      SubscribedTotalSubsByOtherPidButCanPurchase(
          "subscribed_total_subs_by_other_pid_but_can_purchase"),
      PurchasedNcItemByOtherPidButCanPurchase(
          "purchased_nc_item_by_other_pid_but_can_purchase"),
      RequireLoginWhenPurchaseTotalSubs("require_login_when_purchase_total_subs"),
      UnSubscribedSubsRequireLogin("unsubscribed_subs_require_login");
      private final String value;

      PurchasableStatus(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    /**
     * Matching goes by these strings, not by the constant names. For example,
     * SubscribedTotalSubsByCurrentPidAndRequireLogin expects
     * "subscribed_subs_total_by_current_pid_and_require_login". No string here repeats one in
     * PurchasableStatus.
     */
    public enum UnPurchasableStatus implements Product.PurchaseStatus {
      ScheduledSale("scheduled_for_sale"),
      ReadyForDownUpGrade("ready_for_down_up_grade"),
      SubscribedFromOtherStores("subscribed_from_other_stores"),
      ReadyForDownUpGradeFromOtherStore("ready_for_down_up_grade_from_other_store"),
      NotSupportedCountry("not_supported_country"),
      SubscribedSubsRequireLogin("subscribed_subs_require_login"),
      SubscribedTotalSubsByOtherPid("subscribed_total_subs_by_other_pid"),
      SubscribedTotalSubsByCurrentPidAndRequireLogin(
          "subscribed_subs_total_by_current_pid_and_require_login"),
      SubscribedTotalSubsByOtherPidAndRequireLogin(
          "subscribed_subs_total_by_other_pid_and_require_login"),
      PurchasedNcItemByOtherPidAndRequireLogin(
          "purchased_nc_item_by_other_pid_and_require_login"),
      AlreadySubscribed("already_subscribed"),
      AlreadyPurchased("already_purchased");
      private final String value;

      UnPurchasableStatus(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    @Override public boolean getHasOwnerUID() {
      return hasOwnerUID;
    }

    public String getTitle() {
      return title;
    }

    public String getBadge() {
      return badge;
    }

    public String getType() {
      return type;
    }

    public ImageUrl getThumbnail() {
      return thumbnail;
    }

    public boolean isPurchasable() {
      return isPurchasable;
    }

    public int getSequence() {
      return sequence;
    }

    public boolean isSpeechBubble() {
      return isSpeechBubble;
    }

    public boolean isStress() {
      return isStress;
    }

    public String getProductId() {
      return productId;
    }

    public String getPurchaseStatus() {
      return purchaseStatus;
    }

    @Override public InApp getInApp() {
      return inApp;
    }

    @Override public InApp getOriginalPriceInApp() {
      return originalPriceInApp;
    }

    /**
     * Replacing the status changes at once the answer of every status predicate and the tag chosen
     * by logProductStatus; null makes all of them false.
     */
    public void setPurchaseStatus(String purchaseStatus) {
      this.purchaseStatus = purchaseStatus;
    }

    /**
     * Like every status predicate here, this is an exact, null-safe string match on
     * purchaseStatus.
     */
    public boolean isAlreadyPurchased() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.AlreadyPurchased.getValue());
    }

    public boolean isAlreadySubscribed() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.AlreadySubscribed.getValue());
    }

    public boolean isDifferentMarketPurchase() {
      return Intrinsics.areEqual(purchaseStatus, PurchasableStatus.DifferentMarket.getValue());
    }

    public boolean isDuplicateSubscribe() {
      return Intrinsics.areEqual(purchaseStatus, PurchasableStatus.DuplicateSubscribe.getValue());
    }

    public boolean isScheduledSale() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.ScheduledSale.getValue());
    }

    public boolean isReadyForDownUpGrade() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.ReadyForDownUpGrade.getValue());
    }

    public boolean isReadyForDownUpGradeFromOtherStore() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.ReadyForDownUpGradeFromOtherStore.getValue());
    }

    public boolean isSubscribedFromOtherStores() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedFromOtherStores.getValue());
    }

    public boolean isSubscribedSubsRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedSubsRequireLogin.getValue());
    }

    public boolean isNotSupportedCountry() {
      return Intrinsics.areEqual(purchaseStatus, UnPurchasableStatus.NotSupportedCountry.getValue());
    }

    public boolean isUnsubscribedSubsRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.UnSubscribedSubsRequireLogin.getValue());
    }

    public boolean isLoginRequiredWhenPurchasingTotalSubs() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.RequireLoginWhenPurchaseTotalSubs.getValue());
    }

    public boolean isTotalSubs() {
      return Intrinsics.areEqual(type, Type.TotalSubs.getValue());
    }

    public boolean isNcItem() {
      return Intrinsics.areEqual(type, Type.NcItem.getValue());
    }

    /**
     * Reads the fields directly rather than through the getters, with the same result; true only
     * for type "total-subs" with is_subscribed true.
     */
    @Override public boolean isTotalSubsSubscribed() {
      return isSubscribed & isTotalSubs();
    }

    /**
     * True only for type "nc-item" when is_subscribed and is_binding_by_current_pid are both true.
     */
    public boolean isNcItemSubscribedByCurrentPid() {
      return isSubscribed & isBindingCurrentId & isNcItem();
    }

    @Override public boolean isTotalSubsSubscribedByCurrentPid() {
      return isSubscribed & isBindingCurrentId & isTotalSubs();
    }

    @Override public boolean isTotalSubsSubscribedByOtherPid() {
      return isSubscribed & !isBindingCurrentId & isTotalSubs();
    }

    /**
     * Flag-based, whereas isNcItemPurchasedByOtherPidRequiringLogin and
     * isNcItemPurchasedByOtherPidPurchasable read only purchaseStatus, so these answer from
     * separate inputs.
     */
    public boolean isSubscribedNcItemByOtherPid() {
      return isSubscribed & !isBindingCurrentId & isNcItem();
    }

    public boolean isNcItemPurchasedByOtherPidRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.PurchasedNcItemByOtherPidAndRequireLogin.getValue());
    }

    public boolean isTotalSubsSubscribedByCurrentPidRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedTotalSubsByCurrentPidAndRequireLogin.getValue());
    }

    public boolean isTotalSubsSubscribedByOtherPidRequiringLogin() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedTotalSubsByOtherPidAndRequireLogin.getValue());
    }

    /**
     * A PurchasableStatus match: already subscribed to total-subs, yet buying is still allowed.
     */
    public boolean isTotalSubsSubscribedButPurchasable() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.SubscribedTotalSubsButCanPurchase.getValue());
    }

    public boolean isNcItemPurchasedByOtherPidPurchasable() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.PurchasedNcItemByOtherPidButCanPurchase.getValue());
    }

    public boolean isTotalSubsSubscribedByOtherPidPurchasable() {
      return Intrinsics.areEqual(purchaseStatus,
          PurchasableStatus.SubscribedTotalSubsByOtherPidButCanPurchase.getValue());
    }

    /**
     * Reads purchaseStatus only; isTotalSubsSubscribedByOtherPid derives a similar answer from the
     * booleans and type, and the two are not kept in step.
     */
    public boolean isSubscribedTotalSubsByOtherPid() {
      return Intrinsics.areEqual(purchaseStatus,
          UnPurchasableStatus.SubscribedTotalSubsByOtherPid.getValue());
    }

    @Override public boolean isSubscribed() {
      return isSubscribed;
    }

    public boolean isBindingCurrentId() {
      return isBindingCurrentId;
    }

    @Override public boolean equals(Object o) {
      return o != null && o instanceof Ptv && Intrinsics.areEqual(productId,
          ((Ptv) o).getProductId());
    }

    /**
     * Uses productId alone, scaled by 31; for example, productId "a" hashes to 97 * 31 = 3007.
     * productId must be non-null or a NullPointerException follows.
     */
    @Override public int hashCode() {
      int result;
      result = productId.hashCode();
      result = 31 * result;
      return result;
    }

    @Override public ProductDetail getOriginalDetail() {
      return originalDetail;
    }

    @Override public void setOriginalDetail(ProductDetail productDetail) {
      this.originalDetail = productDetail;
    }

    @Override public ProductDetail getSaleDetail() {
      return saleDetail;
    }

    @Override public void setSaleDetail(ProductDetail productDetail) {
      this.saleDetail = productDetail;
    }

    public String getStatus() {
      return status;
    }

    public OwnedItem getOwnedItem() {
      return ownedItem;
    }

    public String getSubscriptionPeriod() {
      return subscriptionPeriod;
    }

    // Debug builds only: reports which purchase-status case applies, followed by the given flags.
    public void logProductStatus(Context context, boolean isNcPidChecked,
        boolean needToUnSubscribeLmItem, boolean isPtvIdNeedToLogin, boolean isSubscribeLmItem) {
      // Rejects a null context before anything else, in every build.
      Intrinsics.checkNotNullParameter(context, "context");
      // Built on every call, before the debug check. For example, the arguments true, false,
      // false, true give "true | false | false | true".
      String flags = isNcPidChecked + " | " + needToUnSubscribeLmItem + " | " + isPtvIdNeedToLogin
          + " | " + isSubscribeLmItem;

      if (DebugConfig.isDebug) {
        // Remains the tag when purchaseStatus is null or matches none of the strings below.
        String logTag = "[???]";

        // Each branch tests purchaseStatus against one distinct string, so at most one matches and
        // the branch order does not change the tag. Several statuses share a tag: "[GEK]" covers
        // three and "[Z-2]" two.
        if (isDifferentMarketPurchase() || isDuplicateSubscribe()) {
          logTag = "[J]";
        } else if (isScheduledSale()) {
          logTag = "[L]";
        } else if (isReadyForDownUpGrade()) {
          logTag = "[H]";
        } else if (isReadyForDownUpGradeFromOtherStore()) {
          logTag = "[GEK]";
        } else if (isSubscribedFromOtherStores()) {
          logTag = "[GEK]";
        } else if (isNotSupportedCountry()) {
          logTag = "[A]";
        } else if (isTotalSubsSubscribedByOtherPidRequiringLogin()) {
          logTag = "[Z-2]";
        } else if (isTotalSubsSubscribedByCurrentPidRequiringLogin()) {
          logTag = "[Z-1]";
        } else if (isNcItemPurchasedByOtherPidRequiringLogin()) {
          logTag = "[Z-2]";
        } else if (isAlreadySubscribed()) {
          logTag = "[GEK]";
        } else if (isAlreadyPurchased()) {
          logTag = "[X]";
        } else if (isTotalSubsSubscribedButPurchasable()) {
          logTag = "[D]";
        } else if (isNcItemPurchasedByOtherPidPurchasable()) {
          logTag = "[C-3]";
        } else if (isTotalSubsSubscribedByOtherPidPurchasable()) {
          logTag = "[C-1]";
        } else if (isSubscribedTotalSubsByOtherPid()) {
          logTag = "[C-2]";
        } else if (isLoginRequiredWhenPurchasingTotalSubs()) {
          logTag = "[W-1]";
        } else if (isUnsubscribedSubsRequiringLogin()) {
          logTag = "[W-2]";
        } else if (isSubscribedSubsRequiringLogin()) {
          logTag = "[W-3]";

        }

        // Shows the tag, a fixed suffix and the four flags in a short Toast, which needs a thread
        // with a Looper.
        Toast.makeText(context, logTag + " \ud31d\uc5c5 - " + flags, Toast.LENGTH_SHORT).show();
      }
    }

    /**
     * Lists every field in declaration order, the transient details included.
     */
    @Override public String toString() {
      return "Interactive(displayId=" + this.displayId + ", productId=" + this.productId + ", status="
          + this.status + ", title=" + this.title + ", ownedItem=" + this.ownedItem + ", latestUpdate="
          + this.latestUpdate + ", badge=" + this.badge + ", type=" + this.type + ", isBindingCurrentId="
          + this.isBindingCurrentId + ", thumbnail=" + this.thumbnail + ", isPurchasable=" + this.isPurchasable
          + ", purchaseStatus=" + this.purchaseStatus + ", inApp=" + this.inApp + ", sequence=" + this.sequence
          + ", originalPriceInApp=" + this.originalPriceInApp + ", isStress=" + this.isStress + ", subscriptionPeriod="
          + this.subscriptionPeriod + ", isSpeechBubble=" + this.isSpeechBubble + ", hasOwnerUID=" + this.hasOwnerUID
          + ", isSubscribed=" + this.isSubscribed + ", originalDetail=" + this.originalDetail + ", saleDetail="
          + this.saleDetail + ")";
    }
  }

  /**
   * Marker interface with no methods. The four status enums implement it, so a status from either
   * subclass can be held under one type.
   */
  public interface PurchaseStatus {
  }
}
