package kr.co.sysavan.cocos2dx.common

import data.MembershipRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/** The scope the game's membership calls run in, with the repository they call. */
class MembershipHelper(@JvmField val client: MembershipRepository) : CoroutineScope by MainScope()
