/*
 * Bundles the Activity that starts a login flow with the request code used to identify its result;
 * both values are fixed at construction, and the activity must not be null.
 */
package kr.co.sysavan.pinkfongid.membership.data.request;

import android.app.Activity;

import kotlin.jvm.internal.Intrinsics;

public final class LoginRequest implements Request {
  private final Activity activity;

  private final int requestCode;

  public LoginRequest(Activity activity, int requestCode) {
    super();
    Intrinsics.checkNotNullParameter(activity, "activity");
    this.activity = activity;
    this.requestCode = requestCode;
  }

  public final Activity getActivity() {
    return activity;
  }

  public final int getRequestCode() {
    return requestCode;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LoginRequest)) {
      return false;
    }
    LoginRequest other = (LoginRequest) o;
    if (!Intrinsics.areEqual(activity, other.activity)) {
      return false;
    }
    return requestCode == other.requestCode;
  }

  @Override
  public final int hashCode() {
    // The activity is non-null because of the constructor check; e.g. an activity hash of 2 and a
    // request code of 100 give 2*31 + 100 = 162.
    return activity.hashCode() * 31 + requestCode;
  }

  @Override
  public final String toString() {
    return "LoginRequest(activity=" + activity + ", requestCode=" + requestCode + ")";
  }
}
