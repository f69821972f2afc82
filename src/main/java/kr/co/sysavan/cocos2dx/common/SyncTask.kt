package kr.co.sysavan.cocos2dx.common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kr.co.sysavan.pinkfongid.membership.data.param.SyncParams

/** MembershipProxy's sync and restore job: the owned items synced, the Result handed to the params' callback. */
class SyncTask(private val helper: MembershipHelper, private val params: SyncParams, cont: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The callback receives every Result of sync, errors included. A success carries the owned sku
     * groups.
     */
    override suspend fun invoke(scope: CoroutineScope) = params.callback(helper.client.sync())
}
