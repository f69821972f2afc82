/*
 * Loads a PTV product page through ProductApiService, with the same steps as the interactive
 * loader: a type check, a logged call, and either a success Result or a failure built from the
 * caught exception. It passes the token type and value straight through, with no per-type mapping.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.pinkfongtv

import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.ProductRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductApiService
import kr.co.sysavan.pinkfongid.membership.data.source.remote.product.ProductRemote
import kr.co.sysavan.sscore.Logger

class PtvProductRemoteImpl() : ProductRemote {
    /**
     * Must be assigned before getPage runs. Otherwise reading it throws
     * UninitializedPropertyAccessException, which the catch below turns into a failure Result.
     */
    private lateinit var api: ProductApiService

    override suspend fun getPage(request: Request): Result<ProductPageResponse.Ptv> {
        // Rejects any non-ProductRequest with IllegalArgumentException before the try, so that
        // case is thrown rather than returned.
        require(request is ProductRequest)
        runCatching {
            Logger.get("Membership").v(
                "[Load page at PTV] Pre-live : ${request.isPreLive} Token: ${request.token}", null
            )
        }
        return try {
            with(request) {
                // Arguments are the token type, token value, page id, page size, OS name and
                // locale, all taken from the request.
                api.fetchPtvProducts(
                    token.type,
                    token.value,
                    pageId,
                    pageSize,
                    osName,
                    locale
                )
            }.also {
                runCatching {
                    Logger.get("Membership").v("[Load page at PTV] Response :\n${it}", null)
                }
            }.run {
                Result.createSuccess(this)
            }
        } catch (e: Exception) {
            runCatching {
                Logger.get("Membership").v("[Load page at PTV] error.", e)
            }
            // The type argument is written out so the failure matches the declared
            // Result<ProductPageResponse.Ptv> return type.
            Result.fromException<ProductPageResponse.Ptv>(e)
        }
    }
}
