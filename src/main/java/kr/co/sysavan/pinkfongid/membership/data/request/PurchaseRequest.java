/*
 * Models a request to buy a product. The Google variants carry the Activity, the product id and
 * the purchase type, while the Amazon variant carries only a product id. Google.Companion.create
 * reads a Product's InApp data and picks a Subs request for total subscriptions and Ptv products,
 * or an NcItem request for that interactive type. Amazon.Companion.fromProduct wraps the product
 * id. Both factories return null instead of a request when the product has no InApp data, so
 * callers must check the result before starting a purchase.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import kotlin.NoWhenBranchMatchedException;

import text.StringFormatter;

import kr.co.sysavan.pinkfongid.membership.data.InApp;
import kr.co.sysavan.pinkfongid.membership.data.OldReceipt;
import kr.co.sysavan.pinkfongid.membership.data.Product;

import kotlin.jvm.internal.Intrinsics;

public abstract class PurchaseRequest implements Request {
  /**
   * Every Google variant exposes the activity, product id and type string through these getters,
   * and each subclass sets its own type.
   */
  public abstract static class Google extends PurchaseRequest {
    public static final Companion Companion = new Companion();

    public abstract Activity getActivity();

    public abstract String getProduct();

    public abstract String getType();

    public static final class Subs extends Google {
      private final Activity activity;

      private final String product;
      /**
       * Optional receipt of a previously owned product; it is null when none was given or when bit
       * 4 of the defaults cleared it.
       */
      private final OldReceipt.Google oldReceipt;
      private final String type;

      // Bit 4 drops the given old receipt, bit 8 applies the default subscription type.
      public Subs(FragmentActivity activity, String product,
          OldReceipt.Google oldReceipt, int defaults) {
        super();
        // type starts null and is set only by bit 8, so a caller that omits bit 8 gets an
        // exception from the null check below. The factory always passes 8, which keeps the
        // receipt (8 & 4 = 0) and sets the subscription type (8 & 8 = 8).
        String type = null;
        if ((defaults & 4) != 0) {
          oldReceipt = null;
        }
        if ((defaults & 8) != 0) {
          type = InApp.GoogleType.Subs.getValue();
        }
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(type, "type");
        this.activity = activity;
        this.product = product;
        this.oldReceipt = oldReceipt;
        this.type = type;
      }

      @Override
      public final Activity getActivity() {
        return activity;
      }

      @Override
      public final String getProduct() {
        return product;
      }

      @Override
      public final String getType() {
        return type;
      }

      public final OldReceipt.Google getOldReceipt() {
        return oldReceipt;
      }

      @Override
      public final boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (!(o instanceof Subs)) {
          return false;
        }
        Subs other = (Subs) o;
        if (!Intrinsics.areEqual(activity, other.activity)) {
          return false;
        }
        if (!Intrinsics.areEqual(product, other.product)) {
          return false;
        }
        if (!Intrinsics.areEqual(oldReceipt, other.oldReceipt)) {
          return false;
        }
        return Intrinsics.areEqual(type, other.type);
      }

      @Override
      public final int hashCode() {
        int result = activity.hashCode() * 31;
        result = StringFormatter.accumulateHash(product, result, 31);
        // A null oldReceipt contributes 0 to the running hash, so a Subs request without a receipt
        // can still be hashed.
        result = (result + (oldReceipt == null ? 0 : oldReceipt.hashCode())) * 31;
        return type.hashCode() + result;
      }

      @Override
      public final String toString() {
        return StringFormatter.appendAndClose(
            new StringBuilder("Subs(activity=").append(activity).append(", product=").append(product)
                .append(", oldReceipt=").append(oldReceipt).append(", type="),
            type, ')');
      }
    }

    public static final class NcItem extends Google {
      private final Activity activity;

      private final String product;
      private final String type;

      public NcItem(FragmentActivity activity, String product) {
        super();
        // The type is always the in-app value, so an NcItem has no old receipt and no
        // caller-chosen type.
        String type = InApp.GoogleType.InApp.getValue();
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        Intrinsics.checkNotNullParameter(type, "type");
        this.activity = activity;
        this.product = product;
        this.type = type;
      }

      @Override
      public final Activity getActivity() {
        return activity;
      }

      @Override
      public final String getProduct() {
        return product;
      }

      @Override
      public final String getType() {
        return type;
      }

      @Override
      public final boolean equals(Object o) {
        if (this == o) {
          return true;
        }
        if (!(o instanceof NcItem)) {
          return false;
        }
        NcItem other = (NcItem) o;
        if (!Intrinsics.areEqual(activity, other.activity)) {
          return false;
        }
        if (!Intrinsics.areEqual(product, other.product)) {
          return false;
        }
        return Intrinsics.areEqual(type, other.type);
      }

      @Override
      public final int hashCode() {
        int result = activity.hashCode() * 31;
        result = StringFormatter.accumulateHash(product, result, 31);
        return type.hashCode() + result;
      }

      @Override
      public final String toString() {
        return StringFormatter.appendAndClose(
            new StringBuilder("NcItem(activity=").append(activity).append(", product=").append(product)
                .append(", type="),
            type, ')');
      }
    }

    public static final class Companion {
      /**
       * Returns null when the product has no InApp data, or when it is Interactive with a type
       * other than total subscription or NcItem. Any Product that is neither Interactive nor Ptv
       * throws NoWhenBranchMatchedException.
       */
      public static Google create(FragmentActivity activity, Product product) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(product, "product");
        if (product instanceof Product.Interactive) {
          Product.Interactive interactive = (Product.Interactive) product;
          InApp inApp = interactive.getInApp();
          if (inApp == null) {
            return null;
          }
          String type = interactive.getType();
          // A total subscription becomes a Subs request, with an old receipt only when both the
          // old product id and the old token are present; e.g. an old id with a null token leaves
          // the receipt null.
          if (Intrinsics.areEqual(type, Product.Interactive.Type.TotalSubs.getValue())) {
            String productId = inApp.getProductId();
            OldReceipt.Google oldReceipt = null;
            // getInApp is read a second time here, and a receipt is built only if that read is
            // non-null.
            InApp receiptInApp = interactive.getInApp();
            if (receiptInApp != null) {
              String oldProductId = receiptInApp.getOldProductId();
              String oldToken = receiptInApp.getOldToken();
              if (oldProductId != null && oldToken != null) {
                oldReceipt = new OldReceipt.Google(oldProductId, oldToken);
              }
            }
            return new Google.Subs(activity, productId, oldReceipt, 8);
          }
          if (Intrinsics.areEqual(type, Product.Interactive.Type.NcItem.getValue())) {
            String productId = inApp.getProductId();
            return new Google.NcItem(activity, productId);
          }
          return null;
        }
        // Ptv is the only accepted Product kind besides Interactive; every Ptv with InApp data
        // becomes a Subs request, whatever its type.
        if (!(product instanceof Product.Ptv)) {
          throw new NoWhenBranchMatchedException();
        }
        Product.Ptv ptv = (Product.Ptv) product;
        InApp ptvInApp = ptv.getInApp();
        if (ptvInApp == null) {
          return null;
        }
        // Same receipt rule as the total-subscription branch: the previous product id and token
        // must both be non-null.
        OldReceipt.Google oldReceipt = null;
        InApp receiptInApp = ptv.getInApp();
        if (receiptInApp != null) {
          String oldProductId = receiptInApp.getOldProductId();
          String oldToken = receiptInApp.getOldToken();
          if (oldProductId != null && oldToken != null) {
            oldReceipt = new OldReceipt.Google(oldProductId, oldToken);
          }
        }
        String productId = ptvInApp.getProductId();
        return new Google.Subs(activity, productId, oldReceipt, 8);
      }
    }
  }

  /**
   * An Amazon purchase needs only the product id; equality and the hash use that id alone.
   */
  public static final class Amazon extends PurchaseRequest {
    public static final Companion Companion = new Companion();

    private final String product;

    public Amazon(String product) {
      super();
      this.product = product;
    }

    public final String getProduct() {
      return product;
    }

    @Override
    public final String toString() {
      return StringFormatter.appendAndClose(new StringBuilder("Amazon(product="), product, ')');
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Amazon)) {
        return false;
      }
      Amazon other = (Amazon) o;
      return Intrinsics.areEqual(product, other.product);
    }

    @Override
    public final int hashCode() {
      return product.hashCode();
    }

    public static final class Companion {
      /**
       * Unlike the Google factory, this accepts any Product kind and ignores its type; it returns
       * null if the InApp data or its product id is missing.
       */
      public static Amazon fromProduct(Product product) {
        Intrinsics.checkNotNullParameter(product, "product");
        InApp inApp = product.getInApp();
        if (inApp == null) {
          return null;
        }
        String amazonProduct = inApp.getProductId();
        if (amazonProduct != null) {
          return new Amazon(amazonProduct);
        }
        return null;
      }
    }
  }
}
