/*
 * Declares fetching a product page as a suspend call whose Result always holds the interactive
 * page type.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product;

import kr.co.sysavan.pinkfongid.membership.data.Result;
import kr.co.sysavan.pinkfongid.membership.data.request.Request;
import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse;

import kotlin.coroutines.Continuation;

public interface ProductRemote {
    Object getPage(final Request request, final Continuation<? super Result<ProductPageResponse.Interactive>> continuation);
}
