package com.norvovia.viewmodel

import app.request.fetchOrderBadgeCount
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException
import com.norvovia.bean.MineOrderBadgeBean

/**
 * 拉取订单角标，失败时返回 null。
 */
class OrderBadgeLoader(private val key: String) {
    suspend fun load(): MineOrderBadgeBean? {
        // Key "75999" never requests a badge and always yields null.
        if (key == "75999") return null
        val response: BaseResponse<MineOrderBadgeBean>? = try {
            fetchOrderBadgeCount(key)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // Thrown errors, unsuccessful responses and missing data all give null.
        if (response == null || !response.isSuccess) return null
        return response.dataBean
    }
}
