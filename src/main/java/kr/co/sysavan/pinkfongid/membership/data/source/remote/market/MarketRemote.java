/*
 * Declares store billing operations as suspend functions seen from Java. Each takes a trailing
 * Continuation and returns either its Result or the coroutine suspension marker.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.market;

import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;

import kotlin.coroutines.Continuation;

public interface MarketRemote {
    Object getProductDetails(final Request request, final Continuation<? super Result<?>> continuation);

    Object restore(final Continuation<? super Result<?>> continuation);

    Object purchaseItem(final PurchaseParams params, final Continuation<? super Result<?>> continuation);

    /**
     * The product is given by its identifier string.
     */
    Object consume(final String product, final Continuation<? super Result<?>> continuation);

    Object purchaseSubs(final PurchaseParams params, final Continuation<? super Result<?>> continuation);
}
