/*
 * Static helpers over lists of OwnedItem. filterValid copies the items that are active or nc-items
 * into a new list, and toSkuGroups collects every SKU the list covers into a flat list without
 * duplicates. Neither helper changes the input list, and both throw a NullPointerException from
 * checkNotNullParameter if the list itself is null.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class OwnedItemKt {

    public static final ArrayList<OwnedItem> filterValid(List<OwnedItem> ownedItems) {
        Intrinsics.checkNotNullParameter(ownedItems, "<this>");
        ArrayList<OwnedItem> validItems = new ArrayList<>();
        for (OwnedItem item : ownedItems) {
            if (item.isActive() || item.isNcItem()) {
                // Keeps the input order.
                validItems.add(item);
            }
        }
        return validItems;
    }

    public static final List toSkuGroups(List<OwnedItem> ownedItems) {
        Intrinsics.checkNotNullParameter(ownedItems, "<this>");
        ArrayList skuGroups = new ArrayList(CollectionsKt.collectionSizeOrDefault(ownedItems, 10));
        for (OwnedItem item : ownedItems) {
            Collection included = item.getIncluded();
            if (included == null) {
                included = CollectionsKt.emptyList();
            }
            String id = item.getId();
            // Each group holds the item's included SKUs followed by its own id.
            ArrayList group = new ArrayList(included.size() + 1);
            group.addAll(included);
            group.add(id);
            skuGroups.add(group);
        }
        // flatten, then distinct, keeps the first occurrence of each SKU. For example, item A
        // including [X] and item B including [X, Y] give the groups [X, A] and [X, Y, B], which
        // become [X, A, Y, B].
        return CollectionsKt.toList(CollectionsKt.distinct(CollectionsKt.flatten(skuGroups)));
    }
}
