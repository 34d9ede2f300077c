/*
 * Asks MineManager for the agent center login status of one zbid and reduces the outcome to a
 * Boolean.
 */
package com.norvovia.viewmodel

import app.request.MineManager
import com.vellevik.lib_base.network.BaseResponse
import java.util.concurrent.CancellationException

/**
 * 代理中心账号登录状态：接口请求成功即返回 true，失败返回 false。
 */
class AgentLoginStatusLoader(private val zbid: String) {
    suspend fun load(): Boolean {
        val response: BaseResponse<*>? = try {
            MineManager.getAgentCenterAccountLoginStatus(zbid)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        return response?.isSuccess == true
    }
}
