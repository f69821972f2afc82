package kr.co.sysavan.pinkfongid.membership.data.source.remote.membership;

import java.util.Map;

import kr.co.sysavan.pinkfongid.membership.data.IAPReceipts;
import kr.co.sysavan.pinkfongid.membership.data.response.DeleteOwnedItemsResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.OwnedItemResponse;
import kr.co.sysavan.pinkfongid.membership.data.response.RegisterResponse;

import tc.a_2;
import tc.f_2;
import tc.j_2;
import tc.k_2;
import tc.o_2;
import tc.s_2;
import tc.t;

import u9.d_2;

/**
 * 멤버십 API.
 */
public interface MembershipApiService {

    @o_2("/api/iapreceipt/v1/register_iapreceipts/{market_name}/{package_name}")
    @k_2("Content-Type: application/json")
    Object registerGoogleReceipts(@j_2 final Map<String, String> header,
                                            @s_2("market_name") final String marketName,
                                            @s_2("package_name") final String packageName,
                                            @a_2 final IAPReceipts.Google receipt,
                                            final d_2<? super RegisterResponse> continuation);

    @o_2("/api/iapreceipt/v1/register_iapreceipts/{market_name}/{package_name}")
    @k_2("Content-Type: application/json")
    Object registerAmazonReceipts(@j_2 final Map<String, String> header,
                                            @s_2("market_name") final String marketName,
                                            @s_2("package_name") final String packageName,
                                            @a_2 final IAPReceipts.Amazon receipt,
                                            final d_2<? super RegisterResponse> continuation);

    @f_2("/api/iapreceipt/v1/delete_iapreceipts/{market_name}")
    @k_2("Content-Type: application/json")
    Object deleteOwnedItems(@s_2("market_name") final String marketName,
                                      @t("rg_token") final String rgToken,
                                      @t("owner_uid") final Long ownerUid,
                                      final d_2<? super DeleteOwnedItemsResponse> continuation);

    @f_2("/api/appservice/v1/owned_items/{market_name}/{package_name}")
    @k_2("Content-Type: application/json")
    Object fetchOwnedItems(@j_2 final Map<String, String> header,
                                     @s_2("market_name") final String marketName,
                                     @s_2("package_name") final String packageName,
                                     @t("show_all") final boolean showAll,
                                     final d_2<? super OwnedItemResponse> continuation);

    @f_2("/api/appservice/v1/owned_items/{market_name}/{package_name}/{rg_token}")
    @k_2("Content-Type: application/json")
    Object fetchOwnedItemsByToken(@s_2("market_name") final String marketName,
                                            @s_2("package_name") final String packageName,
                                            @s_2("rg_token") final String rgToken,
                                            @t("show_all") final boolean showAll,
                                            final d_2<? super OwnedItemResponse> continuation);

    final class DefaultImpls {

    }
}
