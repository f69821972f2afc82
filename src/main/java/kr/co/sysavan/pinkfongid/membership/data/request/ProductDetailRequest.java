/*
 * Requests product details from a store in one of two variants: Google pairs a list of product ids
 * with a type string, and Amazon holds only the list. Each variant compares, hashes and prints by
 * its own fields. Equality is checked per subclass, so a Google request never equals an Amazon
 * request.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

import java.util.List;

import text.StringFormatter;

import kotlin.jvm.internal.Intrinsics;

public abstract class ProductDetailRequest implements Request {
  public static final class Google extends ProductDetailRequest {
    private final List<String> productList;

    private final String type;

    public Google(String type, List<String> productList) {
      super();
      // Both arguments are rejected here if null, which lets hashCode call productList.hashCode()
      // and type.hashCode() without guards.
      Intrinsics.checkNotNullParameter(productList, "productList");
      Intrinsics.checkNotNullParameter(type, "type");
      this.productList = productList;
      this.type = type;
    }

    public final List<String> getProductList() {
      return productList;
    }

    public final String getType() {
      return type;
    }

    @Override
    public final String toString() {
      return StringFormatter.appendAndClose(
          new StringBuilder("Google(productList=").append(productList).append(", type="), type, ')');
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Google)) {
        return false;
      }
      Google other = (Google) o;
      if (!Intrinsics.areEqual(productList, other.productList)) {
        return false;
      }
      return Intrinsics.areEqual(type, other.type);
    }

    @Override
    public final int hashCode() {
      // Example: a list hash of 10 and a type hash of 3 give 10*31 + 3 = 313.
      int result = productList.hashCode() * 31;
      return type.hashCode() + result;
    }
  }

  public static final class Amazon extends ProductDetailRequest {
    private final List<String> productList;

    /**
     * The list is kept as the same reference the getter returns, and equals and hashCode both
     * defer to it, so requests with equal lists are equal.
     */
    public Amazon(List<String> productList) {
      super();
      this.productList = productList;
    }

    public final List<String> getProductList() {
      return productList;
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
      return Intrinsics.areEqual(productList, other.productList);
    }

    @Override
    public final int hashCode() {
      return productList.hashCode();
    }

    @Override
    public final String toString() {
      return "Amazon(productList=" + productList + ")";
    }
  }
}
