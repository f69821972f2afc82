/*
 * Retrofit interface for the membership server: registering store receipts, deleting receipts and
 * fetching owned items. Each method is a suspend call, and Retrofit supplies its Continuation
 * parameter. @Path values fill the braced URL placeholders after URL encoding. @Query values are
 * appended as URL parameters. @HeaderMap adds whatever headers the caller built for that request.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership;

import java.util.Map;

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts;
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import kotlin.coroutines.Continuation;

/**
 * 멤버십 API.
 */
public interface MembershipApiService {

    /**
     * The Google and Amazon methods post to the same URL template. Only the body type differs, and
     * the converter on the Retrofit instance serializes it.
     */
    @POST("/api/iapreceipt/v1/register_iapreceipts/{market_name}/{package_name}")
    @Headers("Content-Type: application/json")
    Object registerGoogleReceipts(@HeaderMap final Map<String, String> header,
                                            @Path("market_name") final String marketName,
                                            @Path("package_name") final String packageName,
                                            @Body final IAPReceipts.Google receipt,
                                            final Continuation<? super RegisterResponse> continuation);

    /**
     * Same endpoint as the Google variant, with market_name choosing the store on the server side.
     */
    @POST("/api/iapreceipt/v1/register_iapreceipts/{market_name}/{package_name}")
    @Headers("Content-Type: application/json")
    Object registerAmazonReceipts(@HeaderMap final Map<String, String> header,
                                            @Path("market_name") final String marketName,
                                            @Path("package_name") final String packageName,
                                            @Body final IAPReceipts.Amazon receipt,
                                            final Continuation<? super RegisterResponse> continuation);

    /**
     * Deletion is a GET with no header map, so the request is identified only by rg_token and
     * owner_uid. ownerUid is a boxed Long, and Retrofit leaves out a query parameter whose value
     * is null.
     */
    @GET("/api/iapreceipt/v1/delete_iapreceipts/{market_name}")
    @Headers("Content-Type: application/json")
    Object deleteOwnedItems(@Path("market_name") final String marketName,
                                      @Query("rg_token") final String rgToken,
                                      @Query("owner_uid") final Long ownerUid,
                                      final Continuation<? super DeleteOwnedItemsResponse> continuation);

    /**
     * The caller is identified through the supplied headers. show_all is sent as the text true or
     * false.
     */
    @GET("/api/appservice/v1/owned_items/{market_name}/{package_name}")
    @Headers("Content-Type: application/json")
    Object fetchOwnedItems(@HeaderMap final Map<String, String> header,
                                     @Path("market_name") final String marketName,
                                     @Path("package_name") final String packageName,
                                     @Query("show_all") final boolean showAll,
                                     final Continuation<? super OwnedItemResponse> continuation);

    /**
     * Identifies the caller by putting rg_token in the path instead of sending headers.
     */
    @GET("/api/appservice/v1/owned_items/{market_name}/{package_name}/{rg_token}")
    @Headers("Content-Type: application/json")
    Object fetchOwnedItemsByToken(@Path("market_name") final String marketName,
                                            @Path("package_name") final String packageName,
                                            @Path("rg_token") final String rgToken,
                                            @Query("show_all") final boolean showAll,
                                            final Continuation<? super OwnedItemResponse> continuation);

    final class DefaultImpls {

    }
}
