package kr.co.sysavan.pinkfongid.membership.data

/** The credential a product page is asked with: the Pinkfong ID access token, or, signed out, the rg_token of the receipts. */
data class Token(val type: String, val value: String?) {
    companion object {
        const val SSO = "Bearer"
        const val RG = "rg_token"
    }
}
