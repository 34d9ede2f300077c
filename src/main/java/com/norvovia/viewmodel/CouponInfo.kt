/*
 * Checks the session first, then fetches coupons for the room and the session's bound ids; an
 * exception or an unsuccessful response both give null.
 */
package com.norvovia.viewmodel

import model.MemberLevelBean
import app.request.MineManager
import session.UserSession

/** 查询当前直播间用户可用优惠券；不满足查询条件或请求失败时返回 null。 */
internal suspend fun couponInfo(session: UserSession, zbId: String): MemberLevelBean? {
    // The permission check runs before any request, so no coupon call is made when coupons are
    // disallowed.
    if (!session.canUseCoupon()) return null
    return runCatching {
        val memberIds = session.bindIds
        MineManager.fetchCoupon(zbId, memberIds)
    }.getOrNull()
        ?.takeIf { response -> response.isSuccess }
        ?.dataBean
}
