/*
 * Requests member info for one live id via MineManager.getMemberLevelInfo, sharing the
 * MemberLevelBean type and guard rules with MemberLevelsLoader, which calls getMemberLevel
 * instead.
 */
package com.norvovia.viewmodel

import app.mine.MineMenuRegistry
import app.request.MineManager
import model.MemberLevelBean
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException
import session.UserSession

/**
 * 加载会员信息，未开启或失败返回 null。
 */
class MemberLoader(
    private val session: UserSession,
    private val zbid: String,
) {
    suspend fun load(): MemberLevelBean? {
        // The placeholder live id is treated like disabled membership: null is returned without a
        // request.
        if (!session.isMemberEnabled() || zbid == MineMenuRegistry.PLACEHOLDER_LIVE) return null
        val response: BaseResponse<MemberLevelBean>? = try {
            MineManager.getMemberLevelInfo(zbid)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the calling coroutine stops; every other throwable
            // becomes a null response.
            throw e
        } catch (e: Throwable) {
            null
        }
        if (response == null || !response.isSuccess) return null
        return response.dataBean
    }
}
