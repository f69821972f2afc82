/*
 * Pairs the two images of the login prompt, a buy image and a login image. Each is parsed as an
 * ImageUrl from its own JSON key, and the pair can be used as a Banner.
 */
package kr.co.sysavan.pinkfongid.membership.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class LoginPromptImageHeader implements Banner {
   @SerializedName("login_prompt_buy_image")
   private ImageUrl buyImageUrl;
   @SerializedName("login_prompt_image")
   private ImageUrl loginImageUrl;

	public final ImageUrl getBuyImageUrl() {
      return this.buyImageUrl;
	}

	public final ImageUrl getLoginImageUrl() {
      return this.loginImageUrl;
	}

	@Override
	public boolean equals(Object other) {
      if (this == other) {
			return true;
		} else if (!(other instanceof LoginPromptImageHeader)) {
			return false;
		} else {
			LoginPromptImageHeader header = (LoginPromptImageHeader)other;
	  	// Delegates to ImageUrl.equals, so two headers match only when both images match field by
	  	// field.
	  	if (!Intrinsics.areEqual(this.buyImageUrl, header.buyImageUrl)) {
			return false;
		} else {
			return Intrinsics.areEqual(this.loginImageUrl, header.loginImageUrl);
		}
		}
	}

	@Override
	public int hashCode() {
      ImageUrl buyImage = this.buyImageUrl;
          	// Either image may be null here and then contributes 0, so a header with both images
          	// null hashes to 0.
          	int result = (buyImage == null ? 0 : buyImage.hashCode()) * 31;
          	ImageUrl loginImage = this.loginImageUrl;
          	return result + (loginImage != null ? loginImage.hashCode() : 0);
	}

	@Override
	public String toString() {
      return "LoginPromptImageHeader(buyImageUrl=" + this.buyImageUrl + ", loginImageUrl=" + this.loginImageUrl + ')';
	}
}
