/*
 * Retrofit interface that fetches product pages. Interactive pages come from v3 and PTV pages from
 * v2, with identical query parameters, as suspend calls.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.product;

import kr.co.sysavan.pinkfongid.membership.data.response.ProductPageResponse;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

public interface ProductApiService {
    /**
     * ssoToken goes into the Authorization header exactly as given, so any scheme prefix must
     * already be part of the string. Null query arguments are left out of the URL.
     */
    @GET("/api/v3/products")
    @Headers("Content-Type: application/json")
    Object fetchInteractiveProducts(@Header("Authorization") final String ssoToken,
                                    @Query("rg_token") final String rgToken,
                                    @Query("status") final String status,
                                    @Query("app_identifier") final String appIdentifier,
                                    @Query("market") final String market,
                                    @Query("lang") final String lang,
                                    final Continuation<? super ProductPageResponse.Interactive> continuation);

    /**
     * Takes the same arguments as the interactive call, but the response is parsed as
     * ProductPageResponse.Ptv.
     */
    @GET("/api/v2/products")
    @Headers("Content-Type: application/json")
    Object fetchPtvProducts(@Header("Authorization") final String ssoToken,
                                  @Query("rg_token") final String rgToken,
                                  @Query("status") final String status,
                                  @Query("app_identifier") final String appIdentifier,
                                  @Query("market") final String market,
                                  @Query("lang") final String lang,
                                  final Continuation<? super ProductPageResponse.Ptv> continuation);
}
