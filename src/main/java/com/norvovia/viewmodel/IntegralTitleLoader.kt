package com.norvovia.viewmodel

import app.request.HomeManager
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException
import com.norvovia.bean.IntegralBasicBean
import session.UserSession

/**
 * 加载积分标题（[IntegralBasicBean.title]），未开启或失败返回 null。
 */
class IntegralTitleLoader(
    private val session: UserSession,
    private val zbid: String,
) {
    suspend fun load(): String? {
        // Returns before any request when integral is disabled.
        if (!session.isIntegralEnabled()) return null
        // Any throwable from the request but cancellation becomes null, so thrown errors and
        // unsuccessful responses both yield a null title.
        val response: BaseResponse<IntegralBasicBean>? = try {
            HomeManager.getIntegralBasic(hashMapOf("zbId" to zbid))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        if (response == null || !response.isSuccess) return null
        return response.dataBean?.title
    }
}
