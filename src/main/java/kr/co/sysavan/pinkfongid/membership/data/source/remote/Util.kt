/*
 * Runs a suspending remote call, returning its value as a success Result or any thrown Exception
 * as an error Result.
 */
package kr.co.sysavan.pinkfongid.membership.data.source.remote

import kr.co.sysavan.pinkfongid.membership.data.Result

suspend inline fun <T> loadRemote(crossinline block: suspend () -> T): Result<T> {
    return try {
        val response = block()

        Result.createSuccess(response)
    } catch (e: Exception) {
        e.printStackTrace()

        Result.fromException(e)
    }
}
