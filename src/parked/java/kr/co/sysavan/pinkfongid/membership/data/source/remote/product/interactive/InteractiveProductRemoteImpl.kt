package kr.co.sysavan.pinkfongid.membership.data.source.remote.product.interactive

import kr.co.sysavan.pinkfongid.membership.data.Result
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
        require(request is ProductRequest)
        runCatching {
            Logger.get("Membership").v(
                "[Load page at Interactive] Pre-live : ${request.isPreLive} Token: ${request.token}", null
            )
        }
        return try {
            with(request) {
                api.fetchInteractiveProducts(
                    token.type,
                    token.value,
                    pageId,
                    pageSize,
                    osName,
                    locale
                )
            }.also {
                runCatching {
                    Logger.get("Membership").v("[Load page at Interactive}] Response :\n${it}", null)
                }
            }.run {
                Result.createSuccess(this)
            }
        } catch (e: Exception) {
            runCatching {
                Logger.get("Membership").v("[Load page at Interactive}] error. ${e.printStackTrace()}", null)
            }
            Result.fromException(e)
        }
    }
}
