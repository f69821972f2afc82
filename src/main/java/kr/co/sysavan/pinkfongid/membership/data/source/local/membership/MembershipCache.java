/*
 * Declares the local membership cache: a registration token, a token hash, an offline expiry time
 * and the owned item list, plus clear() to reset them together.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.local.membership;

import java.util.ArrayList;

import kr.co.sysavan.pinkfongid.membership.data.OwnedItem;

public interface MembershipCache {
    String getRgToken();

    void setRgToken(final String rgToken);

    void setOfflineExpiresDate(final long date);

    ArrayList<OwnedItem> getOwnedItems();

    void setOwnedItems(final ArrayList<OwnedItem> ownedItems);

    void setTokenHash(final String tokenHash);

    void clear();
}
