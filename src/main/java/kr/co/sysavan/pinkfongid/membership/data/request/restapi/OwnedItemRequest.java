/*
 * Immutable value object holding the header, an optional rg token, the market name and the
 * application id for an owned-item request. The constructor reads the market name and application
 * id from global state when the object is built, so two requests built under different current
 * markets compare unequal. equals, hashCode and toString all cover the same five fields in the
 * same order, including queryMap.
 */
package kr.co.sysavan.pinkfongid.membership.data.request.restapi;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.pinkfongid.membership.data.Headers;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.sscore.CoreConfig;

public final class OwnedItemRequest extends GetRequest {
    private final Headers header;
    private final Map<String, String> queryMap;
    /**
     * Null when the caller passes null or when the mask clears it.
     */
    private final String rgToken;
    private final String marketName;
    private final String applicationId;

    // Bit 4 of defaultMask drops the rg token.
    public OwnedItemRequest(Headers header, String rgToken, int defaultMask) {
        // For example, defaultMask 5 (binary 101) has the 4 bit set, so the given token is
        // discarded, while defaultMask 3 (binary 011) keeps it.
        if ((defaultMask & 4) != 0) {
            rgToken = null;
        }
        // no constructor takes them: always the current market and the app's id
        String marketName = Market.getCurrent().getMarketName();
        String applicationId = CoreConfig.applicationId;

        this.header = header;
        // No constructor sets a query map, so it stays null and adds 0 to hashCode.
        this.queryMap = null;
        this.rgToken = rgToken;
        this.marketName = marketName;
        this.applicationId = applicationId;
    }

    public final String getApplicationId() {
        return this.applicationId;
    }

    public final Headers getHeader() {
        return this.header;
    }

    public final String getMarketName() {
        return this.marketName;
    }

    public final String getRgToken() {
        return this.rgToken;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OwnedItemRequest)) {
            return false;
        }
        OwnedItemRequest other = (OwnedItemRequest) obj;
        // Intrinsics.areEqual treats two nulls as equal, so a null rgToken matches only another
        // null rgToken.
        return Intrinsics.areEqual(this.header, other.header)
                && Intrinsics.areEqual(this.queryMap, other.queryMap)
                && Intrinsics.areEqual(this.rgToken, other.rgToken)
                && Intrinsics.areEqual(this.marketName, other.marketName)
                && Intrinsics.areEqual(this.applicationId, other.applicationId);
    }

    @Override
    public final int hashCode() {
        // header, marketName and applicationId are dereferenced directly, so they must be non-null
        // here, while nullable fields add 0. Each step multiplies by 31 and then adds, so
        // reordering the fields changes the result.
        int hash = this.header.hashCode();
        hash = hash * 31 + (this.queryMap == null ? 0 : this.queryMap.hashCode());
        hash = hash * 31 + (this.rgToken == null ? 0 : this.rgToken.hashCode());
        hash = hash * 31 + this.marketName.hashCode();
        return hash * 31 + this.applicationId.hashCode();
    }

    @Override
    public final String toString() {
        return "OwnedItemRequest(header=" + this.header + ", queryMap=" + this.queryMap + ", rgToken=" + this.rgToken
                + ", marketName=" + this.marketName + ", applicationId=" + this.applicationId + ")";
    }
}
