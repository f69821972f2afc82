/*
 * Sends a Google purchase receipt to the membership server. register checks the request type and
 * logs it, then hands the API call to loadRemote from the shared remote helpers.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.google

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts
import kr.co.sysavan.pinkfongid.membership.data.Result
import kr.co.sysavan.pinkfongid.membership.data.request.Request
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.ReceiptRequest
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse
import kr.co.sysavan.pinkfongid.membership.data.source.remote.loadRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.BaseMembershipRemote
import kr.co.sysavan.pinkfongid.membership.data.source.remote.membership.MembershipApiService
import kr.co.sysavan.sscore.Logger

class GoogleMembershipRemoteImpl (private val apiService: MembershipApiService)
    : BaseMembershipRemote(apiService) {

    override suspend fun register(request: Request): Result<RegisterResponse> {
        // Only a ReceiptRequest is accepted. Any other Request throws IllegalArgumentException
        // before anything is sent, and the check also smart-casts request for the with block
        // below.
        require(request is ReceiptRequest)
        // 구글 구매 정보를 서버에 등록
        runCatching {
            // Kept inside runCatching so a logging failure cannot stop the registration.
            Logger.getLogger("Membership").debug("[Receipts register] ${request}", null)
        }
        return loadRemote {
            with(request) {
                // The header map, market name and application id are read from the request. The
                // body is cast to the Google receipt type and throws ClassCastException if it
                // holds another kind.
                apiService.registerGoogleReceipts(
                    header.headerMap,
                    marketName,
                    applicationId,
                    body as IAPReceipts.Google
                )
            }
        }
    }
}
