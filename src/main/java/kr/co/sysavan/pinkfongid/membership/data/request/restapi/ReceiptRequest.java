/*
 * Immutable value object for a request that carries an IAPReceipts body, along with the header and
 * the caller's login flag. The market name and application id are read from global state when the
 * object is built. The type argument on PostRequest ties the body type to IAPReceipts. equals,
 * hashCode and toString use all five fields in the same order.
 */
package kr.co.sysavan.pinkfongid.membership.data.request.restapi;

import kotlin.jvm.internal.Intrinsics;

import kr.co.sysavan.pinkfongid.membership.data.Headers;
import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts;
import kr.co.sysavan.pinkfongid.membership.data.Market;
import kr.co.sysavan.sscore.CoreConfig;

public final class ReceiptRequest extends PostRequest<IAPReceipts> {
    private final Headers header;
    private final IAPReceipts body;
    private final boolean isLoggedIn;
    private final String marketName;
    private final String applicationId;

    public ReceiptRequest(Headers header, IAPReceipts body, boolean isLoggedIn) {
        // Read once here, so a later change of the current market or application id does not reach
        // an existing request.
        String marketName = Market.getCurrent().getMarketName();
        String applicationId = CoreConfig.applicationId;
        this.header = header;
        this.body = body;
        this.isLoggedIn = isLoggedIn;
        this.marketName = marketName;
        this.applicationId = applicationId;
    }

    public final String getApplicationId() {
        return this.applicationId;
    }

    public final IAPReceipts getBody() {
        return this.body;
    }

    public final Headers getHeader() {
        return this.header;
    }

    public final String getMarketName() {
        return this.marketName;
    }

    public final boolean isLoggedIn() {
        return this.isLoggedIn;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReceiptRequest)) {
            return false;
        }
        ReceiptRequest other = (ReceiptRequest) obj;
        // The boolean is compared directly and the reference fields null-safely, stopping at the
        // first mismatch.
        return Intrinsics.areEqual(this.header, other.header)
                && Intrinsics.areEqual(this.body, other.body)
                && this.isLoggedIn == other.isLoggedIn
                && Intrinsics.areEqual(this.marketName, other.marketName)
                && Intrinsics.areEqual(this.applicationId, other.applicationId);
    }

    @Override
    public final int hashCode() {
        // Every reference field is dereferenced, so header, body, marketName and applicationId
        // must be non-null. isLoggedIn adds 1 or 0 before the next multiply by 31.
        int hash = this.header.hashCode();
        hash = hash * 31 + this.body.hashCode();
        hash = hash * 31 + (this.isLoggedIn ? 1 : 0);
        hash = hash * 31 + this.marketName.hashCode();
        return hash * 31 + this.applicationId.hashCode();
    }

    @Override
    public final String toString() {
        return "ReceiptRequest(header=" + this.header + ", body=" + this.body + ", isLoggedIn=" + this.isLoggedIn
                + ", marketName=" + this.marketName + ", applicationId=" + this.applicationId + ")";
    }
}
