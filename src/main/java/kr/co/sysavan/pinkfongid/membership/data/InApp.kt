package kr.co.sysavan.pinkfongid.membership.data

import com.google.gson.annotations.SerializedName

/** The market product behind a product of the page (and, for an upgrade, the subscription it replaces). */
data class InApp(
    @SerializedName("product_id") val productId: String?,
    @SerializedName("type") val type: String?,
    @SerializedName("old_product_id") val oldProductId: String?,
    @SerializedName("old_token") val oldToken: String?
) {
    enum class GoogleType(val value: String) { Subs("subs"), InApp("inapp") }
}
