package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership;

import cb.b_2;
import cb.d_2;

import kr.co.sysavan.pinkfongid.membership.data.request.DeleteOwnedItemsRequest;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;
import kr.co.sysavan.pinkfongid.membership.data.request.restapi.OwnedItemRequest;

import w9.c_2;

public interface MembershipRemote {
    Object requestMembership(final Request request, final c_2 continuation);

    Object requestOwnedItems(final Request request, final d_2 continuation);

    Object registerOwnedItem(final OwnedItemRequest request, final b_2 continuation);

    Object deleteOwnedItems(final DeleteOwnedItemsRequest request, final c_2 continuation);
}
