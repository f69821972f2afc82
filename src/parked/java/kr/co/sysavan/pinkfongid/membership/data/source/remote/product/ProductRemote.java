package kr.co.sysavan.pinkfongid.membership.data.source.remote.product;

import kr.co.sysavan.pinkfongid.membership.data.request.Request;

import u9.d_2;

public interface ProductRemote {
    Object fetchProducts(final Request request, final d_2 continuation);
}
