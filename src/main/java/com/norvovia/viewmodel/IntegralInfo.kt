/*
 * Returns the room's integral data only when the session allows the query; exceptions and
 * unsuccessful responses both become null.
 */
package com.norvovia.viewmodel

import model.MemberLevelBean
import app.request.MineManager
import session.UserSession

/** 查询当前直播间积分；不满足查询条件或请求失败时返回 null。 */
internal suspend fun integralInfo(session: UserSession, zbId: String): MemberLevelBean? {
    if (!session.canQueryIntegral()) return null
    return runCatching { MineManager.fetchIntegral(zbId) }.getOrNull()
        ?.takeIf { response -> response.isSuccess }
        ?.dataBean
}
