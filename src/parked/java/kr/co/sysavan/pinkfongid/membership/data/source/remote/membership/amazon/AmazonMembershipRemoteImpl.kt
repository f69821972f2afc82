/*
 * Registers Amazon in-app purchase receipts with the server, providing the register step that
 * BaseMembershipRemote.requestOwnedItems forwards to. Loading and deleting owned items are
 * inherited unchanged.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.amazon

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.loadRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.BaseMembershipRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipApiService
import kr.co.sysavan.sscore.Logger

class AmazonMembershipRemoteImpl(
    private val apiService: MembershipApiService
) : BaseMembershipRemote(apiService) {

    override suspend fun register(request: Request): RegisterResponse {
        // Any Request other than ReceiptRequest fails with IllegalArgumentException before
        // anything is logged or sent.
        require(request is ReceiptRequest)

        runCatching { Logger.tag("Membership").log("[Receipts register] $request", null) }

        return loadRemote {
            // The request body is cast to IAPReceipts.Amazon, so a body of another receipt type
            // fails with ClassCastException.
            apiService.registerAmazonReceipts(
                authorizationHeader = request.header.toMap(),
                marketName = request.marketName,
                applicationId = request.applicationId,
                receipts = request.body as IAPReceipts.Amazon
            )
        }
    }
}
