package kr.co.sysavan.pinkfongid.membership.data.source.remote.market;

import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;

import u9.d_2;

import w9.c_2;

public interface MarketRemote {
    Object sendRequest(final Request request, final d_2 continuation);

    Object fetchMarketItems(final d_2 continuation);

    Object purchaseItem(final PurchaseParams params, final c_2 continuation);

    Object acknowledgePurchase(final String token, final d_2 continuation);

    Object restorePurchase(final PurchaseParams params, final bb.d_2 continuation);
}
