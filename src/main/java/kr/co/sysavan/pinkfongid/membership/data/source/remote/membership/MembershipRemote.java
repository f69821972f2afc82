/*
 * Declares the remote membership operations the data layer calls. Each one suspends and delivers
 * its server response wrapped in Result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership;

import kotlin.coroutines.Continuation;

import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest;
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse;

public interface MembershipRemote {
    Object register(final Request request, final Continuation<? super Result<RegisterResponse>> continuation);

    /**
     * Takes the same generic Request as register and also yields a RegisterResponse.
     * getOwnedItems, by contrast, takes an OwnedItemRequest and yields an OwnedItemResponse.
     */
    Object requestOwnedItems(final Request request, final Continuation<? super Result<RegisterResponse>> continuation);

    Object getOwnedItems(final OwnedItemRequest request, final Continuation<? super Result<OwnedItemResponse>> continuation);

    /**
     * Resolves to the server's DeleteOwnedItemsResponse wrapped in Result.
     */
    Object deleteOwnedItems(final DeleteOwnedItemsRequest request, final Continuation<? super Result<DeleteOwnedItemsResponse>> continuation);
}
