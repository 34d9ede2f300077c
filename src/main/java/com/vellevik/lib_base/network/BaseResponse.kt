package com.vellevik.lib_base.network

/**
 * 接口通用返回
 *
 * @param isSuccess 是否成功
 * @param code 错误码（本地错误为 1xxx，HTTP 错误为状态码）
 * @param msg 提示信息
 */
data class BaseResponse<out T>(
    val isSuccess: Boolean,
    val code: String?,
    val data: T?,
    val msg: String?,
    val dataObj: T?
) {
    /** 业务数据：dataObj，没有时取 data */
    val dataBean: T?
        get() = dataObj ?: data
}
