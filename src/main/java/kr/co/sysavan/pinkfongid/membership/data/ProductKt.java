/*
 * List utilities over Product that gather in-app product ids, look up products, answer "any
 * subscribed" questions and attach store details. Every lookup and match goes through the product
 * id of a product's sale InApp or its original-price InApp, and the store details are matched on
 * the same string. attachDetails is the one method that changes its inputs: it fills each
 * product's empty sale and original detail slots from the matching store details.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;


public final class ProductKt {

    /**
     * Returns the original-price ids first and the sale ids after them, skipping products whose
     * InApp or id is null and keeping duplicates. Products p1(sale a, original b) and p2(sale c,
     * no original) give [b, a, c].
     */
    public static final List collectInAppProductIds(List<Product> products) {
        Intrinsics.checkNotNullParameter(products, "<this>");
        if (products.isEmpty()) {
            // An empty input returns an empty list before either loop runs; a null list throws
            // from the check above.
            return CollectionsKt.emptyList();
        }
        List<String> saleIds = new ArrayList<>();
        for (Product product : products) {
            InApp inApp = product.getInApp();
            String productId = null;
            if (inApp != null) {
                productId = inApp.getProductId();
            }
            if (productId == null) continue;
            saleIds.add(productId);
        }
        List<String> originalIds = new ArrayList<>();
        for (Product product : products) {
            InApp inApp = product.getOriginalPriceInApp();
            String productId = null;
            if (inApp != null) {
                productId = inApp.getProductId();
            }
            if (productId == null) continue;
            originalIds.add(productId);
        }
        return CollectionsKt.plus(originalIds, saleIds);
    }

    /**
     * Returns the first product whose sale InApp id equals productId; original-price ids are not
     * searched. A null or empty list gives null, and a null productId throws a
     * NullPointerException.
     */
    public static final Product findProductById(String productId, List<Product> products) {
        Intrinsics.checkNotNullParameter(productId, "product");
        if (products == null || products.isEmpty()) {
            return null;
        }
        for (Product candidate : products) {
            InApp inApp = candidate.getInApp();
            if (Intrinsics.areEqual(inApp != null ? inApp.getProductId() : null, productId)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * True as soon as one Ptv reports itself subscribed by the current PID; the test itself lives
     * in Product.Ptv. A null list throws a NullPointerException at isEmpty.
     */
    public static final boolean anyPtvSubscribedByCurrentPid(ArrayList<Product.Ptv> ptvProducts) {
        if (ptvProducts.isEmpty()) {
            return false;
        }
        for (Product.Ptv ptv : ptvProducts) {
            if (ptv.isPtvSubsSubscribedByCurrentPid()) {
                return true;
            }
        }
        return false;
    }

    public static final boolean anyPtvSubscribedNotBoundToCurrentPid(ArrayList<Product.Ptv> ptvProducts) {
        if (ptvProducts.isEmpty()) {
            return false;
        }
        for (Product.Ptv ptv : ptvProducts) {
            if (ptv.isPtvSubsSubscribedNotBoundToCurrentPid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the two methods below, this one has no null guard, so a null list throws a
     * NullPointerException.
     */
    public static final boolean anyTotalSubsSubscribed(ArrayList<Product> products) {
        if (products.isEmpty()) {
            return false;
        }
        for (Product product : products) {
            if (product.isTotalSubsSubscribed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts null and treats it as an empty list, returning false.
     */
    public static final boolean anyTotalSubsSubscribedByCurrentPid(List<Product> products) {
        if (products == null || products.isEmpty()) {
            return false;
        }
        for (Product product : products) {
            if (product.isTotalSubsSubscribedByCurrentPid()) {
                return true;
            }
        }
        return false;
    }

    public static final boolean anyTotalSubsSubscribedByOtherPid(List<Product> products) {
        if (products == null || products.isEmpty()) {
            return false;
        }
        for (Product product : products) {
            if (product.isTotalSubsSubscribedByOtherPid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills each product's empty sale and original detail slots from the matching entries in
     * items, and fills a slot only once, so the first matching detail wins.
     */
    public static final void attachDetails(List<Product> products, List<ProductDetail> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        if (products == null || products.isEmpty()) {
            return;
        }
        if (items.isEmpty()) {
            return;
        }
        for (Product product : products) {
            for (ProductDetail detail : items) {
                InApp inApp = product.getInApp();
                String saleProductId = inApp != null ? inApp.getProductId() : null;
                if (Intrinsics.areEqual(saleProductId, detail.getProductId()) && product.getSaleDetail() == null) {
                    product.setSaleDetail(detail);
                    // The continue means a detail just used as the sale detail is not also checked
                    // against the original-price id. A sale match whose slot is already full falls
                    // through to that check.
                    continue;
                }
                InApp originalInApp = product.getOriginalPriceInApp();
                String originalProductId = null;
                if (originalInApp != null) {
                    originalProductId = originalInApp.getProductId();
                }
                // With sale id a and original id b, and items [A(a), B(b), A2(a)], A fills the
                // sale slot, B fills the original slot, and A2 finds both slots full and changes
                // nothing.
                if (Intrinsics.areEqual(originalProductId, detail.getProductId()) && product.getOriginalDetail() == null) {
                    product.setOriginalDetail(detail);
                }
            }
        }
    }
}
