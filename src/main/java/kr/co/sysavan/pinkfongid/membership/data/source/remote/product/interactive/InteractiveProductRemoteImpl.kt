/*
 * Loads the interactive product page. getPage checks the request type, maps the token to one of
 * two header arguments and calls fetchInteractiveProducts. It wraps the response in a success
 * Result and turns any Exception into a failure Result. Each log call sits in runCatching so
 * logging cannot break the load.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.Token
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.Logger

class InteractiveProductRemoteImpl(
    private val api: ProductApiService
) : ProductRemote {

    override suspend fun getPage(request: Request): kr.co.sysavan.pinkfongid.membership.data.Result<ProductPageResponse.Interactive> {
        // A request that is not a ProductRequest throws IllegalArgumentException here. This is
        // outside the try, so the caller gets the exception rather than a failure Result.
        require(request is ProductRequest)
        runCatching {
            Logger.getLogger("Membership").debug(
                "[Load page at Interactive] Pre-live : ${request.isPreLive} Token: ${request.token}", null
            )
        }
        return try {
            with(request) {
                // An SSO token goes in the first argument as "type value" and the second is null.
                // An RG token goes in the second argument as its raw value and the first is null.
                // Any other token type sends null for both.
                api.fetchInteractiveProducts(
                    if (token.type == Token.SSO) "${token.type} ${token.value}" else null,
                    if (token.type == Token.RG) token.value else null,
                    environment,
                    applicationId,
                    market,
                    lang
                )
            }.also {
                runCatching {
                    Logger.getLogger("Membership").debug("[Load page at Interactive}] Response :\n${it}", null)
                }
            }.run {
                Result.createSuccess(this)
            }
        } catch (e: Exception) {
            runCatching {
                Logger.getLogger("Membership").debug("[Load page at Interactive}] error.", e)
            }
            // Any Exception from the fetch or the logging chain becomes a failure Result, so
            // callers receive errors as values.
            Result.fromException(e)
        }
    }
}
