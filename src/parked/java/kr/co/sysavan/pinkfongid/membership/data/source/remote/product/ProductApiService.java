package kr.co.sysavan.pinkfongid.membership.data.source.remote.product;

import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse;

import tc.f_2;
import tc.i_2;
import tc.k_2;
import tc.t;

import u9.d_2;

public interface ProductApiService {
    @f_2("/api/v3/products")
    @k_2("Content-Type: application/json")
    Object fetchInteractiveProducts(@i_2("Authorization") final String ssoToken,
                                    @t("rg_token") final String rgToken,
                                    @t("status") final String status,
                                    @t("app_identifier") final String appIdentifier,
                                    @t("market") final String market,
                                    @t("lang") final String lang,
                                    final d_2<? super ProductPageResponse.Interactive> continuation);

    @f_2("/api/v2/products")
    @k_2("Content-Type: application/json")
    Object fetchPtvProducts(@i_2("Authorization") final String ssoToken,
                                  @t("rg_token") final String rgToken,
                                  @t("status") final String status,
                                  @t("app_identifier") final String appIdentifier,
                                  @t("market") final String market,
                                  @t("lang") final String lang,
                                  final d_2<? super ProductPageResponse.Ptv> continuation);
}
