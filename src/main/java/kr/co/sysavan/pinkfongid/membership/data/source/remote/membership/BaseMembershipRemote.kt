/*
 * Loads and deletes owned membership items through MembershipApiService, running each call inside
 * loadRemote, and leaves receipt registration to subclasses. requestOwnedItems is final and
 * forwards to the abstract register, so every store subclass is reached through that one entry
 * point. Logging calls are wrapped in runCatching, so a logger failure cannot stop a request.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership

import kr.co.sysavan.pinkfongid.membership.data.Market
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.loadRemote
import kr.co.sysavan.sscore.Logger

/**
 * 서버에 멤버십을 등록하는 Remote 의 기본 클래스.
 * [register] 만 특정 스토어에 맞게 구현해주면 된다.
 */
abstract class BaseMembershipRemote(
    private val apiService: MembershipApiService
) : MembershipRemote {

    override suspend fun getOwnedItems(request: OwnedItemRequest): Result<OwnedItemResponse> {
        require(request is OwnedItemRequest)

        // The fetch chosen below runs inside loadRemote, and its value is returned as this
        // method's Result.
        return loadRemote {
            // Without an rg token the items are loaded with the access token header.
            if (request.rgToken == null) {
                runCatching { Logger.getLogger("Membership").debug("[Load owned items] with access token $request", null) }
                apiService.fetchOwnedItems(
                    request.header.headerMap,
                    request.marketName,
                    request.applicationId,
                    false
                )
            } else {
                runCatching { Logger.getLogger("Membership").debug("[Load owned items] with rg token $request", null) }
                apiService.fetchOwnedItemsByToken(
                    request.marketName,
                    request.applicationId,
                    request.rgToken,
                    false
                )
            }
        }
    }

    /**
     * Deletion is keyed by the rg token and by the market from Market.getCurrent(), not by a
     * market carried in the request.
     */
    override suspend fun deleteOwnedItems(request: DeleteOwnedItemsRequest) = run {
        runCatching { Logger.getLogger("Membership").debug("[Delete owned items] with rg token $request", null) }
        loadRemote {
            // An ownerId of 0L is sent as null, and any other value is sent unchanged: ownerId 42
            // is sent as 42.
            apiService.deleteOwnedItems(
                Market.getCurrent().marketName,
                request.rgToken,
                if (request.ownerId == 0L) null else request.ownerId
            )
        }
    }

    /**
     * Subclasses cannot override this, so register is the only store-specific step.
     */
    final override suspend fun requestOwnedItems(request: Request) = register(request)
}
