/*
 * Immutable user identity pairing a numeric owner id with an email, extending UserInfo. The
 * constructor rejects a null email with a NullPointerException, so equals, hashCode and toString
 * all read both fields. Two instances are equal only when both the owner id and the email match.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import kotlin.jvm.internal.Intrinsics;

public final class PidUserInfo
extends UserInfo {

    private final long ownerId;
    private final String email;

    public final long getOwnerId() {
        return this.ownerId;
    }

    @Override
    public final String toString() {
        return "PidUserInfo(ownerId=" + this.ownerId + ", email=" + this.email + ')';
    }

    public PidUserInfo(long ownerId, String email) {
        super();
        String parameterName = "email";
        Intrinsics.checkNotNullParameter(email, parameterName);
        this.ownerId = ownerId;
        this.email = email;
    }

    @Override
    public final boolean equals(Object any) {
        // The reference check is a shortcut; otherwise equality needs the same owner id and the
        // same email.
        if (this == any) {
            return true;
        }
        if (!(any instanceof PidUserInfo)) {
            return false;
        }
        PidUserInfo pidUserInfo = (PidUserInfo)any;
        boolean sameOwner = this.ownerId == pidUserInfo.ownerId;
        if (!sameOwner) {
            return false;
        }
        String email = this.email;
        boolean sameEmail = Intrinsics.areEqual(email, pidUserInfo.email);
        if (!sameEmail) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        long ownerId = this.ownerId;
        // Folds the long into an int by xoring its high and low halves, multiplies by 31 and adds
        // the email hash; for example, ownerId 5 adds 155 to the email's hash.
        return this.email.hashCode() + (int) (ownerId ^ ownerId >>> 32) * 31;
    }
}
