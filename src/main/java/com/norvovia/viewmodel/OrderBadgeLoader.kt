/*
 * Requests order badge counts for one live id through fetchOrderBadgeCount and returns the payload
 * only when the response reports success.
 */
package com.norvovia.viewmodel

import app.mine.MineMenuRegistry
import app.request.fetchOrderBadgeCount
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException
import com.norvovia.bean.MineOrderBadgeBean

/**
 * 拉取订单角标，失败时返回 null。
 */
class OrderBadgeLoader(private val zbid: String) {
    suspend fun load(): MineOrderBadgeBean? {
        // The placeholder live id never requests a badge and always yields null.
        if (zbid == MineMenuRegistry.PLACEHOLDER_LIVE) return null
        val response: BaseResponse<MineOrderBadgeBean>? = try {
            fetchOrderBadgeCount(zbid)
        } catch (e: CancellationException) {
            // Rethrowing cancellation keeps coroutine cancellation working; other failures fall
            // through to null.
            throw e
        } catch (e: Throwable) {
            null
        }
        // Thrown errors and unsuccessful responses both end here.
        if (response == null || !response.isSuccess) return null
        return response.dataBean
    }
}
