package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.pinkfongid.membership.data.param.PurchaseParams

/** MembershipProxy.purchase's job: the purchase, its Result handed to the params' callback. */
class PurchaseTask(private val helper: MembershipHelper, private val params: PurchaseParams, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The callback receives every Result, errors included, once the purchase and its registration
     * have finished.
     */
    override suspend fun invoke(scope: CoroutineScope) = params.callback(helper.client.purchase(params))
}
