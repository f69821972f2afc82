package kr.co.sysavan.pinkfongid.membership.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import preconditions.Preconditions;

import collections.CollectionOps;
import collections.CollectionUtils;
import collections.Empty;

public final class OwnedItemKt {

    public static final ArrayList<OwnedItem> filterValid(List<OwnedItem> ownedItems) {
        Preconditions.checkNotNullParameter(ownedItems, "<this>");
        ArrayList<OwnedItem> validItems = new ArrayList<>();
        for (OwnedItem item : ownedItems) {
            if (item.isActive() || item.isNcItem()) {
                validItems.add(item);
            }
        }
        return validItems;
    }

    public static final List toSkuGroups(List<OwnedItem> ownedItems) {
        Preconditions.checkNotNullParameter(ownedItems, "<this>");
        ArrayList skuGroups = new ArrayList(CollectionOps.sizeOrDefault(ownedItems));
        for (OwnedItem item : ownedItems) {
            Collection included = item.getIncluded();
            if (included == null) {
                included = Empty.LIST;
            }
            String id = item.getId();
            ArrayList group = new ArrayList(included.size() + 1);
            group.addAll(included);
            group.add(id);
            skuGroups.add(group);
        }
        return CollectionUtils.toList(CollectionUtils.distinct(CollectionOps.flatten(skuGroups)));
    }
}
