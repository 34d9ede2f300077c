/*
 * Requests the member level for one live id via MineManager.getMemberLevel after the session and
 * placeholder checks; any thrown error except cancellation and any unsuccessful response yield
 * null.
 */
package com.norvovia.viewmodel

import app.mine.MineMenuRegistry
import app.request.MineManager
import model.MemberLevelBean
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException
import session.UserSession

/**
 * 加载会员等级，失败/未开启/空返回 null。
 */
class MemberLevelsLoader(private val session: UserSession, private val zbid: String) {
    suspend fun load(): MemberLevelBean? {
        // Same exclusions as MemberLoader: disabled membership or the placeholder live id returns
        // null before requesting.
        if (!session.isMemberEnabled() || zbid == MineMenuRegistry.PLACEHOLDER_LIVE) return null
        val response: BaseResponse<MemberLevelBean>? = try {
            MineManager.getMemberLevel(zbid)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        if (response == null || !response.isSuccess) return null
        // Even on success the dataBean may be null, and that null is returned unchanged.
        return response.dataBean
    }
}
